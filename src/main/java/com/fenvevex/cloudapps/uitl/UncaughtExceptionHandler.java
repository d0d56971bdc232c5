/*
 * Handles throwables no thread caught: it renders the full stack trace to text and logs it through
 * SystemUtil.PrintLog. When the stored context's class name is exactly SignInMapActivity, it only
 * prints a console message. With any other context it opens BugReportActivity with the trace and
 * then ends the process with exit status 10.
 */
package com.fenvevex.cloudapps.uitl;

import android.content.Context;
import android.content.Intent;

import com.fenvevex.cloudapps.activity.BugReportActivity;
import com.fenvevex.cloudapps.activity.SignInMapActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * 未捕获的异常处理类
 */
public class UncaughtExceptionHandler implements
		Thread.UncaughtExceptionHandler {
	/**
	 * The context given at construction both picks the path and launches the report screen.
	 */
	private Context con_;

	public UncaughtExceptionHandler(Context con) {
		con_ = con;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The trace is built once as a string and used both for the log and for the report extra.
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		ex.printStackTrace(printWriter);

		// 将异常信息写入日志
		SystemUtil.PrintLog(1,result.toString());

		// BugReportActivity是自定义的Acitivty类,对于错误信息对于开发者来说才有用
				
		// 此代码是报错活动是高德地图，产生的错误。
				if(con_.getClass().getName().equals(SignInMapActivity.class.getName())){
					System.out.println("\u9ad8\u5fb7\u5730\u56fe\u62a5\u9519\u5ffd\u7565\u6389");
				}else{
					// The class-name match is exact, so a subclass of SignInMapActivity also takes
					// this path, and the process exits right after the report activity is
					// requested.
					Intent bugReportIntent = new Intent(con_, BugReportActivity.class);
					bugReportIntent.putExtra("exception", result.toString());
					con_.startActivity(bugReportIntent);
					System.exit(10);
				}		
	}
}
