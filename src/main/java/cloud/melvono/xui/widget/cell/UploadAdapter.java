/*
 * Lists FormFile uploads, one row per file, showing its creation time, its size in kilobytes, a
 * button labelled with its state and a downsampled image preview. getView reuses rows through the
 * ViewHolder in each view's tag and decodes the preview again on every bind. Tapping the preview
 * opens ImageViewActivity read-only on the file's absolute path.
 */
package cloud.melvono.xui.widget.cell;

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

import cloud.melvono.api.file.FormFile;
import cloud.melvono.xui.R;
import cloud.melvono.xui.view.dialog.ImageViewActivity;

import java.text.DecimalFormat;
import java.util.List;

public class UploadAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<FormFile> fileList;
    private Context ctx;
    
    public final class ViewHolder {
    	public TextView lab_upload;
    	public TextView show_file_size;
    	public Button btn_state;
    	public ImageView img_preview;
    }
    public UploadAdapter(Context ctx,List<FormFile> data){
        this.ctx = ctx;
    	inflater = LayoutInflater.from(ctx);
    	this.fileList = data;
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


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder=new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_upload_list, parent, false);
			holder.lab_upload = (TextView) convertView.findViewById(R.id.lab_upload);
			holder.btn_state = (Button) convertView.findViewById(R.id.btn_state);
			holder.show_file_size = (TextView) convertView.findViewById(R.id.show_file_size);
			holder.img_preview = (ImageView) convertView.findViewById(R.id.img_preview);
			convertView.setTag(holder);
		}else {
			
			holder = (ViewHolder)convertView.getTag();
		}
		
	        final FormFile file = fileList.get(position);
	        // Kilobytes here are decimal: a 2,500,000-byte file gives 2500.0.
	        Double size = file.getFile().length() * 1.0/1000;
	        // The pattern has no leading zero, so 2500.0 prints "2,500.00" while 0.5 prints ".50".
	        DecimalFormat df = new DecimalFormat("#,###.00");
	        holder.lab_upload.setText(file.getCreateTime());
	        // The empty first argument leaves a leading space, e.g. " 2,500.00 KB".
	        holder.show_file_size.setText(String.format("%s %s KB","",df.format(size)));
			holder.btn_state.setText(file.getStateName());
			// Keeps the button from taking focus so the row itself can still be clicked.
			holder.btn_state.setFocusable(false);
			final Bitmap bitmap;
			BitmapFactory.Options opts = new BitmapFactory.Options();  
	        // A sample size of 8 decodes at one eighth of the width and height, so one
	        // sixty-fourth of the pixels. If the file cannot be decoded, decodeFile returns null
	        // and the preview is cleared.
	        opts.inSampleSize = 8;
			bitmap = BitmapFactory.decodeFile(file.getFile().getAbsolutePath(),opts);
			holder.img_preview.setImageBitmap(bitmap);
			holder.img_preview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The viewer receives the local file path under the "url" key.
					Intent intent = new Intent(ctx, ImageViewActivity.class);  
		            intent.putExtra("title", "查看图片");
		            intent.putExtra("url", file.getFile().getAbsolutePath());
		            intent.putExtra("readonly", true);
		            ctx.startActivity(intent);  
				}
			});
		return convertView;
	}

}
