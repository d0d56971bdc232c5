/*
 * Form field that collects images from the camera or from an ImagePicker and shows each one as a
 * tappable thumbnail in inputView2. A tap on the field first requests two permissions, and a grant
 * for request code 21 leads to click(). click() enforces the field's maximum count and then
 * chooses camera or picker. Camera shots are decoded and compressed on a worker thread and handed
 * to mHandler, which watermarks the file and calls addValue. The n-th child of inputView2 is
 * expected to match the n-th entry of values, and rmvImage relies on this when it removes both at
 * one index.
 */
package cloud.melvono.xui.widget.field;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cloud.melvono.entity.util.AskPermissionUtil;
import cloud.melvono.util.ConvertUtil;
import cloud.melvono.util.SystemUtil;
import cloud.melvono.xui.R;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.page.DialogActivity;
import cloud.melvono.xui.util.ImageUtil;
import cloud.melvono.xui.view.dialog.ImageViewActivity;
import cloud.melvono.xui.widget.picker.BasePicker;
import cloud.melvono.xui.widget.picker.ImagePicker;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImageFieldView extends BaseFieldView {

	/**
	 * Path the camera is told to write to; click() sets it just before launching the capture, and
	 * activityResult reads it back.
	 */
	private String localPath;

	public ImageFieldView(final BasePage page) {
		super(page);
		setSelectable();
		setActionIcon(R.drawable.icon_camera);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemUtil.myLog("ImageFieldView请求");
				// The callback is stored on the page so the page's permission handling can reach
				// it. On a grant, only request code 21 (the code used below) leads to click(). On
				// a denial, the page's own permission text is shown if it is set; otherwise a
				// fixed message about camera and storage permissions is shown.
				page.result = new AskPermissionUtil.PermissionCheck() {
					@Override
					public void setComplete(boolean isGrant,int requestCode) {
						SystemUtil.myLog("回调ImageFieldView");
						if (isGrant) {
							if(requestCode==21) {
								click();
							}
						} else {
							if (TextUtils.isEmpty(page.permission)) {
								page.startActivity(new Intent(page, DialogActivity.class)
										.putExtra("title", "权限提醒")
										.putExtra("content", "无法获取《相机权限》或《存储权限》，请自行到手机《设置》或《应用管理》中的《权限管理》中打开"));
							} else {
								page.startActivity(new Intent(page, DialogActivity.class)
										.putExtra("title", "权限提醒")
										.putExtra("content", page.permission));
							}
						}
					}
				};
				page.ask = new AskPermissionUtil(page, page.result);
				// Indexes 4 and 5 of AskPermissionUtil.PERMISSION_NAME; the outcome comes back
				// through page.result with the same code 21.
				String[] permissions = {AskPermissionUtil.PERMISSION_NAME[4], AskPermissionUtil.PERMISSION_NAME[5]};
				page.ask.requestMultiplePermission(permissions, 21);
			}
		});

		// Receives what the worker thread in activityResult posts: what 1 carries the compressed
		// file path, and any other code means compression returned no path.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				page.hideProgress();
				if (msg.what == 1) {
					String img = (String) msg.obj;
					File file = new File(img);
					List<String> markList = new ArrayList<String>();
					// AddWaterMark gets an empty mark list and runs before addValue, so the stored
					// path names the file after that call.
					ImageUtil.AddWaterMark(page, file, markList);
					addValue(img);
				} else {
					Toast.makeText(page, "图片处理失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	private void click() {
		// When max is null, no limit is checked on this call, but it is then set to 3, so later
		// clicks stop once three values exist. For example, with max 3 and three values, the limit
		// toast is shown and nothing opens.
		Integer max = field.getMax();
		if (max != null && values.size() >= max) {
			Toast.makeText(page, field.getFieldName() + "图片数量不能超过" + max, Toast.LENGTH_SHORT).show();
		} else {
			if (max==null) {
				field.setMax(3);
			}
			String selectParam = getField().getSelectParam();
			if (!TextUtils.isEmpty(selectParam) && TextUtils.equals("photo", selectParam)) {
				String dir = SystemUtil.BaseDir() + "temp/";
				SystemUtil.checkFile(dir);
				// The name is the current time to the second plus six random digits, so two shots
				// taken in the same second still get distinct names unless the digits repeat.
				localPath = dir + ConvertUtil.DataToString(new Date(), "MMddHHmmss") + SystemUtil.RandomNumber(6) + ".jpg";
				Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent1.putExtra("orientation", 0);
				intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(localPath)));
				try {
					// The result goes to activityResult through BasePage's overload that takes a
					// callback; a launch failure is logged and shown as an alert.
					page.startActivityForResult(intent1, activityResult);
				} catch (Exception ex) {
					Log.e("tag", "ex: " + ex.getMessage());
					page.alertDialog("无法打开相机");
				}
			} else {
				// Gallery path: the picked value is added directly, with no compression or
				// watermark, and empty picks are ignored.
				ImagePicker picker = new ImagePicker(page);
				picker.setOnPicker(new BasePicker.OnPicker() {
					@Override
					public void picker(String text, String value) {
						if (!TextUtils.isEmpty(value)) {
							addValue(value);
						}
					}
				});
				picker.show();
			}
		}
	}

	/**
	 * Ignores requestCode and resultCode and checks the photo file instead: a missing or empty
	 * file means nothing happens. Decoding and compression run off the main thread, and the
	 * outcome returns through mHandler, which hides the progress shown here.
	 */
	BasePage.OnActivityResult activityResult = new BasePage.OnActivityResult() {
		@Override
		public void onResult(int requestCode, int resultCode, Intent data) {
			if (localPath != null) {
				File file = new File(localPath);
				if (file.exists() && file.length() > 0L) {
					page.showProgress();
					new Thread(new Runnable() {
						@Override
						public void run() {
							Bitmap image = BitmapFactory.decodeFile(localPath);
							String pathUrl = ImageUtil.comp(image);
							if (!TextUtils.isEmpty(pathUrl)) {
								Message msg = new Message();
								msg.what = 1;
								msg.obj = pathUrl;
								mHandler.sendMessage(msg);
							} else {
								mHandler.sendEmptyMessage(-1);
							}
						}
					}).start();
				}
			}
		}
	};

	private Handler mHandler;

	@Override
	public void modValue(String text, String value) {
		super.modified = true;
		// start marks where the new entries begin, so only appended names get thumbnails; with 2
		// existing texts and 2 new ones, only indexes 2 and 3 are drawn.
		int start = texts.size();
		if (!TextUtils.isEmpty(text))
			texts.addAll(ConvertUtil.StringToList(text));
		if (!TextUtils.isEmpty(value))
			values.addAll(ConvertUtil.StringToList(value));
		for (String filename : texts.subList(start, texts.size())) {
			addImage(filename);
		}
		((TextView) input).setHint("");
	}

	@Override
	public void setValue(String text, String value) {
		// Draws a thumbnail for every entry in texts, including any entries present before this
		// call.
		texts.addAll(ConvertUtil.StringToList(text));
		values.addAll(ConvertUtil.StringToList(value));
		for (String filename : texts) {
			addImage(filename);
		}
		((TextView) input).setHint("");
	}

	@Override
	public void addValue(final String value) {
		// The base class records the value first and the thumbnail is added second, so view and
		// list positions advance together.
		super.addValue(value);
		addImage(value);
	}

	protected void addImage(final String filename) {
		if (filename != null) {
			// The thumbnail has a fixed size of 150 by 200 pixels, because LayoutParams takes raw
			// pixels.
			LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(150, 200);
			ImageView image = new ImageView(page.getApplicationContext());
			image.setLayoutParams(imageLp);
			if (filename.contains("http://") || filename.contains("https://")) {
				//加载预览图
				String previewUrl = filename + "&preview=true";
				if (!page.isFinishing()) {
					Glide.with(page).load(previewUrl).into(image);
				}
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// 图片长宽像素缩小到原来的1/10
				options.inSampleSize = 10;
				Bitmap bitmap = BitmapFactory.decodeFile(filename, options);
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
				}
			}
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(page, ImageViewActivity.class);
					intent.putExtra("title", "查看图片");
					intent.putExtra("url", filename);
					// The field id serves as the request code. The viewer may return a url, and
					// the image is removed only if that url is still among values.
					page.startActivityForResult(intent, field.getId());
					page.setOnActivityResult(new BasePage.OnActivityResult() {
						@Override
						public void onResult(int requestCode, int resultCode, Intent data) {
							if (data != null) {
								String url = data.getStringExtra("url");
								if (!TextUtils.isEmpty(url) && values.contains(url)) {
									rmvImage(url);
								}
							}
						}
					});
				}
			});
			inputView2.addView(image);
		}
	}

	public void rmvImage(String filename) {
		// Removes the value and the view at the same index, relying on thumbnails being added in
		// the same order as values; names not in values are ignored.
		int index = values.indexOf(filename);
		if (index != -1) {
			values.remove(index);
			inputView2.removeViewAt(index);
		}
	}

	/**
	 * Launches the camera for any page and returns the target path even if the launch failed, so
	 * the caller must keep that path to find the photo in its own result handling. A
	 * SecurityException shows a permission prompt, and any other failure shows a generic alert.
	 */
	public static String callCamera(BasePage ctx, int requestCode) {
		String dir = SystemUtil.BaseDir() + "temp/";
		String filename = dir + ConvertUtil.DataToString(new Date(), "MMddHHmmss") + SystemUtil.RandomNumber(6) + ".jpg";
		SystemUtil.checkFile(dir);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filename)));
		intent.putExtra("orientation", 0);
		try {
			ctx.startActivityForResult(intent, requestCode);
		} catch (SecurityException e) {
			ctx.alertDialog("请开启拍照权限");
		} catch (Exception ex) {
			ctx.alertDialog("无法打开相机");
			Log.e("tag", "ex: " + ex.getMessage());
		}
		return filename;
	}

}
