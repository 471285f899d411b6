package com.zenvoria.bjdkj.play;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import com.netease.neliveplayer.NELivePlayer;
import com.netease.neliveplayer.NEMediaPlayer;

/**
 * Wraps one NELivePlayer bound to a SurfaceView. Results go to the handler: 2 on error, and 3 for
 * progress ticks when a SeekBar is given.
 */
public class Play {
	private NELivePlayer mMediaPlayer = null;
	Context context;
	SurfaceView surfaceView;
	String source;
	Handler handler;
	SeekBar bar;
	Thread thread;

	/**
	 * This keeps the progress thread looping. Only stopPlay clears it.
	 */
	boolean status = true;

	public Play(Context context,String source,Handler handler,SurfaceView surfaceView,SeekBar bar){
		this.context = context;
		this.source = source;
		this.handler = handler;
		this.surfaceView = surfaceView;
		// The bar is optional. Without it there is no seek listener and no progress thread.
		if(bar!=null){
			this.bar = bar;
		}
		initNELivePlayer();

	}

	private void initNELivePlayer(){
		// startPlay releases the old player and calls this again to build a new one, so status is
		// set back to true for the new ticker.
		status = true;
		// 创建直播播放器
		mMediaPlayer = new NEMediaPlayer();
		SurfaceHolder holder = surfaceView.getHolder();

		// 设置buffer大小，跟时延有关，buffer区间越小，时延越小，清晰度不够。
		// 直播场景推荐设置
		mMediaPlayer.setBufferStrategy(0);
		//进度调整时候使用，其他情况不建议调用
		mMediaPlayer.seekTo(60L);
		//构建好播放器后，设置为软解，取决于播放地址是否有支持编码，如果有支持，则没影响。
		mMediaPlayer.setHardwareDecoder(false);
		try {
			// source是视频地址,可能是本地，也可能是网络地址
			mMediaPlayer.setDataSource(source); //设置播放源
			Log.i("source-------",source);
			mMediaPlayer.setDisplay(holder);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.prepareAsync(context); //开始准备
		}catch (Exception e) {
			e.printStackTrace();
		}

		if(bar!=null){
			// This first tick updates the bar right away instead of after one second.
			handler.sendEmptyMessage(3);
			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The bar's progress goes straight to seekTo, so the bar must use the same
					// units as the player's position. After stopPlay there is no player to seek.
					if (mMediaPlayer != null) {
						mMediaPlayer.seekTo(seekBar.getProgress());
					}
					Log.i("seekbar progress",""+seekBar.getProgress());
				}
			});
			thread = new Thread(){
				@Override
				public void run() {
					// The loop ends within about a second after status becomes false, or after
					// startPlay has started the ticker of a new player.
					while (status && thread == this){
						handler.sendEmptyMessage(3);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
			thread.start();
		}
		mMediaPlayer.setOnCompletionListener(new NELivePlayer.OnCompletionListener() {
			@Override
			public void onCompletion(NELivePlayer neLivePlayer) {
				handler.sendEmptyMessage(0);
			}
		});
		mMediaPlayer.setOnCompletionListener(new NELivePlayer.OnCompletionListener() {
			@Override
			public void onCompletion(NELivePlayer neLivePlayer) {
				handler.sendEmptyMessage(1);
			}
		});
		mMediaPlayer.setOnErrorListener(new NELivePlayer.OnErrorListener() {
			@Override
			public boolean onError(NELivePlayer neLivePlayer, int what, int extra) {
				handler.sendEmptyMessage(2);
				return false;
			}
		});
		mMediaPlayer.setOnPreparedListener(new NELivePlayer.OnPreparedListener() {
			@Override
			public void onPrepared(NELivePlayer neLivePlayer) {
				long mCurPosition = mMediaPlayer.getCurrentPosition(); //当前播放进度
				long mMaxPosition = mMediaPlayer.getDuration(); //视频时长
			}
		});

	}
	public void startPlay(){
		stopPlay();
		initNELivePlayer();
	}
	public void pausePlay(){
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}

	public void reStartPlay(){
		// This has no null check, unlike the other methods, so it must not be called after
		// stopPlay.
		mMediaPlayer.start();
	}

	public void stopPlay(){
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			status = false;
		}
	}
	public long getCurrentTime(){
		if(mMediaPlayer!=null){
			return mMediaPlayer.getCurrentPosition();
		}
		// This returns 0 once stopPlay has released the player.
		return 0;
	}
	public long getMaxTime(){
		if(mMediaPlayer!=null){
			return mMediaPlayer.getDuration();
		}
		return 0;
	}
}
