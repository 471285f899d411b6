/*
 * Shows channel records as list rows, each with a subscribe button, and sends a subscription to
 * the server when the button is pressed. getView binds the row's text and image and attaches a
 * listener that calls sub with that row's position. sub posts asynchronously; on a success code it
 * removes the channel from the list and refreshes the view. Removal edits the caller's list in
 * place, so the caller sees the channel gone as well.
 */
package com.zenvoria.bjdkj.ctl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvoria.bjdkj.bean.ChannelInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.utils.DataUtil;

import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SubChannelAdapter extends BaseAdapter {
	private Context mContext;
    /**
     * The caller's list; sub removes entries from it after a successful subscription.
     */
    private List<ChannelInfo> mInfos;

    public SubChannelAdapter(Context context, List<ChannelInfo> infos) {
        this.mContext = context;
        this.mInfos = infos;
    }

    @Override
    public int getCount() {
        return mInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // With no recycled row, a new one is inflated and its child views are looked up once and
        // kept in the tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_sub_channel, null);
            holder = new ViewHolder();
            holder.sub = convertView.findViewById(R.id.bt_sub);
            holder.mchannelId = convertView.findViewById(R.id.tv_channelId);
            holder.mtitle = convertView.findViewById(R.id.tv_channel_title);
            holder.mdescription = convertView.findViewById(R.id.tv_description);
            holder.mlabel = convertView.findViewById(R.id.tv_label);
          
            holder.mImageView = convertView.findViewById(R.id.item_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mchannelId.setText("ID:"+mInfos.get(position).getCid());
        // The title joins name and type, so name "News" with type 1 reads "News【1】".
        holder.mtitle.setText(mInfos.get(position).getNameString()+"【"+mInfos.get(position).getType()+"】");
        holder.mdescription.setText(mInfos.get(position).getDescriptionString());
        holder.mlabel.setText(mInfos.get(position).getLabelString());
        // A new listener is set on every bind, so a recycled row's button always subscribes the
        // channel it currently shows.
        holder.sub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sub(position);
			}
		});
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.abc_ceshi1) //加载图片时默认显示的图片
        .showImageForEmptyUri(R.drawable.abc_ceshi1)//没有取得图片时显示的默认图片
        .showImageOnFail(R.drawable.abc_ceshi1)//加载失败时显示的图片
        .cacheInMemory(true)//是否将下载的图片缓存到内存中
        .cacheOnDisc(true)//是否将下载的图片缓存到硬盘中
        .build();
        
        // The image path is appended to a fixed host prefix. The same placeholder shows while
        // loading, for an empty URI and on failure, and images are cached in memory and on disk.
        ImageLoader.getInstance().displayImage("http://www.stockclub.example"+mInfos.get(position).getImageString(), holder.mImageView, options);
        return convertView;
    }

    // 重用，重复利用已经加载过的先现实内容
    public class ViewHolder {
        TextView mchannelId;
        TextView mtitle;
        TextView mdescription;
        TextView mlabel;
        ImageView mImageView;
        Button sub;
    }
    /**
     * Posts the current user from DataUtil as mid, the channel id as subId, subType "2",
     * isSubscribe "1" and the channel's mid as subUserId. The record is captured before the call,
     * so the later removal targets that object and not whatever sits at the position when the
     * response arrives.
     */
    private void sub(final int position){
    	final ChannelInfo info = mInfos.get(position);
    	RequestParams params = new RequestParams(CommenUrl.getSub());
    	params.addBodyParameter("mid", new DataUtil(mContext).getUser());
    	params.addBodyParameter("subId", mInfos.get(position).getIdString());
    	params.addBodyParameter("subType","2");
    	params.addBodyParameter("isSubscribe","1");
    	params.addBodyParameter("subUserId",mInfos.get(position).getMid());
    	x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {

				
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// On any request error the list is left unchanged and a long toast is shown.
				Toast.makeText(mContext, "提交数据失败，请检查网络后重试", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A code of 2 removes the channel and redraws the list; any other code only
					// shows the server's message. A body that is not JSON, or that lacks code or
					// message, is caught and printed, and no toast appears.
					if(jsonObject.getInt("code")==2){
						mInfos.remove(info);
                		notifyDataSetChanged();
                		Toast.makeText(mContext, jsonObject.getString("message"), 3000).show();
					}else{
						Toast.makeText(mContext, jsonObject.getString("message"), 3000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
    }

}
