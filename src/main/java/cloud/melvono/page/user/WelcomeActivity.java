/*
 * Shows a swipeable intro of full-screen pictures with a row of indicator dots, then sends the
 * user on to login, auto-login or the main page. onCreate builds one ImageView page per picture id
 * supplied by the application; with no pictures it goes straight to StartLogin. Page swipes
 * through onPageSelected and dot taps through onClick both end in setCurDot, which keeps
 * currentIndex, the disabled dot and the trial button label in step. Every onResume either shows a
 * no-network dialog offering Wi-Fi settings or offline mode, or runs AutoLogin on a new thread.
 * AutoLogin only acts after the read_welcome flag has been written to the "userpwd" preferences by
 * StartLogin.
 */
package cloud.melvono.page.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import cloud.melvono.action.AppAction;
import cloud.melvono.action.util.LocaleUtil;
import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.page.R;
import cloud.melvono.page.util.VersionUtil;
import cloud.melvono.util.SystemUtil;
import cloud.melvono.xui.page.WebPage;
import cloud.melvono.xui.widget.cell.ViewPagerAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity implements OnClickListener, OnPageChangeListener
{
	/**
	 * Picture resource ids are read once, when the class is initialised, through the static
	 * BaseApplication.self, so that instance must exist before this class is first used; each id
	 * becomes one page and one dot.
	 */
	private static final int[] mPicData = BaseApplication.self.getWelcomePictures();

	private ViewPager mViewpage;
	private List<View> mViewpageData;
	private ViewPagerAdapter adapter;

	private RelativeLayout mViewToolbar;

	private Button btnTrial;

	private ImageView[] dots;
	/**
	 * Index of the dot currently shown disabled, which marks the page on screen; setCurDot
	 * compares against it and updates it.
	 */
	private int currentIndex;
	
	BaseApplication app;
	ProgressDialog pBar;
	String apkname;
	Integer temp;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		app = (BaseApplication) getApplicationContext();
		initView();
		initData();

	}

	/**
	 * Runs InitLocale on a freshly started background thread instead of the caller's thread.
	 */
	public void InitLocaleInThread()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				InitLocale();
			}
		}).start();
	}

	private void initView()
	{
		mViewToolbar = (RelativeLayout) findViewById(R.id.toolbar);
		mViewpage = (ViewPager) findViewById(R.id.viewpager);
	}

	private void initData()
	{
		mViewpageData = new ArrayList<>();
		LayoutParams mParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		for (int mPicDatum : mPicData)
		{

			ImageView iv = new ImageView(this);
			iv.setLayoutParams(mParams);
			// Each picture is decoded in full through readBitMap and stretched to fill the page
			// with FIT_XY.
			iv.setImageBitmap(readBitMap(this, mPicDatum));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			mViewpageData.add(iv);
		}

		adapter = new ViewPagerAdapter(mViewpageData);
		mViewpage.setAdapter(adapter);

		// With an empty picture list, no dots or listeners are set up and the activity leaves at
		// once for the login screen.
		if (mPicData.length > 0)
		{
			initDots();
			InitEvent();
		}
		else
		{
			StartLogin();
		}
	}

	private void InitEvent()
	{

		mViewpage.setOnPageChangeListener(this);

		Button btnLogin = (Button) findViewById(R.id.btn_login);

		btnTrial = (Button) findViewById(R.id.btn_trial);
		btnTrial.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the trial button leaves the intro from any page, whatever its current
				// label.
				StartLogin();
			}
		});

		Button btnRegister = (Button) findViewById(R.id.wecomebtn_register);

		btnLogin.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				StartLogin();
			}
		});
		btnRegister.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The register page opens in WebPage, which receives the title and a relative url
				// as intent extras.
				Intent intent = new Intent(WelcomeActivity.this, WebPage.class);
				intent.putExtra("title", "公司注册");
				intent.putExtra("url", "/adapter/app/home/register.jsp");
				startActivity(intent);
				
			}
		});
	}

	/**
	 * Called from a worker thread started in onResume. It does nothing until StartLogin has set
	 * read_welcome and the user has auto_login enabled; missing keys read as empty strings and
	 * false. In offline mode it opens the main page without calling login. Otherwise login must
	 * answer id 200 and CheckUpload must not have opened the update page, or the user is sent to
	 * the login screen.
	 */
	private void AutoLogin()
	{
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		SharedPreferences sp = this.getSharedPreferences("userpwd", Context.MODE_PRIVATE);
		String subname = sp.getString("subname", "");
		String uname = sp.getString("username", "");
		String upwd = sp.getString("password", "");

		boolean read_welcome = sp.getBoolean("read_welcome", false);
		if (read_welcome)
		{
			Boolean auto_login = sp.getBoolean("auto_login", false);
			if (auto_login)
			{
				if (app.getOffLine())
				{
					startMainPage();
				}else{
					CloudJsonObject ret = AppAction.login(this, subname, uname, upwd);
					// When CheckUpload starts UpdateActivity it returns true, so StartLogin also
					// runs and the login screen is started as well.
					if (ret.getInt("id") == 200 && !VersionUtil.CheckUpload(this))
					{
						BaseApplication app = (BaseApplication) getApplicationContext();
						app.setUser(ret);
						startMainPage();
					}
					else
					{
						StartLogin();
					}
				}				
			}
		}
	}

	/**
	 * The main activity class comes from the application; finishing here keeps Back from returning
	 * to the intro.
	 */
	private void startMainPage()
	{	
		Intent intent = new Intent(this, BaseApplication.self.getMainActivity());
		startActivity(intent);
		this.finish();
	}

	public void StartLogin()
	{
		SharedPreferences sp = this.getSharedPreferences("userpwd", Context.MODE_PRIVATE);
		// commit writes synchronously, so the flag is stored before the login screen starts and
		// the next AutoLogin can proceed.
		sp.edit().putBoolean("read_welcome", true).commit();

		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		this.finish();
	}

	private void initDots()
	{
		// The dots are existing children of this layout, so its first mPicData.length children
		// must be ImageViews; fewer children give null entries here.
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

		dots = new ImageView[mPicData.length];

		for (int i = 0; i < mPicData.length; i++)
		{
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);

			dots[i].setOnClickListener(this);

			// The tag carries the dot's page index, which onClick reads back as an Integer.
			dots[i].setTag(i);
		}

		currentIndex = 0;
		// The disabled dot marks the current page, and the enabled ones remain tappable.
		dots[currentIndex].setEnabled(false);

	}

	private void setCurView(int position)
	{
		// Out-of-range positions are ignored and do not move the pager.
		if (position < 0 || position >= mPicData.length)
		{
			return;
		}

		mViewpage.setCurrentItem(position);

	}

	private void setCurDot(int positon)
	{
		// Returns early for out-of-range indexes and for the page already marked, so selecting the
		// same page twice changes nothing.
		if (positon < 0 || positon > mPicData.length - 1 || currentIndex == positon)
		{
			return;
		}

		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = positon;

		// Example with 3 pictures: position 2 is the last page, so the toolbar is shown and the
		// button gets the immediate-login label, while positions 0 and 1 get the skip label. The
		// toolbar is never hidden again in this method.
		if (positon + 1 == dots.length)
		{
			mViewToolbar.setVisibility(View.VISIBLE);
			btnTrial.setText("马上登录");
		}
		else
		{
			btnTrial.setText("跳过");
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{

	}

	@Override
	public void onPageSelected(int arg0)
	{

		// Swipes reach the same dot update path as dot taps.
		setCurDot(arg0);
	}

	@Override
	public void onClick(View v)
	{
		// Only the dots register this activity as their click listener, so the tag is always the
		// Integer set in initDots.
		int position = (Integer) v.getTag();
		setCurView(position);
		// If the pager also reports the selection through onPageSelected, the second setCurDot
		// call sees the same index and returns.
		setCurDot(position);
	}

	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Temporary files are cleared on every resume, including a return from the Wi-Fi settings
		// screen.
		SystemUtil.ClearTempFile(false);
		
		if (!SystemUtil.IsHaveInternet(this))
		{
			new AlertDialog.Builder(this)
					.setTitle(LocaleUtil.TransWord(this,"NETWORK_NOTICE","连网提醒"))
					.setMessage(LocaleUtil.TransWord(this,"NETWORK_CONNECT","无法连接网络"))
					.setPositiveButton(LocaleUtil.TransWord(this,"SETTING_NOW","设置网络"),
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
							// After returning from settings, onResume runs again and checks the
							// network once more.
							startActivityForResult(intent, 0);
						}
					}).setNegativeButton(LocaleUtil.TransWord(this,"OFFLINE_MODE","离线模式"), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// The offline flag is what makes AutoLogin skip the login call on later
					// resumes.
					app.setOffLine(true);
					startMainPage();
				}
			}).show();
		}
		else
		{
			// AutoLogin runs on a new thread on each resume, so its login request does not run
			// inside this callback.
			new Thread()
			{
				public void run()
				{
					AutoLogin();
				}
			}.start();
		}
	}

	
	/**
	 * Replaces the button and label texts with translations looked up by key for this activity's
	 * views.
	 */
	public void InitLocale()
	{
		LocaleUtil.TransButton(this, R.id.btn_login, "LOGIN");
		LocaleUtil.TransButton(this, R.id.wecomebtn_register, "REGISTER");
		LocaleUtil.TransTextView(this, R.id.btn_trial, "EXPERIENCE");
	}
	
	/**
	 * Decodes a raw resource at RGB_565, two bytes per pixel instead of four, with the purgeable
	 * and input-shareable options set. BitmapFactory returns null if the stream cannot be decoded.
	 */
	public static Bitmap readBitMap(Context context, int resId)
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}
}
