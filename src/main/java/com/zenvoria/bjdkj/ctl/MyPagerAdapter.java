/*
 * Feeds a ViewPager with image pages built from a list of maps, where each map's "picUrl" entry is
 * a path on the image host. getCount reports a fixed 50000 pages, and instantiateItem maps each
 * page index onto the list with a modulo, so the images repeat in a cycle as the user swipes. Each
 * page's inflated view also serves as its key object. That is why isViewFromObject compares by
 * identity and destroyItem removes that same view.
 */
package com.zenvoria.bjdkj.ctl;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evbenex.tp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class MyPagerAdapter extends PagerAdapter {

    List<HashMap<String,String>> urls;
    Context context;

    /**
     * This value is overwritten at the start of every instantiateItem call and is read only within
     * that call.
     */
    int mPosition;

    public MyPagerAdapter(Context context ,List<HashMap<String,String>> urls) {
        this.context=context;
        this.urls=urls;
    }

    @Override
    public int getCount() {
        return 50000;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 3 URLs, page 7 maps to entry 7 % 3 = 1. An empty list makes the modulo divide by
        // zero and throw an ArithmeticException.
        mPosition = position % urls.size();

        View view = View.inflate(context, R.layout.item_pager, null);
        final ImageView mIv = view.findViewById(R.id.iv_pager_item);


        // 使用ImageLoader显示图片
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .showImageOnLoading(R.drawable.viewpager_bg) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.viewpager_bg) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.viewpager_bg) // 设置图片加载或解码过程中发生错误显示的图片
                .build(); // 创建配置过得DisplayImageOption对象
        ImageLoader.getInstance().displayImage("http://www.imagehost.example"+urls.get(mPosition).get("picUrl"), mIv, options);

        mIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
        // The page is attached to the container, then returned as the key that isViewFromObject
        // and destroyItem later receive.
        container.addView(view);
        return view;
    }
}
