/*
 * Shows an account settings screen with the user's avatar, two login and cache checkboxes, an
 * attendance summary read from the "userpwd" SharedPreferences, and one status row per device
 * permission. onCreate runs its setup steps in a fixed order, and initView must come first because
 * every later step uses the views it looks up. Changing the avatar runs a chain of steps: the
 * picker choice, then a permission request with code 21, then the camera or gallery activity.
 * onActivityResult then compresses the image on a worker thread and sends a message to mhandler,
 * which calls setImage and then upload; upload sends the file and submits a user "Modify" form.
 * localPath carries the image path across these steps, and myRequestCode tells the permission
 * callback whether the camera or the gallery was chosen.
 */
package cloud.melvono.page.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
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
import android.widget.Toast;

import cloud.melvono.action.AppAction;
import cloud.melvono.action.FileAction;
import cloud.melvono.api.file.FormFile;
import cloud.melvono.api.net.HttpRequest;
import cloud.melvono.api.util.CacheUtil;
import cloud.melvono.entity.CloudJsonArray;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.entity.util.AskPermissionUtil;
import cloud.melvono.page.R;
import cloud.melvono.page.util.PermissionCheckUtil;
import cloud.melvono.util.ConvertUtil;
import cloud.melvono.util.FileUtil;
import cloud.melvono.util.SystemUtil;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.page.DialogActivity;
import cloud.melvono.xui.util.ImageUtil;
import cloud.melvono.xui.util.UploadUtil;
import cloud.melvono.xui.view.dialog.ImageViewActivity;
import cloud.melvono.xui.widget.list.BaseListItem;
import cloud.melvono.xui.widget.picker.BasePicker;
import cloud.melvono.xui.widget.picker.SelectPicker;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserActivity extends BasePage implements LocationListener {

  private ImageView userImage;
  private CheckBox chk_auto_login, chk_cache_file;
  private SharedPreferences userpwd;
  /**
   * Created in initData. The compression threads in onActivityResult send their result here, so
   * the avatar update runs in handleMessage rather than on the worker thread.
   */
  private static Handler mhandler;
  private TextView txt_username, labAttendance;

  /**
   * The order of these calls matters: views are looked up first, listeners that use userpwd are
   * attached before initData assigns it but only fire later on a click, and the permission rows
   * need their TextViews already found.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    initView();

    initEvent();

    initData();

    initPernissionState();

    settingOnclick();

  }

  private RelativeLayout user_icon_layout;

  private void initView() {
    // The page layout is inflated and added to the base page's custom container; the findViewById
    // lookups below depend on it being attached first.
    View userView = View.inflate(getApplicationContext(), R.layout.activity_user, null);
    LinearLayout viewCustom = getCustomView();
    viewCustom.addView(userView);

    user_icon_layout = (RelativeLayout) findViewById(R.id.user_icon_layout);

    userImage = (ImageView) findViewById(R.id.user_icon_select);
    chk_auto_login = (CheckBox) findViewById(R.id.chk_auto_login);
    chk_cache_file = (CheckBox) findViewById(R.id.chk_cache_file);

    txt_username = (TextView) findViewById(R.id.txt_username);
    labAttendance = (TextView) findViewById(R.id.lab_attendance);

    tv_location_state = (TextView) findViewById(R.id.tv_location_state);
    tv_location_setting = (TextView) findViewById(R.id.tv_location_setting);

    tv_takephoto_state = (TextView) findViewById(R.id.tv_takephoto_state);
    tv_takephoto_setting = (TextView) findViewById(R.id.tv_takephoto_setting);

    tv_network_state = (TextView) findViewById(R.id.tv_network_state);
    tv_network_setting = (TextView) findViewById(R.id.tv_network_setting);

    tv_microphone_state = (TextView) findViewById(R.id.tv_microphone_state);
    tv_microphone_setting = (TextView) findViewById(R.id.tv_microphone_setting);

    tv_read_write_file_state = (TextView) findViewById(R.id.tv_read_write_file_state);
    tv_read_write_file_setting = (TextView) findViewById(R.id.tv_read_write_file_setting);

    tv_storagespace_state = (TextView) findViewById(R.id.tv_storagespace_state);
    tv_storagespace_setting = (TextView) findViewById(R.id.tv_storagespace_setting);

    tv_notice_state = (TextView) findViewById(R.id.tv_notice_state);
    tv_notice_setting = (TextView) findViewById(R.id.tv_notice_setting);

  }

  /**
   * Every settings link opens the general system Settings screen, not the page for its own
   * permission. The storage row is left out because its setting text shows the free space instead
   * of a link.
   */
  private void settingOnclick() {
    TextView[] tv_setting = {
        tv_location_setting, tv_takephoto_setting, tv_network_setting, tv_microphone_setting,
        tv_read_write_file_setting, tv_notice_setting
    };
    for (TextView textView : tv_setting) {
      textView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
        }
      });
    }
  }

  /**
   * The storage row is a special case: its setting text shows the free internal memory size and is
   * disabled. Every other row hides its settings link with INVISIBLE, so the layout keeps its
   * space.
   */
  private void setPermissionIsOpen(TextView tv_state, TextView tv_setting) {
    if (tv_state.getId() ==R.id.tv_storagespace_state){
      tv_state.setText("[\u5145\u8db3]");
      tv_state.setTextColor(Color.GREEN);
      tv_setting.setText(FileUtil.formatFileSize(FileUtil.getAvailableInternalMemorySize(), false));
      tv_setting.setEnabled(false);
    }else {
      tv_state.setText("[\u5f00\u542f]");
      tv_state.setTextColor(Color.GREEN);
      tv_setting.setVisibility(View.INVISIBLE);
    }

  }

  /**
   * The storage row again shows the free space, here in red. Other rows leave their settings link
   * visible so the user can open Settings. The state text turns red in both branches because the
   * colour is set after the if.
   */
  private void setPermissionIsClose(TextView tv_state, TextView tv_setting) {
    if (tv_state.getId() ==R.id.tv_storagespace_state){
      tv_state.setText("[\u544a\u6025]");
      tv_setting.setText(FileUtil.formatFileSize(FileUtil.getAvailableInternalMemorySize(), false));
      tv_setting.setEnabled(false);
      tv_setting.setTextColor(Color.RED);
    }else {
      tv_state.setText("[\u5173\u95ed]");
    }
    tv_state.setTextColor(Color.RED);

  }

  private TextView tv_notice_state, tv_notice_setting;
  private TextView tv_storagespace_state, tv_storagespace_setting;
  private TextView tv_read_write_file_state, tv_read_write_file_setting;
  private TextView tv_microphone_state, tv_microphone_setting;
  private TextView tv_network_state, tv_network_setting;
  private TextView tv_takephoto_state, tv_takephoto_setting;
  private TextView tv_location_state, tv_location_setting;

  /**
   * The permission callback is built first, because AskPermissionUtil takes it at construction.
   * Only location is actively requested when the screen opens; every other permission is only
   * checked and shown.
   */
  private void initPernissionState() {
    SystemUtil.myLog("UserActivity");
    // Request code 1 comes from the location request below, and 21 from setUserIcon. For 21,
    // myRequestCode chooses what to launch: 1 opens the camera, 2 opens the gallery. A denial of
    // either code opens the dialog page instead.
    result = new AskPermissionUtil.PermissionCheck() {
      @Override
      public void setComplete(boolean isGrant, int requestCode) {
        SystemUtil.myLog("\u56de\u8c03UserActivity");
        if (isGrant) {
          if (requestCode == 1) {
            setPermissionIsOpen(tv_location_state, tv_location_setting);
          } else if (requestCode == 21) {
            setPermissionIsOpen(tv_read_write_file_state, tv_read_write_file_setting);
            if (myRequestCode == 1) {
              setPermissionIsOpen(tv_takephoto_state, tv_takephoto_setting);
              // The path is built as BaseDir plus "temp/", a MMddHHmmss timestamp, the
              // RandomNumber(6) suffix and ".jpg". The camera writes the full-size photo here.
              // With EXTRA_OUTPUT set, the result Intent usually carries no Uri, so
              // onActivityResult reads the photo back through localPath.
              localPath = SystemUtil.BaseDir() + "temp/" + ConvertUtil.DataToString(new Date(), "MMddHHmmss") + SystemUtil.RandomNumber(6) + ".jpg";
              Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
              intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(localPath)));
              // onActivityResult does not check this request code. It tells camera from gallery
              // only by whether the result Intent carries a data Uri.
              startActivityForResult(intent, 1);
            } else if (myRequestCode == 2) {
              // A gallery pick returns a content Uri, which onActivityResult resolves to a file
              // path with FileUtil.getPath.
              Intent intent = new Intent(Intent.ACTION_PICK, null);
              intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
              startActivityForResult(intent, 2);
            }
          }
        } else {
          startActivity(new Intent(UserActivity.this, DialogActivity.class)
              .putExtra("title", "\u6743\u9650\u63d0\u9192")
              .putExtra("content", permission));
        }
      }
    };
    ask = new AskPermissionUtil(this, result);
    // Before Android M, permissions are granted at install time. The row therefore starts as
    // closed and turns open only when the GPS listener receives a callback.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      setPermissionIsClose(tv_location_state, tv_location_setting);

      try {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A minimum time and distance of 0 deliver every GPS update to onLocationChanged. The
        // listener stays registered until onDestroy removes it.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
      } catch (Exception ex) {
        ex.printStackTrace();
        setPermissionIsClose(tv_location_state, tv_location_setting);
      }

    } else {
      if (PermissionCheckUtil.isHasLocationPermission(UserActivity.this)) {
        setPermissionIsOpen(tv_location_state, tv_location_setting);
      } else {
        setPermissionIsClose(tv_location_state, tv_location_setting);
        // Only location triggers a request on this screen. The rows below show the current state
        // and ask for nothing.
        ask.requestSinglePermission(1);
      }

    }

    if (PermissionCheckUtil.isHasTakePhotoPermission(UserActivity.this)) {
      setPermissionIsOpen(tv_takephoto_state, tv_takephoto_setting);
    } else {
      setPermissionIsClose(tv_takephoto_state, tv_takephoto_setting);
    }
    if (PermissionCheckUtil.isHasNetworkPermission(UserActivity.this)) {
      setPermissionIsOpen(tv_network_state, tv_network_setting);
    } else {
      setPermissionIsClose(tv_network_state, tv_network_setting);
    }
    if (PermissionCheckUtil.isHasAudioRecordPermission(UserActivity.this)) {
      setPermissionIsOpen(tv_microphone_state, tv_microphone_setting);
    } else {
      setPermissionIsClose(tv_microphone_state, tv_microphone_setting);
    }
    if (PermissionCheckUtil.isHasFileRWPermission(UserActivity.this)) {
      setPermissionIsOpen(tv_read_write_file_state, tv_read_write_file_setting);
    } else {
      setPermissionIsClose(tv_read_write_file_state, tv_read_write_file_setting);
    }
    // This check takes no Context, unlike the others.
    if (PermissionCheckUtil.isHasStoreSpacePermission()) {
      setPermissionIsOpen(tv_storagespace_state, tv_storagespace_setting);
    } else {
      setPermissionIsClose(tv_storagespace_state, tv_storagespace_setting);
    }
    if (PermissionCheckUtil.isHasNoticePermission(UserActivity.this)) {
      setPermissionIsOpen(tv_notice_state, tv_notice_setting);
    } else {
      setPermissionIsClose(tv_notice_state, tv_notice_setting);
    }
  }

  /**
   * Any fix shows that location access works, so the row is marked open.
   */
  @Override
  public void onLocationChanged(Location location) {
    setPermissionIsOpen(tv_location_state, tv_location_setting);
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {

  }

  @Override
  public void onProviderEnabled(String provider) {

  }

  /**
   * This callback also marks the row open, because it arrives only for a listener that registered
   * successfully.
   */
  @Override
  public void onProviderDisabled(String provider) {
    setPermissionIsOpen(tv_location_state, tv_location_setting);
  }

  /**
   * locationManager is set only in the pre-M branch of initPernissionState, so on newer devices it
   * stays null and there is nothing to remove.
   */
  @Override
  protected void onDestroy() {
    if (locationManager != null) {
      locationManager.removeUpdates(this);
    }
    super.onDestroy();
  }

  private LocationManager locationManager;
  /**
   * Stays -1 until the user picks an avatar source in setUserIcon. 1 means camera, 2 means
   * gallery.
   */
  private int myRequestCode = -1;
  /**
   * First holds the camera output path, then is replaced by the compressed image path after
   * processing, or set to null if compression failed.
   */
  private String localPath;

  private void initEvent() {
    getTitleBar().getLeftButton().setOnClickListener(new View.OnClickListener() {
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
    // A click always writes true to "cache_file_my", whatever the checked state. The "cache_file"
    // key itself is written only by Save.
    chk_cache_file.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        userpwd.edit().putBoolean("cache_file_my", true).commit();
      }
    });
  }

  /**
   * The item ids "1" and "2" come back as the picker's value and are passed to setUserIcon, which
   * matches them as text.
   */
  private void selectUserIcon() {
    SelectPicker picker = new SelectPicker(this, "");
    List<BaseListItem> items = new ArrayList<>();

    BaseListItem item = new BaseListItem();
    item.setId("1");
    item.setTitle("\u62cd\u7167");
    items.add(item);

    BaseListItem i = new BaseListItem();
    i.setId("2");
    i.setTitle("\u9009\u62e9\u672c\u5730\u56fe\u7247");
    items.add(i);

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

  /**
   * myRequestCode is set before the request, because the code-21 callback branches on it. Both
   * choices share PERMISSION_NAME[4] and differ only in the first entry. Any other value does
   * nothing.
   */
  private void setUserIcon(String text) {
    if (TextUtils.equals("1", text)) {
      myRequestCode = 1;
      final String[] permissions2 = new String[]{
          AskPermissionUtil.PERMISSION_NAME[5],
          AskPermissionUtil.PERMISSION_NAME[4]
      };
      ask.requestMultiplePermission(permissions2, 21);
    } else if (TextUtils.equals("2", text)) {
      myRequestCode = 2;
      final String[] permissions1 = new String[]{
          AskPermissionUtil.PERMISSION_NAME[3],
          AskPermissionUtil.PERMISSION_NAME[4]
      };
      ask.requestMultiplePermission(permissions1, 21);
    }
  }

  /**
   * The handler is created before any image work can start. userpwd must be assigned here before
   * showAttendance and before any checkbox click writes to it.
   */
  private void initData() {
    // message 1: compressed image ready in localPath; anything else: processing failed
    mhandler = new Handler() {
      public void handleMessage(Message msg) {
        hideProgress();

        switch (msg.what) {
          case 1:
            setImage(localPath, true);
            break;
          default:
            super.handleMessage(msg);
            Toast.makeText(UserActivity.this.getApplicationContext(), "\u56fe\u7247\u5904\u7406\u5931\u8d25",
                    Toast.LENGTH_SHORT).show();
            break;
        }

      }
    };

    userpwd = getSharedPreferences("userpwd", MODE_PRIVATE);

    // An empty stored path makes setImage do nothing, so the layout's default icon stays. isUpload
    // is false, so a stored avatar is only shown and never uploaded again.
    String path = userpwd.getString("userImage", "");
    setImage(path, false);

    setTitle("\u8d26\u53f7\u8bbe\u7f6e");
    // With username "u1" and subname "s1" this shows "u1@s1"; if both keys are missing it shows
    // just "@".
    txt_username.setText(userpwd.getString("username", "") + "@" + userpwd.getString("subname", ""));
    chk_auto_login.setChecked(userpwd.getBoolean("auto_login", false));
    chk_cache_file.setChecked(userpwd.getBoolean("cache_file", false));

    showAttendance();
  }

  /**
   * Nothing is shown unless "userjson" is stored. The label set from key_name is replaced by the
   * assembled text at the end whenever the JSON is present.
   */
  private void showAttendance() {
    String user_json = userpwd.getString("userjson", null);
    if (user_json != null) {
      CloudJsonObject userjson = CloudJsonObject.Parse(user_json);
      labAttendance.setText("\u8003\u52e4\u65b9\u5f0f\uff1a" + userjson.getString("key_name"));

      String begin_time = userjson.getString("attendance_begin_time");
      String end_time = userjson.getString("attendance_end_time");
      String txt = "";

      // Types 1 to 5 each add one line. Any other value, including the default 0, adds none.
      int attendance_type = userpwd.getInt("attendance_type", 0);
      switch (attendance_type) {
        case 1:
          txt += "\u8003\u52e4\u65b9\u5f0f\uff1a\u7b7e\u5230\u8003\u52e4\n";
          break;
        case 2:
          txt += "\u8003\u52e4\u65b9\u5f0f\uff1a\u8f68\u8ff9\u8ddf\u8e2a\n";
          break;
        case 3:
          txt += "\u8003\u52e4\u65b9\u5f0f\uff1a\u62cd\u7167\u7b7e\u5230\n";
          break;
        case 4:
          txt += "\u8003\u52e4\u65b9\u5f0f\uff1a\u8003\u52e4\u673a\u7b7e\u5230\n";
          break;
        case 5:
          txt += "\u8003\u52e4\u65b9\u5f0f\uff1a\u62cd\u7167+\u8f68\u8ff9\n";
          break;
      }

      String period = userpwd.getString("attendance_period", null);
      CloudJsonArray attendance_period = CloudJsonArray.Parse(period);
      if (attendance_period != null) {
        // Collects the union of the valid_week lists in order of first appearance. For example,
        // periods giving [2,3] and [3,4] yield [2,3,4].
        List<Integer> weekList = new ArrayList<>();

        for (int i = 0; i < attendance_period.length(); i++) {
          CloudJsonObject item = attendance_period.getJSONObject(i);
          List<Integer> temp = ConvertUtil.StringToIntegerList(item.getString("valid_week"));
          for (Integer week : temp) {
            if (!weekList.contains(week)) {
              weekList.add(week);
            }
          }
        }

        // week numbers start at 1 = Sunday
        String week_value = "";
        // Values outside 1 to 7 add nothing. Each day name ends with a space, so the joined string
        // keeps a trailing space.
        for (Integer week : weekList) {
          switch (week) {
            case 1:
              week_value += "\u5468\u65e5 ";
              break;
            case 2:
              week_value += "\u5468\u4e00 ";
              break;
            case 3:
              week_value += "\u5468\u4e8c ";
              break;
            case 4:
              week_value += "\u5468\u4e09 ";
              break;
            case 5:
              week_value += "\u5468\u56db ";
              break;
            case 6:
              week_value += "\u5468\u4e94 ";
              break;
            case 7:
              week_value += "\u5468\u516d ";
              break;

          }
        }

        txt += "\u8003\u52e4\u65e5\u5386\uff1a" + week_value + "\n";

      }

      txt += "\u8003\u52e4\u65f6\u6bb5\uff1a" + begin_time + "-" + end_time;

      // Only 2 or 5 adds the reporting-period line, with the number put in as is. Any other value,
      // including the default 10, adds nothing.
      int locationPeriod = userpwd.getInt("location_period", 10);
      if (locationPeriod == 2 || locationPeriod == 5) {
        txt += "\n\u4e0a\u62a5\u5468\u671f\uff1a" + locationPeriod + "\u5206\u949f";
      }

      labAttendance.setText(txt);
    }
  }

  /**
   * Each checkbox is committed in its own editor. This method is reached from the title bar button
   * and from onBackPressed, and it finishes the page in both cases.
   */
  private void Save() {
    userpwd.edit().putBoolean("auto_login", chk_auto_login.isChecked()).commit();
    userpwd.edit().putBoolean("cache_file", chk_cache_file.isChecked()).commit();
    Toast.makeText(UserActivity.this, "\u8bbe\u7f6e\u5df2\u4fdd\u5b58", Toast.LENGTH_SHORT).show();
    this.finish();
  }

  /**
   * A remote URL gets "&preview=true" appended, so a URL ending in "?id=7" becomes
   * "?id=7&preview=true". A local file is shown straight away and uploaded only when isUpload is
   * true. The viewer opened on a click gets the original path, not the preview URL.
   */
  private void setImage(final String path, boolean isUpload) {
    if (!TextUtils.isEmpty(path)) {
      if (path.contains("http://") || path.contains("https://")) {
        String preview_url = path + "&preview=true";


        Glide.with(UserActivity.this)
            .load(preview_url)
            .placeholder(R.drawable.icon_user)
            .error(R.drawable.icon_user)
            .into(userImage);
      } else {
        Glide.with(UserActivity.this)
            .load(new File(path))
            .placeholder(R.drawable.icon_user)
            .error(R.drawable.icon_user)
            .into(userImage);

        if (isUpload)
          upload(path);
      }
      userImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent = new Intent(UserActivity.this, ImageViewActivity.class);
          intent.putExtra("title", "\u67e5\u770b\u56fe\u7247");
          intent.putExtra("url", path);
          intent.putExtra("readonly", true);
          startActivity(intent);
        }
      });
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    Save();
  }

  /**
   * Runs on a worker thread because FileAction.AddFile returns its result directly. A result id of
   * 200 means success, and the returned key_name becomes the face_image sent in the "Modify" form.
   * The progress indicator is hidden through handler.post on both paths; an AddFile failure shows
   * no toast.
   */
  public void upload(final String filename) {
    showProgress();
    new Thread(new Runnable() {
      @Override
      public void run() {

        Map<String, String> params = new HashMap<>();

        File upload_file = new File(filename);
        CloudJsonObject upfile_result = FileAction.AddFile(UserActivity.this, "user", upload_file);

        if (upfile_result.getInt("id") == 200) {
          final String user_id = userpwd.getString("userid", "");
          final String face_image = upfile_result.getJSONObject("params").getString("key_name");

          params.put("id", user_id);
          params.put("face_image", face_image);

          AppAction.SubmitForm(UserActivity.this, "Modify", "user", params, new HttpRequest.OnHttpResponse() {
            @Override
            public void httpResponse(CloudJsonObject result) {
              if (result.getInt("id") == 200){
                if (filename != null) {
                  // Queues the local file in the cache under its server key name, then starts the
                  // cache uploader.
                  FormFile ff = new FormFile(filename);
                  ff.setKeyName(face_image);
                  CacheUtil.addCacheFile(UserActivity.this, ff);
                  UploadUtil.StartUploadCache(UserActivity.this);
                }

                Toast.makeText(UserActivity.this, "\u4e0a\u4f20\u6210\u529f", Toast.LENGTH_SHORT).show();
                // Stores the local file path rather than the server key, so the next initData
                // loads the avatar from disk without uploading it again.
                userpwd.edit().putString("userImage", filename).commit();
              }else{
                Toast.makeText(UserActivity.this, "\u4e0a\u4f20\u5931\u8d25", Toast.LENGTH_SHORT).show();
              }

              handler.post(new Runnable() {
                @Override
                public void run() {
                  hideProgress();
                }
              });
            }
          });
        } else {
          handler.post(new Runnable() {
            @Override
            public void run() {
              hideProgress();
            }
          });
        }
      }
    }).start();
  }

  /**
   * requestCode and resultCode are ignored. A result with a data Uri is treated as a gallery pick;
   * otherwise the camera file in localPath is used. A file that is missing or empty is skipped
   * without showing progress.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (data != null && data.getData() != null) {
      // Resolves the picked content Uri to a file path so it can be decoded below.
      final String filename = FileUtil.getPath(this, data.getData());

      File imgFile = new File(filename);
      if (imgFile.exists() && imgFile.length() > 0) {
        showProgress();
        new Thread(new Runnable() {
          @Override
          public void run() {
            // ImageUtil.comp returns the path of the compressed image, or an empty string if it
            // fails; that result decides which message is sent.
            Bitmap bitmap = BitmapFactory.decodeFile(filename);
            String smallImage = ImageUtil.comp(bitmap);
            if (!TextUtils.isEmpty(smallImage)) {
              // localPath is set before the message is sent, because handleMessage case 1 reads it
              // to show and upload the image.
              localPath = smallImage;
              mhandler.sendEmptyMessage(1);
            } else {
              localPath = null;
              mhandler.sendEmptyMessage(-1);
            }
          }
        }).start();
      }
    } else if (!TextUtils.isEmpty(localPath)) {
      File imgFile = new File(localPath);
      if (imgFile.exists() && imgFile.length() > 0) {
        showProgress();
        new Thread(new Runnable() {
          @Override
          public void run() {
            // This branch reads the camera output from localPath and then overwrites localPath
            // with the compressed copy's path.
            Bitmap bitmap = BitmapFactory.decodeFile(localPath);
            String smallImage = ImageUtil.comp(bitmap);
            if (!TextUtils.isEmpty(smallImage)) {
              localPath = smallImage;
              mhandler.sendEmptyMessage(1);
            } else {
              localPath = null;
              mhandler.sendEmptyMessage(-1);
            }
          }
        }).start();
      }
    }
  }

}
