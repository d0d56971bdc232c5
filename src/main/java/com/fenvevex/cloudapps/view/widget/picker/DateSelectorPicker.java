/*
 * Shows a picker for a date only. The constructor creates a DateTimeSelector with the two boundary
 * strings, inflates selector_layout into the picker body and uses year, month and day scroll units
 * with hour and minute hidden. It seeds the selector with the given current date. When the OK
 * button is pressed, the selector's date goes to setValue and then summit, or the picker hides if
 * that date is empty.
 */
package com.fenvevex.cloudapps.view.widget.picker;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.view.layout.page.BasePage;

public class DateSelectorPicker extends BasePicker {
	private DateTimeSelector dateTimeSelector;
	private String currentDate;

	public DateSelectorPicker(BasePage page, String currentDate) {
		super(page);
		this.currentDate = currentDate;
		// The selector must exist before initView runs, because initView binds it to the inflated
		// layout and configures it.
		dateTimeSelector = new DateTimeSelector(page,
				"1900-01-01 00:00", "2049-12-31 24:00");
		initView();
		initEvent();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) this.page
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.selector_layout, null);

		dateTimeSelector.initView(view);
		
		pickerBody.addView(view);
		dateTimeSelector.setScrollUnit(DateTimeSelector.SCROLLTYPE.YEAR,
				DateTimeSelector.SCROLLTYPE.MONTH,
				DateTimeSelector.SCROLLTYPE.DAY);
		dateTimeSelector.setShowHourAndMinute(false);
		// initParameter and initTimer both get the same currentDate, after the scroll units and
		// the hour and minute flag have been set.
		dateTimeSelector.initParameter(currentDate);
		dateTimeSelector.initTimer(currentDate);
		setTitle("请选择日期");
	}

	private void initEvent() {
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String time = dateTimeSelector.getDate();
				if (!TextUtils.isEmpty(time)) {
					setValue(time);
					summit();
				} else {
					hide();
				}
			}
		});
		dateTimeSelector.addListener();
	}
}
