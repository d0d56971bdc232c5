/*
 * Works like the date-only picker, but with five scroll units (year, month, day, hour, minute) and
 * hour and minute shown, so the selector returns a date with a time. The constructor creates the
 * selector, inflates selector_layout into the picker body and seeds it with currentDate. When the
 * OK button is pressed, the selector's value goes to setValue and summit, or the picker hides if
 * that value is empty.
 */
package com.fenvevex.cloudapps.view.widget.picker;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.fenvevex.cloudapps.R;
import com.fenvevex.cloudapps.view.layout.page.BasePage;

public class DateTimeSelectorPicker extends BasePicker {
	private DateTimeSelector dateTimeSelector;
	private String currentDate;

	public DateTimeSelectorPicker(BasePage page, String currentDate) {
		super(page);
		this.currentDate = currentDate;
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

		dateTimeSelector.setScrollUnit(
				DateTimeSelector.SCROLLTYPE.YEAR,
				DateTimeSelector.SCROLLTYPE.MONTH,
				DateTimeSelector.SCROLLTYPE.DAY,
				DateTimeSelector.SCROLLTYPE.HOUR,
				DateTimeSelector.SCROLLTYPE.MINUTE);
		// Shows hour and minute, which matches the HOUR and MINUTE scroll units set just above.
		dateTimeSelector.setShowHourAndMinute(true);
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
