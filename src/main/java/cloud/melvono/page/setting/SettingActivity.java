/*
 * Settings menu screen. onCreate inflates the menu into the base page's container and adds a
 * logout button to the title bar. It then registers this activity as click listener for every row,
 * reads preferences, removes the suggestion and share rows, shows the count of cached files, and
 * prepares a permission callback for calling the hotline. onClick compares the clicked view
 * against the stored fields and either opens another page or runs a helper. onResume refreshes the
 * cache count and hides the progress indicator that the upload entry shows.
 */
package cloud.melvono.page.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cloud.melvono.action.util.LocaleUtil;
import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.api.file.FormFile;
import cloud.melvono.api.util.CacheUtil;
import cloud.melvono.entity.util.AskPermissionUtil;
import cloud.melvono.page.R;
import cloud.melvono.page.util.ExitApplication;
import cloud.melvono.util.SystemUtil;
import cloud.melvono.xui.page.AppListPage;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.page.DialogActivity;
import cloud.melvono.xui.page.WebPage;
import cloud.melvono.xui.util.CallPhone;
import cloud.melvono.xui.widget.button.TopButton;

import java.util.List;

public class SettingActivity extends BasePage implements View.OnClickListener {
	private TopButton mExit;//退出按钮
	private RelativeLayout mCallus;//拨打服务热线
	RelativeLayout mShare;//生成应用下载短信，分享给他人
	private RelativeLayout mUpdate;//版本更新
	RelativeLayout mUserSetting;//用户设置

	//系统设置菜单项
	LinearLayout item_container;
	RelativeLayout item_about_us;//关于我们
	RelativeLayout mUpload;//上传缓存文件
	RelativeLayout item_notice;//系统公告
	RelativeLayout item_password;//修改密码
	RelativeLayout item_suggestion;//意见建议

	TextView lab_cache_count;
	TextView lab_hotline;
	
	SharedPreferences userpwd;
	BaseApplication app;

