/*
 * Builds a collapsible section from the widget_accordion layout: a title bar with a title, a
 * badge, an expand icon and a toolbar, above a body container. Clicking the title bar toggles the
 * body between shown and hidden. Views added through addView go into the body rather than directly
 * into this layout, and getLength counts them.
 */
package cloud.melvono.xui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cloud.melvono.xui.R;
import cloud.melvono.xui.page.BasePage;
import cloud.melvono.xui.widget.button.IconButton;

import java.util.ArrayList;
import java.util.List;

public class AccordionView extends RelativeLayout {

	private boolean visiable;
	private TextView labTitle, labBadge;
	private LinearLayout listView, toolbar;
	private Button btnExpand;
	private View lineView;
	private RelativeLayout titleBar;
	private boolean expand = false;
	private List<View> fieldViewList = new ArrayList<View>();
	/**
	 * Counts the views added through addView; FormView uses it to decide whether a section has any
	 * content yet.
	 */
	private int length = 0;
	private String badge;
	public BasePage page;
	protected Button subTableBtn;

	protected String keyName;

	public AccordionView(BasePage context, String keyName) {
		super(context);
		this.keyName = keyName;
		initView(context);
	}

	private void initView(BasePage context) {
		this.page = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_accordion, this);
		subTableBtn = (Button)findViewById(R.id.btn_subtab_fast_add);
		labTitle = (TextView)findViewById(R.id.lab_title);
		labBadge = (TextView)findViewById(R.id.lab_badge);
		listView = (LinearLayout)findViewById(R.id.list_view);
		titleBar = (RelativeLayout)findViewById(R.id.title_bar);
		lineView = findViewById(R.id.line_view);
		toolbar = (LinearLayout)findViewById(R.id.toolbar);
		btnExpand = (Button)findViewById(R.id.btn_expand);
		// Clicks on the expand icon are left to the title bar listener, which does the toggling.
		btnExpand.setClickable(false);
		titleBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (expand) {AccordionView.this.setExpand(false);}
				else {AccordionView.this.setExpand(true);}
			}
		});
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
		if (expand) {
			listView.setVisibility(View.VISIBLE);
			btnExpand.setBackgroundResource(R.drawable.icon_open);
			// The divider line shows only while the body is collapsed.
			lineView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			btnExpand.setBackgroundResource(R.drawable.icon_close);
			lineView.setVisibility(View.VISIBLE);
		}
	}

	public String getKeyName() {
		return keyName;
	}

	public void setTitle(String title) {
		labTitle.setText(title);
	}

	public void setTitleHide() {
		titleBar.setVisibility(View.GONE);
	}

	public void setTitleShow() {
		titleBar.setVisibility(View.VISIBLE);
	}

	public String getTitle() {
		return labTitle.getText().toString();
	}

	public void setBadge(String value) {
		badge = value;
		labBadge.setText(value);
		// Any setBadge call makes the badge visible; nothing in this class hides it again.
		labBadge.setVisibility(View.VISIBLE);
	}

	public void addButton(IconButton btn) {
		toolbar.addView(btn);
	}

	/**
	 * Sends every child added through this overload into the body container, so subclasses that
	 * add views place them in the collapsible part.
	 */
	@Override
	public void addView(View field) {
		fieldViewList.add(field);
		listView.addView(field);
		length++;
	}

	public int getLength() {
		return length;
	}

}
