/*
 * Lists FormFile uploads in adapter_upload_list rows, each showing the creation time, the size in
 * KB, the state name and an eighth-scale thumbnail. Tapping the thumbnail opens ImageViewActivity
 * read-only on the same local file path, with the title and path passed as intent extras.
 */
package com.fenvevex.cloudapps.view.widget.cell;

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
import com.fenvevex.cloudapps.page.dialog.ImageViewActivity;
import com.fenvevex.cloudapps.util.FormFile;

import java.text.DecimalFormat;
import java.util.List;

public class UploadAdapter extends BaseAdapter {

	public UploadAdapter(Context ctx, List<FormFile> fileList) {
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
		this.fileList = fileList;
	}

	public final class ViewHolder {
		public Button btn_state;
		public TextView lab_upload;
		public TextView show_file_size;
		public ImageView img_preview;
	}

	@Override
	public int getCount() {
		return fileList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return fileList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	private Context ctx;
	private LayoutInflater inflater;

	private List<FormFile> fileList;

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.adapter_upload_list, arg2, false);
			holder.lab_upload = (TextView) view.findViewById(R.id.lab_upload);
			holder.btn_state = (Button) view.findViewById(R.id.btn_state);
			holder.show_file_size = (TextView) view.findViewById(R.id.show_file_size);
			holder.img_preview = (ImageView) view.findViewById(R.id.img_preview);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final FormFile file = fileList.get(position);
		// The size is bytes divided by 1000. For example, 2,500,000 bytes becomes 2500.0 and
		// formats as "2,500.00", while 500 bytes formats as ".50" because the pattern has no
		// required integer digit.
		Double file_size = file.getFile().length() * 1.0 / 1000;
		DecimalFormat df = new DecimalFormat("#,###.00");

		holder.lab_upload.setText(file.getCreateTime());
		// The first %s receives an empty string, so the text starts with a space before the
		// number.
		holder.show_file_size.setText(String.format("%s %s KB", "", df.format(file_size)));

		holder.btn_state.setText(file.getStateName());
		// The button is made non-focusable so the list row can still receive item clicks.
		holder.btn_state.setFocusable(false);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A sample size of 8 decodes one eighth of each dimension, so a 4000 by 3000 photo becomes
		// about 500 by 375.
		opts.inSampleSize = 8;
		Bitmap bitmap = null;
		// The thumbnail is decoded again on every bind. decodeFile returns null when the file
		// cannot be decoded, which leaves the preview empty.
		bitmap = BitmapFactory.decodeFile(file.getFile().getAbsolutePath(), opts);
		holder.img_preview.setImageBitmap(bitmap);
		holder.img_preview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ctx, ImageViewActivity.class);
				intent.putExtra("title", "查看图片");
				intent.putExtra("url", file.getFile().getAbsolutePath());
				intent.putExtra("readonly", true);
				ctx.startActivity(intent);
			}
		});

		return view;
	}
}
