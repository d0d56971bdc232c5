/*
 * Runs the account settings screen: it shows the account name, avatar, two option checkboxes and
 * an attendance summary, all read from the "userpwd" preferences. A new avatar comes from a picker
 * that starts the camera or the gallery. onActivityResult then compresses the image on a worker
 * thread and signals mhandler, which calls setImage with upload enabled. upload sends the file,
 * then submits a user "Modify" form, and on success stores the path under "userImage". The field
 * localPath is shared between the camera launch, the worker threads and the handler.
 */
package com.fenvevex.cloudapps.page.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.action.action.AppAction;
import com.fenvevex.cloudapps.action.action.FileAction;
import com.fenvevex.cloudapps.action.util.CloudUtil;
import com.fenvevex.cloudapps.api.net.HttpRequest;
import com.fenvevex.cloudapps.page.dialog.ImageViewActivity;
import com.fenvevex.cloudapps.util.CacheUtil;
import com.fenvevex.cloudapps.util.CloudJsonArray;
import com.fenvevex.cloudapps.util.CloudJsonObject;
import com.fenvevex.cloudapps.util.ConvertUtil;
import com.fenvevex.cloudapps.util.FileUtil;
import com.fenvevex.cloudapps.util.FormFile;
import com.fenvevex.cloudapps.util.SystemUtil;
import com.fenvevex.cloudapps.view.layout.page.BasePage;
import com.fenvevex.cloudapps.view.widget.dialog.Toast;
import com.fenvevex.cloudapps.view.widget.list.BaseListItem;
import com.fenvevex.cloudapps.view.widget.picker.BasePicker;
import com.fenvevex.cloudapps.view.widget.picker.SelectPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserActivity extends BasePage {


	private ImageView userImage;
	/**
	 * Preferences holding auto_login, cache_file, userImage, userjson, userid and the attendance
	 * keys read by showAttendance.
	 */
	private SharedPreferences userpwd;
	private CheckBox chk_auto_login;
	private CheckBox chk_cache_file;
	private TextView txt_username;
	private RelativeLayout user_icon_layout;
	private TextView labAttendance;
	/**
	 * Static and replaced on every initData. Worker threads send it 1 after a successful
	 * compression or -1 after a failed one.
	 */
	private static Handler mhandler;
	/**
	 * First holds the path the camera writes to, then the compressed file's path, which the
	 * handler reads to show and upload.
	 */
	private String localPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: initEvent and initData use the views that initView finds.
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		// The layout is added to the page's custom container before findViewById, so the ids below
		// can be found on the page.
		View userView = View.inflate(getApplicationContext(),
				R.layout.activity_user, null);

		LinearLayout viewCustom = getCustomView();
		viewCustom.addView(userView);

		user_icon_layout = (RelativeLayout) findViewById(R.id.user_icon_layout);
		userImage = (ImageView) findViewById(R.id.user_icon_select);
		chk_auto_login = (CheckBox) findViewById(R.id.chk_auto_login);
		chk_cache_file = (CheckBox) findViewById(R.id.chk_cache_file);
		txt_username = (TextView) findViewById(R.id.txt_username);
		labAttendance = (TextView) findViewById(R.id.lab_attendance);
	}

	private void initEvent() {

		// The title's left button and the back key both end in Save.
		getTitleBar().getLeftButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Save();
					}

				});

		user_icon_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectUserIcon();
			}
		});

	}

	private void initData() {
		// Created before any picture result can arrive, since the worker threads post to it.
		mhandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// The progress indicator shown before compression is hidden in both branches.
				hideProgress();
				if (msg.what == 1) {
					// localPath now names the compressed file; passing true makes setImage upload
					// it once it decodes.
					setImage(localPath, true);
				} else {
					super.handleMessage(msg);
					Toast.makeText(getApplicationContext(), "图片处理失败", 1500)
							.show();
				}
			}

		};
		// Mode 0 is Context.MODE_PRIVATE.
		userpwd = this.getSharedPreferences("userpwd", 0);
		// With the empty default, setImage does nothing and the layout's own image stays.
		String path = userpwd.getString("userImage", "");
		setImage(path, false);
		setTitle("账号设置");
		this.txt_username.setText(CloudUtil.getAccount(this));
		chk_auto_login.setChecked(userpwd.getBoolean("auto_login", false));
		chk_cache_file.setChecked(userpwd.getBoolean("cache_file", false));

		showAttendance();
	}

	private void showAttendance() {
		// The summary is built only when user JSON was stored earlier.
		String userjson = userpwd.getString("userjson", null);
		if (userjson != null) {
			CloudJsonObject user = CloudJsonObject.Parse(userjson);
			labAttendance.setText("考勤方式：" + user.getString("key_name"));

			String begin_time = user.getString("attendance_begin_time");
			String end_time = user.getString("attendance_end_time");

			String text = "";
			// Types 1 to 5 each add one labelled line; any other value adds none.
			int attendanceType = userpwd.getInt("attendance_type", 0);
			switch (attendanceType) {
			case 1:
				text += "考勤方式：签到考勤\n";
				break;
			case 2:
				text += "考勤方式：轨迹跟踪\n";
				break;
			case 3:
				text += "考勤方式：拍照签到\n";
				break;
			case 4:
				text += "考勤方式：考勤机签到\n";
				break;
			case 5:
				text += "考勤方式：拍照+轨迹\n";
				break;
			}

			// 周期
			String json = userpwd.getString("attendance_period", null);
			// The calendar line is added only when a stored period array parses to a non-null
			// value.
			CloudJsonArray attendancePeriod = CloudJsonArray.Parse(json);

			if (attendancePeriod != null) {
				List<Integer> weekdays = new ArrayList<Integer>();
				for (int i = 0; i < attendancePeriod.length(); i++) {
					CloudJsonObject period = attendancePeriod.getJSONObject(i);
					List<Integer> temps = ConvertUtil
							.StringToIntegerList(period.getString("valid_week"));

					// Weekdays are merged across periods without duplicates, keeping first-seen
					// order. For example, lists [2,3] and [3,4] give [2,3,4].
					for (Integer day : temps) {
						if (!weekdays.contains(day)) {
							weekdays.add(day);
						}
					}
				}

				String weektext = "";

				for (Integer day : weekdays) {
					// Numbers 1 to 7 run from Sunday to Saturday, as in java.util.Calendar; other
					// values are skipped.
					switch (day) {
					case 1:
						weektext += "周日 ";
						break;
					case 2:
						weektext += "周一 ";
						break;
					case 3:
						weektext += "周二 ";
						break;
					case 4:
						weektext += "周三 ";
						break;
					case 5:
						weektext += "周四 ";
						break;
					case 6:
						weektext += "周五 ";
						break;
					case 7:
						weektext += "周六 ";
						break;
					}
				}

				text += "考勤日历：";
				text += weektext;
				text += "\n";
			}

			text += "考勤时段：" + begin_time + "-" + end_time;

			// The default is 10, and only 2 or 5 add a line. For example, 5 appends a report
			// period of 5 minutes.
			int locationPeriod = userpwd.getInt("location_period", 10);
			if (locationPeriod == 2 || locationPeriod == 5) {
				text += "\n上报周期：" + locationPeriod + "分钟";
			}

			labAttendance.setText(text);
		}
	}

	private void Save() {

		// Each flag is written in its own edit and committed synchronously before the page
		// finishes.
		userpwd.edit().putBoolean("auto_login", this.chk_auto_login.isChecked())
				.commit();
		userpwd.edit().putBoolean("cache_file", this.chk_cache_file.isChecked())
				.commit();

		Toast.makeText(this, "设置已保存", 1500).show();
		finish();
	}

	private void selectUserIcon() {

		SelectPicker picker = new SelectPicker(this, "");

		List<BaseListItem> items = new ArrayList<BaseListItem>();
		BaseListItem item = new BaseListItem();
		// Id "1" means camera and "2" means gallery; the chosen id reaches setUserIcon as the
		// picker value.
		item.setId("1");
		item.setTitle("拍照");
		items.add(item);

		BaseListItem itemPhoto = new BaseListItem();
		itemPhoto.setId("2");
		itemPhoto.setTitle("选择本地图片");
		items.add(itemPhoto);

		if (items != null && items.size() > 0) {
			picker.setItemList(items);
			picker.setOnPicker(new BasePicker.OnPicker() {

				@Override
				public void picker(String text, String value) {
					setUserIcon(value);
				}

			});
			picker.show();
		}
	}

	private void setUserIcon(String text) {
		// The camera writes the full image to this temp path, named from the time plus six random
		// digits, for example 0315142530123456.jpg. If the result intent carries no data,
		// onActivityResult falls back to localPath.
		if (TextUtils.equals("1", text)) {
			// 拍照添加

			localPath = SystemUtil.BaseDir() + "temp/"
					+ ConvertUtil.DataToString(new Date(), "MMddHHmmss")
					+ SystemUtil.RandomNumber(6) + ".jpg";

			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(localPath)));
			// onActivityResult does not read the request codes 1 and 2; it branches on whether the
			// result carries a URI.
			startActivityForResult(intent, 1);
		} else if (TextUtils.equals("2", text)) {

			// The gallery returns a content URI, which onActivityResult resolves to a file path.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, 2);
		}
	}

	private void setImage(final String filename, final boolean isUpload) {
		if (!TextUtils.isEmpty(filename)) {
			// A URL is loaded remotely with a preview flag joined after "&". Any other name is
			// decoded as a local file.
			if (filename.contains("http://")) {
				String url = filename + "&preview=true";
				FileAction.loadImage(this, userImage, url,
						R.drawable.icon_user);
			} else {

				BitmapFactory.Options options = new BitmapFactory.Options();
				// The decoder rounds this down to a power of two, 8. For example, a 4000x3000
				// photo decodes at 500x375.
				options.inSampleSize = 10;
				Bitmap bitmap = BitmapFactory.decodeFile(filename, options);
				if (bitmap != null) {
					userImage.setImageBitmap(bitmap);
					if (isUpload) {
						// Only a local file that decoded is uploaded; remote images and the saved
						// avatar shown at startup are not.
						upload(filename);
					}
				} else {
					this.userImage.setImageResource(R.drawable.icon_user);
				}
			}

			// Tapping the avatar opens a read-only viewer on the same name, whether it is a URL or
			// a path.
			userImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(UserActivity.this,
							ImageViewActivity.class);
					intent.putExtra("title", "查看图片");
					intent.putExtra("url", filename);
					intent.putExtra("readonly", true);
					startActivity(intent);
				}
			});

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The settings are saved after the default back handling.
		this.Save();
	}

	public void upload(final String filename) {
		showProgress();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> entity = new HashMap<String, String>();
				final File file = new File(filename);
				// Runs on the worker thread. An id of 200 from AddFile means the upload succeeded,
				// and its params key_name becomes the user's face_image.
				CloudJsonObject result = FileAction.AddFile(UserActivity.this,
						"user", file);
				if (result.getInt("id") == 200) {
					String user_id = userpwd.getString("userid", "");
					entity.put("id", user_id);
					entity.put("face_image",result.getJSONObject("params").getString("key_name"));
					AppAction.SubmitForm(UserActivity.this, "Modify", "user", entity,
							new HttpRequest.OnHttpResponse() {

								@Override
								public void httpResponse(
										CloudJsonObject result) {
									// On success the file is queued in CacheUtil, the cache upload
									// starts, the path is stored as the new avatar and the page
									// closes.
									if (result.getInt("id") == 200) {
										if (filename != null) {
											CacheUtil
													.addCacheFile(
															UserActivity.this,
															new FormFile(
																	filename));
											CacheUtil
													.startUploadCache(UserActivity.this);
										}

										Toast.makeText(UserActivity.this,
												"上传成功", 1500).show();
										
										userpwd.getString("userImage", "");
										
										userpwd.edit()
												.putString("userImage", filename).commit();
										
										UserActivity.this.close();
										
									} else {
										Toast.makeText(UserActivity.this,
												"上传失败", 1500).show();
									}
									// Progress is hidden through the page's handler whether the
									// form succeeded or failed.
									handler.post(new Runnable() {

										@Override
										public void run() {
											hideProgress();
										}

									});
								}

							});
				} else {
					// When AddFile does not return 200, progress is hidden and no message is
					// shown.
					handler.post(new Runnable() {

						@Override
						public void run() {
							hideProgress();
						}

					});
				}

			};
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && data.getData() != null) {
			Uri uri = data.getData();
			// The URI is turned into a path. Only an existing, non-empty file is compressed with
			// SystemUtil.comp, whose returned path replaces localPath.
			final String filename = FileUtil.getPath(this, uri);
			final File file = new File(filename);
			if (file.exists() && file.length() > 0) {
				showProgress();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Bitmap image = BitmapFactory.decodeFile(filename);
						String pathUrl = SystemUtil.comp(image);
						if (!TextUtils.isEmpty(pathUrl)) {
							localPath = pathUrl;
							mhandler.sendEmptyMessage(1);
						} else {
							localPath=null;
							mhandler.sendEmptyMessage(-1);
						}
					}
				}).start();

			}
		} else if (!TextUtils.isEmpty(localPath)) {
			// This is the camera case: no URI came back, so the file written to localPath is
			// compressed instead.
			File file = new File(localPath);
			if (file.exists() && file.length() > 0) {
				showProgress();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Bitmap image = BitmapFactory.decodeFile(localPath);
						String pathUrl = SystemUtil.comp(image);
						if (!TextUtils.isEmpty(pathUrl)) {
							localPath = pathUrl;
							mhandler.sendEmptyMessage(1);
						} else {
							localPath=null;
							mhandler.sendEmptyMessage(-1);
						}
					}
				}).start();

			}
		}
	}
}
