/*
 * Shows a date-only selector inside the picker body, set up for year, month and day wheels between
 * the two bounds given to DateTimeSelector and seeded with the given date. The constructor stores
 * the date, builds the view and then wires the OK button. On OK, a non-empty selected date goes to
 * setValue and summit, and an empty one only hides the picker.
 */
package cloud.melvono.xui.widget.picker;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cloud.melvono.xui.R;
import cloud.melvono.xui.page.BasePage;

public class DateSelectorPicker extends BasePicker{

	private DateTimeSelector dateTimeSelector;

	private String currentDate;

	public DateSelectorPicker(BasePage page, String currentDate) {
		super(page);
		// Must be assigned before initView, which seeds the selector from it.
		this.currentDate = currentDate;
		dateTimeSelector = new DateTimeSelector(page, "1900-01-01 00:00",
				"2049-12-31 24:00");
		initView();
		initEvent();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) page.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.selector_layout, null);
		this.dateTimeSelector.initView(view);
		pickerBody.addView(view);
		dateTimeSelector.setScrollUnit(DateTimeSelector.SCROLLTYPE.YEAR, DateTimeSelector.SCROLLTYPE.MONTH,DateTimeSelector.SCROLLTYPE.DAY);
		dateTimeSelector.setShowHourAndMinute(false);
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
