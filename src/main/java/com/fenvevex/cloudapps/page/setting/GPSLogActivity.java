/*
 * Shows a filtered view of today's GPS log file. initData builds the file path, shows progress and
 * reads the file on a background thread through readTxtFile. It posts the result back through the
 * inherited handler, where the text view is updated and progress hidden. Only lines reporting
 * failures reach the screen.
 */
package com.fenvevex.cloudapps.page.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cloud.melvono.util.ConvertUtil;
import cloud.melvono.util.SystemUtil;
import cloud.melvono.xui.page.BasePage;

import com.fenvevex.cloudapps.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Date;

public class GPSLogActivity extends BasePage {
	
	private TextView gps_txt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}
	private void initView() {
		View GPSLogView = View.inflate(getApplicationContext(), R.layout.gpslog, null);
		getCustomView().addView(GPSLogView);
		gps_txt = (TextView)GPSLogView.findViewById(R.id.gps_txt);
	}
	private void initData() {

		// The path is the base directory, then "temp/", then today's date formatted as yyyyMMdd,
		// then "GPSLog.txt".
		final String filename = SystemUtil.BaseDir() + "temp/" + ConvertUtil.DataToString(new Date(), "yyyyMMdd") + "GPSLog.txt";
		showProgress();
		new Thread(new Runnable(){
			public void run(){
				final String log =readTxtFile(filename);
				// The view is touched only inside this posted runnable, not on the reading thread.
				handler.post(new Runnable(){
					public void run(){
						// A null (read error) or empty (no file or no matching lines) result
						// leaves the text view as it was, while the progress indicator is hidden
						// in every case.
						if(!TextUtils.isEmpty(log)){
							gps_txt.setText(log);
						}
						hideProgress();
					}
				});
			}
		}).start();
	}
	/**
	 * Returns "" when the file is missing, null on any exception, and otherwise one output line
	 * per matched condition. The three checks are independent, so a line containing both
	 * "gps=null" and "address=null" produces two entries.
	 */
	public String readTxtFile(String filePath){
		String lineTxt="";
		try {
			File file = new File(filePath);
			if(file.exists()&&file.isFile()){
				InputStreamReader read = new InputStreamReader(new FileInputStream(file));
				BufferedReader bufferedReader = new BufferedReader(read);
				String line;
				while((line = bufferedReader.readLine()) != null){
					if(line.contains("gps=null")){
						// Keeps the text before the first "Func" and appends a fixed failure
						// message plus CRLF.
						lineTxt += line.substring(0, line.indexOf("Func"))+"经纬度解析失败\r\n";
					}
					if(line.contains("address=null")){
						lineTxt += line.substring(0, line.indexOf("Func"))+"地址解析失败\r\n";
					}
					if(line.contains("轨迹上传失败")){
						lineTxt += line.substring(0, line.indexOf("Func"))+"轨迹上传失败\r\n";
					}
				}
				read.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Null marks a failed read, so the caller can leave the view unchanged.
			lineTxt = null;
		}
		return lineTxt;
	}
	
}
