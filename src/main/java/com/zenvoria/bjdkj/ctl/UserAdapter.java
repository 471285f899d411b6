/*
 * Binds user records to rows showing name, city, id and an avatar, reusing inflated rows through a
 * holder kept in each row's tag. It sets no listeners and makes no requests apart from the image
 * loads.
 */
package com.zenvoria.bjdkj.ctl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbenex.tp.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvoria.bjdkj.bean.UserInfo;

import java.util.List;

public class UserAdapter extends BaseAdapter {
	private Context mContext;
    /**
     * The caller's list; getCount and getView read it directly, so it must not shrink while the
     * list view is showing it.
     */
    private List<UserInfo> mInfos;
    public UserAdapter(Context context, List<UserInfo> infos){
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
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // With no recycled row, a new one is inflated and its views are looked up once; a recycled
        // row reuses the holder from its tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_user, null);
            holder = new ViewHolder();
            holder.mnameTextView = convertView.findViewById(R.id.tv_name);
            holder.mcityTextView = convertView.findViewById(R.id.tv_city);
            holder.midTextView = convertView.findViewById(R.id.tv_id);
            holder.mImageView =convertView.findViewById(R.id.iv_product);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mnameTextView.setText(mInfos.get(position).getNameString());
        holder.mcityTextView.setText(mInfos.get(position).getCityString());
        // The id label shows the record's mid value.
        holder.midTextView.setText(mInfos.get(position).getMid());
        String imgPath = mInfos.get(position).getImageString();
        // A null or empty path makes no image request at all; the image view is cleared instead.
        if(imgPath != null&&!imgPath.equals("")){
        	 // A non-empty path is appended to a fixed host prefix and loaded with the loader's
        	 // default options.
        	 ImageLoader.getInstance().displayImage("http://www.stockclub.example"+imgPath, holder.mImageView);
        }else{
        	 ImageLoader.getInstance().displayImage(null, holder.mImageView);
        }
       
       
        return convertView;
    }

    // 重用，重复利用已经加载过的先现实内容
    public class ViewHolder {
        TextView mnameTextView;
        TextView mcityTextView;
        TextView midTextView;
        ImageView mImageView;
    }

}
