/*
 * Grid of images from an array of paths, each with a checkbox. Selection lives in a boolean array
 * of the same length, indexed by position. setSelectStatus sets every entry and setCheckedByIndex
 * toggles one, both followed by a refresh. A checkbox tap toggles the same entry directly without
 * a refresh. getSelectedArray returns this live array itself.
 */
package com.file.fileManage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.file.fileManage.utils.ScreenUtils;

import ru.zdevs.add.R;

public class SelectImageAdapter extends BaseAdapter {
	private Context context;
	private String[] paths;
	private boolean[] selectArr;
	private int itemWidth;

	public SelectImageAdapter(Context context, String[] paths) {
		this.context = context;
		this.paths = paths;
		int w_px = (int) ScreenUtils.dip2px(12);
		int w_device = context.getResources().getDisplayMetrics().widthPixels;
		// A 12dp margin is removed before splitting into three columns. For example, on a 1080px
		// screen at 3x density this is (1080 - 36) / 3 = 348px per cell.
		itemWidth = (w_device - w_px) / 3;
		if(paths != null){
			// A null paths array leaves selectArr null; getCount is then 0, so getView is never
			// called.
			selectArr = new boolean[paths.length];
		}

	}

	public void setSelectStatus(boolean isSelect){
		if(selectArr == null) return;
		for (int i = 0; i < selectArr.length; i++) {
			selectArr[i] = isSelect;
		}
		notifyDataSetChanged();
	}
	public void setCheckedByIndex(int position){

		// Only the upper bound is checked; position must not be negative.
		if(selectArr != null && selectArr.length > position){
			selectArr[position] = !selectArr[position];
			notifyDataSetChanged();
		}
	}

	public boolean[] getSelectedArray(){
		return selectArr;
	}


	@Override
	public int getCount() {
		return paths == null ? 0 : paths.length;
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; callers read paths and the selection array by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select_image, null);
			holder = new ViewHolder();
			holder.mImageView = convertView.findViewById(R.id.imageview);
			holder.mCheckBox = convertView.findViewById(R.id.checkbox);
			holder.mImageView.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemWidth));
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Glide.with(context).load(paths[position]).into(holder.mImageView);
		// The box is reset from the array on every bind, because a recycled view still shows its
		// old row's state.
		holder.mCheckBox.setChecked(selectArr[position]);
		// A new listener is set on each bind so that it captures this row's position, not the
		// position of the recycled view's earlier row.
		holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The CheckBox has already flipped its own visual state, so only the array is
				// updated and no refresh is needed.
				selectArr[position] = !selectArr[position];
			}
		});
		return convertView;
	}

	private static class ViewHolder{
		ImageView mImageView;
		CheckBox mCheckBox;
	}

}
