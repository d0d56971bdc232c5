/*
 * Fills a list footer with either a load-complete title and the record total, or a load-more title
 * and the count not yet loaded, with each word translated through LocaleUtil. The constructor
 * stores its context in a static field that setFooter reads, so a PagerUtil must be constructed
 * before setFooter is called.
 */
package com.fenvevex.cloudapps.uitl;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.bean.CommonEntity;

import java.util.List;

/**
 * 页面翻页工具类
 */
public class PagerUtil {
	static Context context=null;
	public PagerUtil(Context context){
		PagerUtil.context=context;
	}

	public static void setFooter(View footer,Integer total,List entityList){
		for(int x=0;x<entityList.size();x++){
			CommonEntity entity=(CommonEntity) entityList.get(x);
		}
		
		TextView footerTitle=(TextView) footer.findViewById(R.id.labTitle);
		TextView footerRemark=(TextView) footer.findViewById(R.id.labRemark);
		// A null or zero total hides the footer as INVISIBLE, so it keeps its layout space. With
		// total 50 and 20 entities loaded, the remark reads the surplus word, 30 and the records
		// word.
		if(total!=null && total!=0){
			footer.setVisibility(View.VISIBLE);
	     	if(total==entityList.size()){
	     		footerTitle.setText(LocaleUtil.TransWord(context,"LOAD_COMPLETE","数据已加载完毕"));
	     		footerRemark.setText(total+LocaleUtil.TransWord(context,"DATAS","条记录"));
	     	}else{
	     		footerTitle.setText(LocaleUtil.TransWord(context,"LOAD_MORE","加载更多数据"));
	     		footerRemark.setText(LocaleUtil.TransWord(context,"SURPLUS","剩余")+(total-entityList.size())+LocaleUtil.TransWord(context,"DATAS","条记录"));
	     	}
		}else{
			footer.setVisibility(View.INVISIBLE);
		}
	}
}
