package com.fenvevex.cloudapps.util;

import android.content.Context;
import android.content.Intent;

import com.fenvevex.cloudapps.page.user.LoginFirmActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private Context con_ = null; 
	
	public UncaughtExceptionHandler(Context con){
		con_ = con;
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter stack = new StringWriter();
		ex.printStackTrace(new PrintWriter(stack));
		String err = stack.toString();
		// The stack trace is logged before the restart so it is kept after the process exits.
		SystemUtil.PrintLog(1, err); 
		
		// 记录异常后跳转至登录页并退出进程
		Intent bugReportIntent = new Intent(con_, LoginFirmActivity.class);
		bugReportIntent.putExtra("exception", true);
		// The login page gets the exception flag so it can tell it was opened after a crash; the
		// process then ends with status 10.
		con_.startActivity(bugReportIntent);
		System.exit(10);
	}
}
