package com.fenvevex.cloudapps.util;

import android.content.Context;
import android.content.Intent;

import cloud.melvono.page.user.LoginActivity;
import cloud.melvono.util.SystemUtil;

import com.fenvevex.cloudapps.page.dialog.BugReportActivity;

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
		
		// 记录异常后打开错误报告，其下为登录页，然后退出进程
		Intent loginIntent = new Intent(con_, LoginActivity.class);
		loginIntent.putExtra("exception", true);
		loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent bugReportIntent = new Intent(con_, BugReportActivity.class);
		bugReportIntent.putExtra("exception", err);
		// The report opens over the login page, which gets the exception flag so it can tell it
		// was opened after a crash; the process then ends with status 10.
		con_.startActivities(new Intent[]{loginIntent, bugReportIntent});
		System.exit(10);
	}
}
