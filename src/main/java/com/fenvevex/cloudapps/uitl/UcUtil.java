/*
 * Handles an incoming call: while the phone is ringing it reads the caller number from the intent,
 * looks it up through CloudUtil.CallPop, and when the reply's id is 200 starts FloatService with
 * the number and the title and subtitle from the reply's params. In any other call state nothing
 * happens.
 */
package com.fenvevex.cloudapps.uitl;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.fenvevex.cloudapps.service.FloatService;

/**
 * 呼叫管理工具类
 */
public class UcUtil {
	private static WindowManager wm;
    
	/**
	 * 接受电话
	 * @param context Context
	 * @param intent Intent
	 */
	public static void ReceiveCall(Context context,Intent intent) {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);    
		switch (tm.getCallState()) {   
		case TelephonyManager.CALL_STATE_RINGING:
			// The caller number is taken from the intent's "incoming_number" extra.
			String number = intent.getStringExtra("incoming_number");
			CloudJsonObject json=CloudUtil.CallPop(context,number);
			if(json.getInt("id")==200){
				CallPop(context, number,json.getJSONObject("params"));
			}
		    break;
		}
		
		
	}
	
	
	//来电浮窗处理
	private static void CallPop(Context context, String phone,CloudJsonObject contact) {
		// The "callin" action and the phone, title and subtitle extras are what FloatService
		// receives for the floating window.
		Intent intent=new Intent(context, FloatService.class);
		intent.putExtra("action", "callin");
		intent.putExtra("phone", phone);
		intent.putExtra("title", contact.getString("title"));
		intent.putExtra("subtitle", contact.getString("subtitle"));
		context.startService(intent);
	}


}
