package com.zenvoria.bjdkj.weight;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evbenex.tp.R;
import com.zenvoria.bjdkj.ui.ChannelActivity;

/**
 * One hot-channel tile on the home page: the channel's logo and name. The tile is {@link #item};
 * tapping it opens the channel (ChannelActivity reads the channel id from the extra "mid").
 */
public class IndexItemView {

	public View item;

	public IndexItemView(final Context context, final String cid, String imageUrl, String name) {
		item = LayoutInflater.from(context).inflate(R.layout.weight_index_item, null);
		ImageView image = item.findViewById(R.id.weight_item_image);
		TextView title = item.findViewById(R.id.weight_item_name);
		title.setText(name);
		if (imageUrl != null && !imageUrl.equals("")) {
			Glide.with(context).load(imageUrl).into(image);
		}
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ChannelActivity.class);
				intent.putExtra("mid", cid);
				context.startActivity(intent);
			}
		});
	}
}
