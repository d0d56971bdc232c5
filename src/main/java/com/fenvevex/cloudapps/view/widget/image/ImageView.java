/*
 * An android ImageView that keeps the resource id, image URL, title and link it was given. A URL
 * starts a load through FileAction.loadImage, and a link makes taps open WebPage with "url" and
 * "title" extras.
 */
package com.fenvevex.cloudapps.view.widget.image;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fenvevex.cloudapps.action.action.FileAction;
import com.fenvevex.cloudapps.view.layout.page.WebPage;

public class ImageView extends android.widget.ImageView {

	private Context context;
	private int rid;
	private String url;
	private String title;
	private String href;

	public ImageView(Context context) {
		super(context);
		this.context = context;
	}

	public void setRid(int resId) {
		rid = resId;
		setImageResource(resId);
	}

	/**
	 * A null url is stored but loads nothing, so any image already shown stays.
	 */
	public void setUrl(String url) {
		this.url = url;
		if (url != null) {
			FileAction.loadImage(context, this, url, 0);
		}
	}

	public String getUrl() {
		return url;
	}

	public void setHref(String title, String href) {
		this.title = title;
		this.href = href;
		if (href != null) {
			// The listener reads href and title at tap time, so a later setHref changes the
			// target; a null href adds no listener and leaves an earlier one in place.
			this.setOnClickListener(new OnClickListener() {
				@Override
		        public void onClick(View view) {
		    		Intent intent = new Intent(ImageView.this.context, WebPage.class);
		    		intent.putExtra("url", ImageView.this.href);
		    		intent.putExtra("title", ImageView.this.title);
		    		context.startActivity(intent);
		        }
			});
		}
	}

	public String getHref() {
		return href;
	}

	public String getTitle() {
		return title;
	}

}
