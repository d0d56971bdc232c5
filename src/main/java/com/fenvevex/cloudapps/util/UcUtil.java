/*
 * Handles a phone-state broadcast. While the phone is ringing, it asks the server about the
 * incoming number through CloudUtil.CallPop. On a response id of 200 it passes the number and the
 * returned params to CallPop. Other call states are ignored.
 */
package com.fenvevex.cloudapps.util;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.fenvevex.cloudapps.action.util.CloudUtil;

public class UcUtil {

	private static WindowManager wm;
	
	public static void ReceiveCall(Context context, Intent intent){

        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        switch (tm.getCallState()) {
        case TelephonyManager.CALL_STATE_RINGING:
        	
        	// Read from the broadcast's "incoming_number" extra; it is null when that extra is
        	// absent.
        	String number = intent.getStringExtra("incoming_number");
        	CloudJsonObject result = CloudUtil.CallPop(context, number);
        	if(result.getInt("id")==200){
        		CallPop(context, number, result.getJSONObject("params"));
        	}
        	break;
        default:
            break;
        }
	
	}
	
	private static void CallPop(Context context, String phone, CloudJsonObject contact){
	}
}
