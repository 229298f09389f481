/*
 * Adapter for a row of picked bitmaps followed by one extra "add" tile. getCount reports one more
 * cell than there are bitmaps. getView fills the cells at bitmap positions with the image and a
 * visible delete button, and fills the final cell with the pic_add drawable and a hidden delete
 * button.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.galnotec.phone.huawei.R;

import java.util.ArrayList;

public class AddImageListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Bitmap> datas;
	private LayoutInflater inflater;
	private Handler handler;

	public AddImageListAdapter(Context context, ArrayList<Bitmap> datas,
			Handler handler) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.datas = datas;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// One slot beyond the data for the add tile. For example, 3 bitmaps give 4 cells, numbered
		// 0 to 3.
		return datas.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are reused through a holder stored as the view's tag, so findViewById runs only
		// when a cell is first inflated.
		MyViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new MyViewHolder();
			convertView = inflater.inflate(R.layout.add_image_list_item, null);
			viewHolder.hadAddImg = (ImageView) convertView
					.findViewById(R.id.add_img);
			viewHolder.deletBtn = (Button) convertView
					.findViewById(R.id.delet_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}

		// Both branches set the button visibility and the image, so a recycled cell never keeps
		// the state of its previous position.
		if (position < datas.size()) {
			viewHolder.deletBtn.setVisibility(View.VISIBLE);
			viewHolder.hadAddImg.setImageBitmap(datas.get(position));
		} else if (position == datas.size()) {
			// INVISIBLE hides the delete button but keeps its space, so the add tile lines up with
			// the image cells.
			viewHolder.deletBtn.setVisibility(View.INVISIBLE);
			viewHolder.hadAddImg.setImageResource(R.drawable.pic_add);
		}
		return convertView;
	}

	private class MyViewHolder {
		ImageView hadAddImg;
		Button deletBtn;
	}
}
