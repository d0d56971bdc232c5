package com.fenvevex.cloudapps.uitl;

import android.content.Context;
import android.content.Intent;

import com.fenvevex.cloudapps.activity.PageFormActivity;
import com.fenvevex.cloudapps.activity.PageListActivity;
import com.fenvevex.cloudapps.view.WebviewActivity;

/**
 * 页面工具类
 *
 */
public class PageUtil {
	/**
	 * 显示URL所指向的页面
	 * @param context  Context
	 * @param title  String
	 * @param page  String
	 */
	public static void ShowPageOfUrl(Context context,String title,String page){
		if(page.startsWith("web://")){
			String url=page.substring(6);
			
			Intent intent=new Intent(context, WebviewActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", title);
			context.startActivity(intent);
		}else{
			String cloud=getCloudByUrl(page);
			String op=getCloudOpByUrl(page);
			
			// getCloudOpByUrl returns "List" when the address has no op= parameter, so such an
			// address opens the list screen.
			if("List".equals(op)){
				Intent intent=new Intent(context, PageListActivity.class);
				intent.putExtra("cloud", cloud);
				context.startActivity(intent);
			}else{
				Intent intent=new Intent(context, PageFormActivity.class);
				intent.putExtra("cloud", cloud);
				intent.putExtra("op", op);
				context.startActivity(intent);
			}
		}
	}
	
	public static String getCloudByUrl(String url){
		if(url==null)
			return null;
		
		String cloud="";
		// The value runs from just after "cloud=" to the next "&" or the end;
		// "x?cloud=crm&op=toEdit" gives "crm".
		if(url.contains("cloud=")){
			int start=url.indexOf("cloud=");
			int end=url.indexOf("&", start);
			if(start!=-1)
				if(end!=-1)
					cloud=url.substring(start+6,end);
				else
					cloud=url.substring(start+6);
		}else if(url.contains(".do")){
			// Without cloud=, "/app/crm/list.do" drops its first character to "app/crm/list", and
			// the text between the first two slashes, "crm", becomes the cloud; fewer than two
			// slashes, or no ".do", leaves the empty string.
			String temp=url.substring(1,url.indexOf(".do"));
			int start=temp.indexOf("/", 0);
			int end=temp.indexOf("/", start+1);
			if(start!=-1 && end!=-1) //取前两个斜杠之间的部分
				cloud=temp.substring(start+1,end);
		}
		
		return cloud;
	}
	
	public static String getCloudOpByUrl(String url){
		if(url==null)
			return null;
		
		String op="List";
		if(url.contains("op=")){
			int start=url.indexOf("op=");
			int end=url.indexOf("&",start);
			if(start!=-1)
				if(end!=-1)
					op=url.substring(start+3,end);
				else
					op=url.substring(start+3);
			
			// The "to" prefix is removed, so "op=toEdit" yields "Edit".
			if(op.startsWith("to"))
				op=op.substring(2);
		}
		
		return op;
	}
}
