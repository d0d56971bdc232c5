/*
 * Shows one image full-screen and lets the caller learn that the user wants a local image deleted.
 * onCreate must run initView, initEvent and initData in that order, because initEvent uses the
 * button that initView creates and initData uses the preview that initView looks up. initData
 * reads the intent extras. It then loads an http or https address through Glide, or shows any
 * other value as a local URI. The delete button is added to the bottom bar only for a local image
 * that is not marked read-only. Confirming the delete returns a result to the opener and closes
 * the page.
 */
package cloud.melvono.xui.view.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.xui.R;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.widget.button.BottomButton;

import com.bumptech.glide.Glide;

public class ImageViewActivity extends BasePage {

	ImageView preview;

	String url;

	String field_name;

	BottomButton btnDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化视图
		this.initView();
		// 初始化事件监听
		this.initEvent();
		// 初始化数据
		this.initData();
	}

	/**
	 * 初始化视图
	 * 
	 */
	private void initView() {
		View imageView = View.inflate(getApplicationContext(),
				R.layout.page_image, null);
		LinearLayout viewCustom = getCustomView();
		viewCustom.addView(imageView);

		preview = (ImageView) this.findViewById(R.id.img_preview);
		// The button is created here for every image, but initData attaches it to the bottom bar
		// only in the local, editable case.
		btnDelete = new BottomButton(this, "删除");

	}

	/**
	 * 初始化事件监听
	 * 
	 */
	private void initEvent() {
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ImageViewActivity.this)
						.setTitle("删除提醒")
						.setMessage("确认删除图片")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The delete request is packed into a query-only URI that
										// carries field_name and url as they are, and url is also
										// put in the "url" extra.
										Uri data = Uri.parse(String.format(
												"?image_event=delete&field=%s&url=%s",
												field_name, url));
										Intent result = new Intent(null, data);
										result.putExtra("url", url);
										// RESULT_OK with this Intent is what tells the opener to
										// delete; choosing the negative button leaves the result
										// unset and the page open.
										setResult(RESULT_OK, result);
										finish();
									}
								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			}
		});
	}

	/**
	 * 初始化数据
	 * 
	 */
	private void initData() {
		app = (BaseApplication) getApplicationContext();
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();

		// Session cookies are cleared every time this page opens, before any image is loaded.
		cookieManager.removeSessionCookie();
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			this.setTitle(title);
		}
		url = getIntent().getStringExtra("url");
		// The "url" extra is required here, since startsWith is called on it directly.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			// 网络图片
			Glide.with(this).load(url).into(preview);
		} else {
			// 本地图片
			boolean readonly = getIntent().getBooleanExtra("readonly", false);
			// The flag defaults to false, so a local image gets the delete button unless the
			// caller passes readonly=true.
			if (!readonly) {
				this.getBottomBar().addButton(btnDelete);
			}
			preview.setImageURI(Uri.parse(url));
		}

	}

}
