/*
 * Backs an AdapterView with a list of File objects, shown as square center-cropped images, three
 * across the screen width, each with its pixel dimensions below. The caller's list is held by
 * reference, so deleteFile removes the entry from that same list. Row views are recycled through a
 * ViewHolder kept in each view's tag.
 */
package com.file.fileManage.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.file.fileManage.utils.ScreenUtils;

import java.io.File;
import java.util.List;

import ru.zdevs.add.R;

public class ImageListAdapter extends BaseAdapter{
	private Context context;
	private List<File> files;
	private int imageWidth;
	
	public ImageListAdapter(Context context, List<File> files) {
		this.context = context;
		this.files = files;
		int w_device = context.getResources().getDisplayMetrics().widthPixels;
		int w_px = (int) ScreenUtils.dip2px(32);
		// The 32dp margin is removed before splitting into three columns. For example, on a 1080px
		// screen at 3x density the margin is 96px, so each cell is (1080 - 96) / 3 = 328px square.
		imageWidth = (w_device - w_px) / 3;
	}

	/**
	 * Removes only the first entry whose path string equals filePath exactly. A null or empty
	 * list, or no match, changes nothing. filePath itself must not be null, because equals is
	 * called on it.
	 */
	public void deleteFile(String filePath){
		if(files == null || files.isEmpty()){
			return;
		}
		for (int i = 0; i < files.size(); i++) {
			File file = files.get(i);
			if(filePath.equals(file.getPath())){
				// The loop stops right after removing, so the index shift caused by the removal is
				// never met.
				files.remove(i);
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	@Override
	public int getCount() {
		return files == null ? 0 : files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move when deleteFile removes an earlier entry.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Size and scale type are set only when a view is first inflated; recycled views keep
		// them.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_image_history, null);
			holder = new ViewHolder();
			holder.mImageView = convertView.findViewById(R.id.imageview);
			holder.mTvInfo = convertView.findViewById(R.id.tv_info);
			holder.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.mImageView.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageWidth));
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Glide.with(convertView) ties the request's lifecycle to whatever hosts this view.
		Glide.with(convertView).load(files.get(position)).into(holder.mImageView);
		int[] bitmapWh = getBitmapWidthAndHeight(files.get(position).getPath());
		if(bitmapWh != null && bitmapWh.length >= 2){
			holder.mTvInfo.setText(bitmapWh[0] + "*" + bitmapWh[1]);
		}else{
			holder.mTvInfo.setText("");
		}
		return convertView;
	}

	/**
	 * inJustDecodeBounds reads only the image header, and outWidth and outHeight are returned as
	 * reported, so the array always has two elements.
	 */
	private int[] getBitmapWidthAndHeight(String filePath){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		return new int[]{options.outWidth, options.outHeight};


	}
	
	
	
	private static class ViewHolder{
		ImageView mImageView;
		TextView mTvInfo;
	}

}
