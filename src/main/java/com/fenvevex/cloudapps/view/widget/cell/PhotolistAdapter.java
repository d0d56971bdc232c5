/*
 * Shows image files, given as path strings, in adapter_photo_list rows. Each image is decoded at
 * bind time with a power-of-two sample size that keeps its width at or above the screen width.
 */
package com.fenvevex.cloudapps.view.widget.cell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenvevex.cloudapps.R;

import java.util.ArrayList;

public class PhotolistAdapter extends BaseAdapter {

	public PhotolistAdapter(Context ctx, ArrayList<String> listfile) {
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
		this.listfile = listfile;
	}

	private Context ctx;
	private LayoutInflater inflater;

	private ArrayList<String> listfile;

	@Override
	public int getCount() {
		return listfile.size();
	}

	@Override
	public Object getItem(int position) {
		return listfile.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void remove(int position) {
		listfile.remove(position);
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		// Reuses the recycled row when given one and decodes a bitmap scaled to the screen width.
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_photo_list, null, false);
		}
		ImageView photo = (ImageView)view.findViewById(R.id.photo);
		// Decodes this position's file once, so the row shows that one image.
		String path = listfile.get(position);
		photo.setImageBitmap(decodeSampled(path));
		
		return view;
	}

	/**
	 * Reads only the bounds first, then doubles the sample size while halving again would still
	 * leave the width at or above the screen width. For example, a 4000-pixel-wide image on a
	 * 1080-pixel screen gives 2 (2000 ≥ 1080) and stops there because 1000 < 1080, so the image is
	 * decoded 2000 pixels wide.
	 */
	private Bitmap decodeSampled(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int target = ctx.getResources().getDisplayMetrics().widthPixels;
		int sample = 1;
		// The target > 0 check stops the loop from running when the display width is 0.
		while (target > 0 && opts.outWidth / (sample * 2) >= target) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
