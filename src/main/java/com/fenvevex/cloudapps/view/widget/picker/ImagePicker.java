/*
 * Lets the user add an image from the gallery or the camera. A three-row list offers gallery,
 * camera and cancel. Either source ends in handleImage, which decodes and compresses the file on a
 * worker thread. The compressed path is stored in pathUrl, and a message goes to mhandler. The
 * handler hides the progress indicator, then either passes the path to setValue and summit or
 * shows a failure toast.
 */
package com.fenvevex.cloudapps.view.widget.picker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.fenvevex.cloudapps.util.ConvertUtil;
import com.fenvevex.cloudapps.util.FileUtil;
import com.fenvevex.cloudapps.util.SystemUtil;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.layout.view.ListView;
import com.fenvevex.cloudapps.view.widget.dialog.Toast;
import com.fenvevex.cloudapps.view.widget.list.BaseListItem;
import com.fenvevex.cloudapps.view.widget.list.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImagePicker extends BasePicker {
	/**
	 * Static, so all instances share it and each constructor replaces it. handleImage posts to
	 * whichever handler was assigned last.
	 */
	private static Handler mhandler;
	/**
	 * Written by the worker thread before it sends its message, and read by the handler on message
	 * 1.
	 */
	private String pathUrl;
	private List<BaseListItem> itemList;

	public ImagePicker(BasePage page) {
		super(page, null);

		SimpleAdapter adapter = new SimpleAdapter(page);
		ListView listView = new ListView(page, adapter);
		listView.hideSearchLayout();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		listView.setLayoutParams(lp);
		addView(listView);

		// The rows are added in the order gallery, camera, cancel, and the click listener's
		// positions 0, 1 and 2 depend on that order.
		BaseListItem item1 = new BaseListItem();
		item1.setTitle("相册");
		BaseListItem item2 = new BaseListItem();
		item2.setTitle("拍照");
		BaseListItem item3 = new BaseListItem();
		item3.setTitle("取消");
		itemList = new ArrayList<BaseListItem>();
		itemList.add(item1);
		itemList.add(item2);
		itemList.add(item3);

		listView.bindData(itemList, listener);

		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				page.hideProgress();
				// what == 1: the compressed image is ready at pathUrl
				if (msg.what == 1) {
					// The text passed is "" + 1, that is "1", and the value is the compressed
					// image's path.
					ImagePicker.this.setValue("" + msg.what, pathUrl);
					summit();
				} else {
					Toast.makeText(ImagePicker.this.page, "图片处理失败", 1500).show();
				}
			}
		};
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			final String filename;
			switch (position) {
			case 0:
				// Request code 0. A result with null data, such as a cancelled pick, is ignored.
				Intent intent = new Intent("android.intent.action.PICK");
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				page.startActivityForResult(intent, 0);

				page.setOnActivityResult(new BasePage.OnActivityResult() {
					@Override
					public void onResult(int requestCode, int resultCode, Intent data) {
						if (data != null) {
							String imagePath = FileUtil.getPath(page, data.getData());
							handleImage(imagePath);
						}
					}
				});

				break;
			case 1:
				// The name joins a MMddHHmmss timestamp with RandomNumber(6), so repeated shots
				// get distinct files under temp/.
				filename = SystemUtil.BaseDir() + "temp/"
						+ ConvertUtil.DataToString(new Date(), "MMddHHmmss")
						+ SystemUtil.RandomNumber(6) + ".jpg";

				Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
				// The "output" extra tells the camera where to write the photo, so the result
				// callback uses filename and ignores data.
				camera.putExtra("output", Uri.fromFile(new File(filename)));
				page.startActivityForResult(camera, new BasePage.OnActivityResult() {
					@Override
					public void onResult(int requestCode, int resultCode,
							Intent data) {
						// The callback runs whatever the result code. If no photo was written,
						// handleImage does nothing because the file is missing or empty.
						handleImage(filename);
					}
				});

				break;
			case 2:
				hide();
				break;
			}

		}
	};

	private void handleImage(final String fileName) {
		// A null path, a missing file or an empty file returns without showing progress or sending
		// a message.
		if (fileName != null) {
			File file = new File(fileName);
			if (file.exists() && file.length() > 0) {
				this.page.showProgress();
				new Thread(new Runnable() {
					public void run() {
						Bitmap image = BitmapFactory.decodeFile(fileName);
						// A null decode or an empty compressed path sends -1, which the handler
						// shows as a failure toast.
						ImagePicker.this.pathUrl = SystemUtil.comp(image);
						if (!TextUtils.isEmpty(ImagePicker.this.pathUrl)) {
							ImagePicker.mhandler.sendEmptyMessage(1);
						} else {
							ImagePicker.mhandler.sendEmptyMessage(-1);
						}
					}
				}).start();
			}
		}
	}

}
