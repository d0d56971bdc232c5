/*
 * Lists upload files (FormFile) in adapter_upload_list rows, each showing the creation time, the
 * size in KB, a state label on a button and a downsampled preview. Tapping the preview opens
 * ImageViewActivity on the file's absolute path in read-only mode. Rows are recycled through a
 * ViewHolder kept as the view tag, and each bind rewrites every widget and the preview click
 * listener.
 */
package com.fenvevex.cloudapps.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.application.MyApplication;
import com.fenvevex.cloudapps.uitl.FormFile;
import com.fenvevex.cloudapps.view.ImageViewActivity;

import java.text.DecimalFormat;
import java.util.List;

public class UploadAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater inflater;
	private List<FormFile> fileList;
	private MyApplication application;
	
	public UploadAdapter(Context context, List<FormFile> fileList){
		ctx = context;
		inflater = LayoutInflater.from(context);
		this.fileList = fileList;
	}

	@Override
	public int getCount() {
		return fileList.size();
	}

	@Override
	public Object getItem(int position) {
		return fileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public final class ViewHolder{
		public TextView lab_upload;
		public TextView show_file_size;
		public Button btn_state;
		public ImageView img_preview;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.adapter_upload_list, parent, false);
			holder.lab_upload = (TextView)convertView.findViewById(R.id.lab_upload);
			holder.btn_state = (Button)convertView.findViewById(R.id.btn_state);
			holder.show_file_size = (TextView)convertView.findViewById(R.id.show_file_size);
			holder.img_preview = (ImageView)convertView.findViewById(R.id.img_preview);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		final FormFile file = fileList.get(position);
		// Size counts 1000 bytes per KB. 2,500,000 bytes gives 2500.0, which "#,###.00" formats as
		// "2,500.00". A 500-byte file gives 0.5, which this pattern renders as ".50".
		Double size = file.getFile().length() * 1.00 / 1000;
		DecimalFormat df = new DecimalFormat("#,###.00");
		holder.lab_upload.setText(file.getCreateTime());
        // The first %s is empty, so the text begins with a space, e.g. " 2,500.00 KB".
        holder.show_file_size.setText(String.format("%s %s KB", "", df.format(size)));
        holder.btn_state.setText(file.getStateName());
        // A focusable button inside a list row takes focus and keeps the row from receiving item
        // clicks.
        holder.btn_state.setFocusable(false);

        BitmapFactory.Options options = new BitmapFactory.Options();
    	// The preview decodes at one eighth of the width and height, about 1/64 of the pixels, and
    	// this runs on every bind. decodeFile returns null for a file it cannot decode, which
    	// leaves the preview empty.
    	options.inSampleSize = 8;
    	
    	Bitmap bitmap = BitmapFactory.decodeFile(file.getFile().getAbsolutePath(), options);
    	holder.img_preview.setImageBitmap(bitmap);
    	// The listener is replaced on each bind and captures this row's final file, so a recycled
    	// view opens the file it currently shows.
    	holder.img_preview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent it = new Intent(ctx, ImageViewActivity.class);
				it.putExtra("title", "查看图片");
				it.putExtra("url", file.getFile().getAbsolutePath());
				it.putExtra("readonly", true);
				ctx.startActivity(it);
			}
		});
		
		return convertView;
	}

}
