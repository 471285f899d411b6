/*
 * Shows person records as list rows, each with a subscribe button, and sends that subscription to
 * the server when the button is pressed. getView binds name, id, company, the field text and an
 * avatar, and wires the button to sub with the row's position. sub posts asynchronously and, on a
 * success code, removes the person from the caller's list and refreshes the view. It follows the
 * same flow as the channel adapter but sends a different subType.
 */
package com.zenvoria.bjdkj.ctl;

import android.content.Context;
import android.util.Log;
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
import com.zenvoria.bjdkj.bean.PersonInfo;
import com.zenvoria.bjdkj.commen.CommenUrl;
import com.zenvoria.bjdkj.utils.DataUtil;

import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SubPersonAdapter extends BaseAdapter {
	private Context mContext;
    /**
     * The caller's list, held by reference; a successful sub removes the subscribed person from
     * it.
     */
    private List<PersonInfo> mInfos;

    public SubPersonAdapter(Context context, List<PersonInfo> infos) {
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
        // With no recycled row, a new one is inflated and its views are looked up once and kept in
        // the tag; later binds reuse that holder.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_sub_parson, null);
            holder = new ViewHolder();
            holder.sub = convertView.findViewById(R.id.bt_sub);
            holder.mname = convertView.findViewById(R.id.tv_name);
            holder.mid = convertView.findViewById(R.id.tv_id);
            holder.mcompany = convertView.findViewById(R.id.tv_company);
            holder.mField = convertView.findViewById(R.id.tagview);
            holder.mImageView = convertView.findViewById(R.id.item_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mname.setText(mInfos.get(position).getNameString());
        holder.mid.setText(mInfos.get(position).getTid());
        holder.mcompany.setText(mInfos.get(position).getCompanyString());
        
        // The field text is logged and then shown in the tag view.
        String fieldString = mInfos.get(position).getFieldString();
        Log.i("fieldString",fieldString);
        
        holder.mField.setText(fieldString);
      
        
        
        // The listener is replaced on every bind, so a recycled row always subscribes the person
        // it currently shows.
        holder.sub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sub(position);
			}
		});
        // A null path skips the image request and clears the image view. An empty path still
        // requests the bare host URL.
        if(mInfos.get(position).getImageString()!= null){
        	DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.abc_ceshi1) //加载图片时默认显示的图片
            .showImageForEmptyUri(R.drawable.abc_ceshi1)//没有取得图片时显示的默认图片
            .showImageOnFail(R.drawable.abc_ceshi1)//加载失败时显示的图片
            .cacheInMemory(true)//是否将下载的图片缓存到内存中
            .cacheOnDisc(true)//是否将下载的图片缓存到硬盘中
            .build();
    
        	// The image path is appended to a fixed host prefix, with the placeholder used while
        	// loading, for an empty URI and on failure.
        	ImageLoader.getInstance().displayImage("http://www.stockclub.example"+mInfos.get(position).getImageString(), holder.mImageView, options);
        }else{
        	ImageLoader.getInstance().displayImage(null, holder.mImageView);
        }
        return convertView;
    }

    // 重用，重复利用已经加载过的先现实内容
    public class ViewHolder {
        TextView mname;
        TextView mid;
        TextView mcompany;
        TextView mField;
        ImageView mImageView;
        Button sub;
    }
    /**
     * Posts the current user from DataUtil as mid, the person's id as subId, subType "3",
     * isSubscribe "1" and the person's mid as subUserId. The record is captured first, so removal
     * hits that object even if rows have moved before the response arrives.
     */
    private void sub(final int position){
    	final PersonInfo info = mInfos.get(position);
    	RequestParams params = new RequestParams(CommenUrl.getSub());
    	params.addBodyParameter("mid", new DataUtil(mContext).getUser());
    	params.addBodyParameter("subId", mInfos.get(position).getIdString());
    	params.addBodyParameter("subType","3");
    	params.addBodyParameter("isSubscribe", "1");
    	params.addBodyParameter("subUserId", mInfos.get(position).getMid());
    	Log.i("tMid", ""+mInfos.get(position).getMid());
    	
	
    	x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				
				
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// On a request error the list stays as it was and a long toast is shown.
				Toast.makeText(mContext, "提交数据失败，请检查网络后重试", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinished() {
				
				
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					
					
					// A code of 2 removes the person, logs the size before and after, redraws and
					// shows the server's message; other codes only show the message. A parse
					// failure or a missing key is caught and printed, with no toast.
					if(jsonObject.getInt("code")==2){
						Log.i("size",""+mInfos.size());
						mInfos.remove(info);
						Log.i("size",""+mInfos.size());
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
