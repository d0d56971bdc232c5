/*
 * Builds an ACTION_CALL intent for "tel:" followed by the given number; the caller must start it.
 */
package com.fenvevex.cloudapps.util;

import android.content.Intent;
import android.net.Uri;

public class CallPhone {
	public static Intent call(String num){
		Intent myCallIntent=new Intent();
		myCallIntent.setAction(Intent.ACTION_CALL);
		String callnum="tel:"+num;
		myCallIntent.setData(Uri.parse(callnum));
		return myCallIntent;
	}
}