	/**
	 * Refilled by showCacheFile on creation and on every resume. Only its size is used here.
	 */
	List<FormFile> attachList; //缓存文件列表

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// initEvent and initData need the views assigned by initView, so it must run first.
		initView();
        initEvent();
		initData();

    }

	private void initView() {
		View settingView = View.inflate(getApplicationContext(), R.layout.activity_setting, null);
		LinearLayout viewCustom = getCustomView();
		viewCustom.addView(settingView);

		mExit = new TopButton(this);
		mExit.setText("退出登录");
        getTitleBar().addButton(mExit);

        item_container = (LinearLayout) findViewById(R.id.item_container);
        item_about_us = (RelativeLayout) findViewById(R.id.item_about_us);
        item_about_us.setVisibility(View.GONE);
        mUpload = (RelativeLayout) findViewById(R.id.setting_upload);

        item_notice = (RelativeLayout) findViewById(R.id.item_notice);
        item_password = (RelativeLayout) findViewById(R.id.item_password);
        item_suggestion = (RelativeLayout) findViewById(R.id.item_suggestion);

        mUserSetting = (RelativeLayout) findViewById(R.id.item_user);
        mShare = (RelativeLayout) findViewById(R.id.item_share_sms);
        mUpdate = (RelativeLayout) findViewById(R.id.home_rl_update);//更新版本
		mCallus = (RelativeLayout) findViewById(R.id.item_callhotline);
		lab_cache_count = (TextView) findViewById(R.id.lab_cache_count);
		lab_hotline = (TextView) findViewById(R.id.lab_hotline);
    }

	private void initEvent() {
		mExit.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mUpdate.setOnClickListener(this);
        mUserSetting.setOnClickListener(this);
        mCallus.setOnClickListener(this);
        mUpload.setOnClickListener(this);

        item_about_us.setOnClickListener(this);
        item_notice.setOnClickListener(this);
        item_password.setOnClickListener(this);
        item_suggestion.setOnClickListener(this);

		mUserSetting.setOnClickListener(this);

    }
	private void initData() {
		app = (BaseApplication) getApplicationContext();
		userpwd = getSharedPreferences("userpwd", MODE_PRIVATE);
		// Kept final so the permission callback below can dial the same number shown in
		// lab_hotline.
		final String hotline=userpwd.getString("hotline", "4000123456");

        lab_hotline.setText(hotline);
		
		setTitle("系统设置");
        //去除意见反馈
        item_container.removeView(item_suggestion);
        //移除内容分享
        item_container.removeView(mShare);

        //隐藏拨打热线电话号码
		lab_hotline.setVisibility(View.INVISIBLE);

		showCacheFile();
		SystemUtil.myLog("SettingActivity");
		//电话权限申请结果回调
		result=new AskPermissionUtil.PermissionCheck() {
			@Override
			public void setComplete(boolean isGrant,int requestCode) {
				SystemUtil.myLog("回调SettingActivity");
				if(isGrant){
					try {
						Intent callphone = CallPhone.call(hotline);
						startActivity(callphone);
					}
					//捕获安全异常
					catch(SecurityException e){
						alertDialog("请开启电话拨打权限");
					}
				}else{

					startActivity(new Intent(SettingActivity.this, DialogActivity.class)
							.putExtra("title","权限提醒").putExtra("content",permission));

				}

			}
		};
		// Binds the callback above to the permission helper. callUs later triggers it with request
		// code 10.
		ask = new AskPermissionUtil(this,result);
    }

	@Override
	public void onClick(View v) {
		// Views are matched by reference and the first matching branch runs. mUserSetting is
		// handled by userSetting(), which opens UserActivity.
		if (v == mUpdate) {
			update();
		} else if (v == mShare) {

		} else if (v == mExit) {
			exitApp();
		} else if (v == mUserSetting) {//账号设置
			userSetting();
		} else if (v == mCallus) {//拨打服务电话
			callUs();
		} else if (v == mUpload) {
			UploadCacheFile();
		} else if (v == item_about_us) {//打开关于我们面板
			Intent intent = new Intent(this, WebPage.class);
			intent.putExtra("title", "关于我们");
			// Falls back to a fixed default address when no "website" preference is stored.
			String website = userpwd.getString("website", "http://www.company.example");
			intent.putExtra("url", website);
			startActivity(intent);
		} else if (v == item_notice) {
			Intent intent = new Intent(this, AppListPage.class);
			// The "cloud" extra tells AppListPage which list to show: "notice" here, "suggestion"
			// below.
			intent.putExtra("cloud", "notice");
			startActivity(intent);
		} else if (v == item_password) {
			Intent intent = new Intent(this, PasswordActivity.class);
			startActivity(intent);

		} else if (v == item_suggestion) {
			Intent intent = new Intent(this, AppListPage.class);
			intent.putExtra("cloud", "suggestion");
			startActivity(intent);

		} else if (v == mUserSetting) {
			Intent intent = new Intent(this, UserActivity.class);
			startActivity(intent);

		}
	}

	/**
	 * Only asks for confirmation and then for permission. The call itself is placed in the
	 * callback built in initData. "Cancel" has a null listener, so it just closes the dialog.
	 */
	private void callUs() {
		
	    final String hotline=userpwd.getString("hotline", "4000123456");
	    final Uri data = Uri.parse("tel:" + userpwd.getString("hotline", "075500000000"));
		new AlertDialog.Builder(this).setMessage(LocaleUtil.TransWord(this, "DIALOG_SETTING_HOTLINE", "拨打服务热线：" + hotline))
		.setPositiveButton(LocaleUtil.TransWord(this, "YES", "确定"), new DialogInterface.OnClickListener() {
 			@Override
			public void onClick(DialogInterface dialog, int which) {
 				ask.requestSinglePermission(10);
            }
        }).setNegativeButton(LocaleUtil.TransWord(this, "NO", "取消"), null).show();

	}

	private void userSetting() {
		Intent intent = new Intent(this, UserActivity.class);
		startActivity(intent);
	}
	/**
	 * After confirmation it first brings up the home screen in a new task, then closes the app
	 * through ExitApplication.
	 */
	private void exitApp() {
		new AlertDialog.Builder(this).setMessage(LocaleUtil.TransWord(this, "DIALOG_SETTING_EXIT", "你确定要退出系统吗") + "?")
		.setPositiveButton(LocaleUtil.TransWord(this, "YES", "确定"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				ExitApplication.getInstance().exit();
            }
        }).setNegativeButton(LocaleUtil.TransWord(this, "NO", "取消"), null).show();
	}

	private void update() {
		Intent intent = new Intent(this, UpdateActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the progress shown in UploadCacheFile once the user comes back from
		// UploadActivity, then recounts the cached files, since the upload may have changed them.
		hideProgress();
		showCacheFile();
	}
	/**
	 * 上传缓存文件
	 */
	public void UploadCacheFile(){
		showProgress();
		Intent intent = new Intent(this, UploadActivity.class);
		startActivity(intent);
	}

	/**
	 * 显示缓存文件
	 */
	public void showCacheFile() {
		// Passes an extra query condition that leaves out entries whose state is 4.
		attachList = CacheUtil.lstCacheFile(this, " and state!=4");
		lab_cache_count.setText(attachList.size() + "");
		// A zero count hides the badge, while INVISIBLE keeps its space in the row.
		if(attachList.size()==0) lab_cache_count.setVisibility(View.INVISIBLE);
	}

	/**
	 * Replaces the menu labels with translations looked up by key through LocaleUtil.
	 */
	public void InitLocale() {
		LocaleUtil.TransTextView(this, R.id.account_setting, "ACCOUNT_SETTING");
		LocaleUtil.TransTextView(this, R.id.version_update, "VERSION_UPDATE");
		LocaleUtil.TransTextView(this, R.id.hotline, "HOTLINE");
		LocaleUtil.TransTextView(this,R.id.lab_notice,"SYSTEM_NOTICE");
		LocaleUtil.TransTextView(this,R.id.lab_password,"MODIFY_PASSWORD");
		LocaleUtil.TransTextView(this,R.id.lab_about_us,"ABOUT_US");
		LocaleUtil.TransTextView(this,R.id.lab_cache_file,"CACHE_FILE");
		LocaleUtil.TransTextView(this,R.id.lab_suggestion,"SUGGESTION");
		LocaleUtil.TransTextView(this,R.id.lab_app_share,"APP_SHARE");
	}
}
