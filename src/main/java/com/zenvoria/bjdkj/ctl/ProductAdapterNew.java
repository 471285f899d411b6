/*
 * Binds a list of product records to list rows, reusing each inflated row through a holder kept in
 * its tag. getView fills the row's text from the record at that position and starts an
 * asynchronous image load. The adapter keeps the caller's list itself, not a copy, so changes the
 * caller makes appear after notifyDataSetChanged.
 */
package com.zenvoria.bjdkj.ctl;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbenex.tp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvoria.bjdkj.bean.ProductInfo;

import java.util.List;

public class ProductAdapterNew extends BaseAdapter {
	
    private Context mContext;
    /**
     * The caller's list; every position passed to getView must be below its size.
     */
    private List<ProductInfo> mInfos;

    public ProductAdapterNew(Context context, List<ProductInfo> infos) {
        this.mContext = context;
        this.mInfos = infos;
    }

    @Override
    public int getCount() {
        // The count must match mInfos, so the list view never asks for a position past its end.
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
        // stored in the tag; a recycled row reuses the stored holder and skips the lookups.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_product, null);
            holder = new ViewHolder();
            holder.mstate = convertView.findViewById(R.id.tv_state);
            holder.mtitle = convertView.findViewById(R.id.tv_title);
            holder.mprice = convertView.findViewById(R.id.tv_price);
            holder.mtype = convertView.findViewById(R.id.tv_type);
            holder.mlabel = convertView.findViewById(R.id.tv_label);
            holder.mImageView = convertView.findViewById(R.id.iv_product);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }  
        holder.mstate.setText(mInfos.get(position).getTypeString());
        holder.mtitle.setText("ID:"+mInfos.get(position).getTitleString());
        
        holder.mtitle.setText(mInfos.get(position).getTitleString());

        // A type string equal to "公开" always shows a zero price. Otherwise a payment type of 0
        // shows price and points, so price "10" with point 5 gives "售价：10元/5积分"; any other payment
        // type shows the price alone.
        if (mInfos.get(position).getTypeString().equals("公开")) {
            holder.mprice.setText("售价：0元");
        } else {
        	if(mInfos.get(position).getPaymentType()==0){
        		holder.mprice.setText("售价："+mInfos.get(position).getPriceString()+"元/"+mInfos.get(position).getPoint()+"积分");

        	}else{
        		holder.mprice.setText("售价："+mInfos.get(position).getPriceString()+"元");
        	}
        }
        // Only rows whose ischeck value is 20 get a listener on the state label, which shows that
        // row's reject reason in a short toast.
        if(mInfos.get(position).getIscheck()==20){
        	holder.mstate.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				Toast.makeText(mContext, mInfos.get(position).getRejectReason(), Toast.LENGTH_SHORT).show();
    			}
    		});
        }
        holder.mstate.setText(mInfos.get(position).getIscheckName());
        holder.mtype.setText("产品类别："+mInfos.get(position).getTypeString());
        
        holder.mlabel.setText("所属频道："+mInfos.get(position).getChannelString());
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.abc_ceshi1) //加载图片时默认显示的图片
        .showImageForEmptyUri(R.drawable.abc_ceshi1)//没有取得图片时显示的默认图片
        .showImageOnFail(R.drawable.abc_ceshi1)//加载失败时显示的图片
        .cacheInMemory(true)//是否将下载的图片缓存到内存中
        .cacheOnDisc(true)//是否将下载的图片缓存到硬盘中
        .build();
        // The record's image path is appended to a fixed host prefix, and the URL is logged for
        // each bind.
        String logoUrl = "http://www.stockclub.example"+mInfos.get(position).getImageString();
        ImageLoader.getInstance().displayImage(logoUrl, holder.mImageView, options);
        Log.i("product logo",logoUrl);
        return convertView;
    }

    // 重用，重复利用已经加载过的先现实内容
    public class ViewHolder {
    	TextView mstate;
        TextView mtitle;
        TextView mprice;
        TextView mtype;// 产品类别
        TextView mlabel;// 所属频道
        ImageView mImageView;
    }
}
