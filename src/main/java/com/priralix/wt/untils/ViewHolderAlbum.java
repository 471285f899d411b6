package com.priralix.wt.untils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Holder of one cell of the album grid (CommonAlbumAdapter), with setters for the cell's picture.
 */
public class ViewHolderAlbum extends ViewHolder {

	private ViewHolderAlbum(Context context, ViewGroup parent, int layoutId) {
		super(context, parent, layoutId);
	}

	public static ViewHolderAlbum get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null || !(convertView.getTag() instanceof ViewHolderAlbum)) {
			return new ViewHolderAlbum(context, parent, layoutId);
		}
		return (ViewHolderAlbum) convertView.getTag();
	}

	public ViewHolderAlbum setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

	/** Shows the picture file at localPath (loaded off the main thread, scaled to the view). */
	public ViewHolderAlbum setImageByUrl(int viewId, String localPath) {
		ImageView view = getView(viewId);
		ImageLoader.getInstance().displayImage("file://" + localPath, view);
		return this;
	}
}
