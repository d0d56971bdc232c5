/*
 * Search bar with a keyword field, a scan button and a hint image and text drawn over the field.
 * Each text change shows the hints when the field is empty and hides them otherwise. Releasing
 * Enter hides the keyboard and passes the current text to the registered listener, if one is set.
 * The scan button starts the barcode activity for a result. The context must be an Activity, since
 * both the scan and Enter handlers cast it to one.
 */
package com.fenvevex.cloudapps.view.widget.toolbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.page.dialog.BarCodeActivity;
import com.fenvevex.cloudapps.util.SystemUtil;

public class SearchBar extends RelativeLayout {
	private View view;
	private RelativeLayout widget_searchbar_layout;
	private Context page;
	private EditText keywordTxt;
	private ImageView img_scan, hintImg;
	private TextView	hintTxt;
	private boolean visiable;

	public SearchBar(Context context) {
		super(context);
		this.page = context;
		initView();
		initEvent();
	}

	public SearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.page = context;
		initView();
		initEvent();
	}

	public SearchBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.page = context;
		initView();
		initEvent();
	}
	
	private void initView() {
		LayoutInflater service = (LayoutInflater) page.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the attached root returns this bar, so view and getView refer to
		// the bar itself.
		view = service.inflate(R.layout.widget_searchbar, this);
		keywordTxt = (EditText) view.findViewById(R.id.txt_keyword);
		img_scan = (ImageView) view.findViewById(R.id.btn_scan);
		hintImg = (ImageView) view.findViewById(R.id.hintImg);
		hintTxt = (TextView) view.findViewById(R.id.hintTxt);
		widget_searchbar_layout = (RelativeLayout) view.findViewById(R.id.widget_searchbar_layout);
	}
	
	private void initEvent(){
		img_scan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The activity gets the scan result back in its onActivityResult with request code
				// 1.
				Intent intent = new Intent(page, BarCodeActivity.class);
				((Activity) page).startActivityForResult(intent, 1);
			}
		});
		
		keywordTxt.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View view, int key, KeyEvent event) {
				// Reacting only to ACTION_UP makes one Enter press run one search, not one for the
				// key going down and another for it coming up.
				if (key == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					SystemUtil.HideKeyBoard(((Activity)page), keywordTxt);
					// The listener stays null until setSearchListener is called; without one,
					// Enter only hides the keyboard.
					if(searchListener != null)
						searchListener.doSearch(keywordTxt.getText().toString());
				}
				// Returning false leaves the key unconsumed, so the EditText still applies its own
				// handling of it.
				return false;
			}
		});
		
		keywordTxt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				String text_str = keywordTxt.getText().toString();
				// This runs after every edit, including clearView's setText(""), so clearing the
				// field brings the hints back.
				setVisiable(text_str);
			}
		});
		
	}
	
	public void setVisiable(String text){
		// TextUtils.isEmpty counts both null and "" as empty, and either one shows the hints.
		if (!TextUtils.isEmpty(text)) {
			hintImg.setVisibility(View.INVISIBLE);
			hintTxt.setVisibility(View.INVISIBLE);
		}else {
			hintImg.setVisibility(View.VISIBLE);
			hintTxt.setVisibility(View.VISIBLE);
		}
	}
	
	public String getValue(){
		return keywordTxt.getText().toString();
	}
	
	public void clearView(){
		// Setting empty text fires afterTextChanged, which makes the hints visible again.
		keywordTxt.setText("");
	}
	
	public View getView() {
		return view;
	}
	
	public EditText getEditTxt(){
		return keywordTxt;
	}
	
	public RelativeLayout getLayout(){
		return widget_searchbar_layout;
	}
	
	public void hideScan(){
		// INVISIBLE keeps the scan button's space, so the rest of the bar does not shift.
		img_scan.setVisibility(View.INVISIBLE);
	}
	
	/******************************** 设置监听器 ********************/
	
	public interface doSearchListener {
		void doSearch(String keyword);
	}
	
	private doSearchListener searchListener;
	public void setSearchListener(doSearchListener searchListener){
		this.searchListener = searchListener;
	}
 	
}
