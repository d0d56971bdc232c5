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

/**
 * Shows one photo per row, decoded from the local file path at that position.
 */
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
		// No view reuse: each call inflates a new row and decodes the full bitmap.
		view = inflater.inflate(R.layout.adapter_photo_list, null, false);
		ImageView photo = (ImageView)view.findViewById(R.id.photo);
		// Every pass decodes the same position's file, so the row ends up showing that one image.
		for(int i=0;i<listfile.size();i++){
			String path = listfile.get(position);
			 Bitmap b= BitmapFactory.decodeFile(path);
			 photo.setImageBitmap(b);
		}
		
		return view;
	}
}
