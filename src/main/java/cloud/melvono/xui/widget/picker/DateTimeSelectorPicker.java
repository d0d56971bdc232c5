/*
 * Follows the same flow as the date-only picker, but scrolls year, month, day, hour and minute and
 * turns on the hour and minute display before seeding the selector with the given date. On OK, a
 * non-empty getDate result is stored through setValue and summit, and an empty one only hides the
 * picker.
 */
package cloud.melvono.xui.widget.picker;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cloud.melvono.xui.R;
import cloud.melvono.xui.page.BasePage;

public class DateTimeSelectorPicker extends BasePicker{
	
	private DateTimeSelector dateTimeSelector;
	
	private String currentDate;

	public DateTimeSelectorPicker(BasePage page, String currentDate) {
		super(page);
		this.currentDate = currentDate;
		dateTimeSelector = new DateTimeSelector(page,"1900-01-01 00:00", "2049-12-31 24:00");
		initView();
		initEvent();
	}
	
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) page.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so layout attributes on the inflated root are ignored and
		// pickerBody.addView supplies default parameters.
		View view = inflater.inflate(R.layout.selector_layout, null);
		this.dateTimeSelector.initView(view);
		this.pickerBody.addView(view);
		dateTimeSelector.setScrollUnit(DateTimeSelector.SCROLLTYPE.YEAR, DateTimeSelector.SCROLLTYPE.MONTH,DateTimeSelector.SCROLLTYPE.DAY, DateTimeSelector.SCROLLTYPE.HOUR, DateTimeSelector.SCROLLTYPE.MINUTE);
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
