package cloud.melvono.xui.widget.picker;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.NumberPicker;

import cloud.melvono.xui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 年月日时分滚轮（R.layout.selector_layout）的控制器：范围为起止年份，
 * 只有 setScrollUnit 给出的单位可以滚动，getDate 返回 yyyy-MM-dd[ HH:mm]
 */
public class DateTimeSelector {

    public enum SCROLLTYPE {YEAR, MONTH, DAY, HOUR, MINUTE}

    private int startYear;
    private int endYear;
    private NumberPicker yearPv, monthPv, dayPv, hourPv, minutePv;
    private View txtHour, txtMinute;
    private boolean showHourAndMinute = true;
    private Calendar selected = Calendar.getInstance();

    /**
     * Only the first four characters are used, as the year. Both strings must start with a 4-digit
     * year, or parseInt throws.
     */
    public DateTimeSelector(Context context, String startDate, String endDate) {
        this.startYear = Integer.parseInt(startDate.substring(0, 4));
        this.endYear = Integer.parseInt(endDate.substring(0, 4));
    }

    /**
     * Must run before any other method; every picker is null until then.
     */
    public void initView(View view) {
        yearPv = (NumberPicker) view.findViewById(R.id.year_pv);
        monthPv = (NumberPicker) view.findViewById(R.id.month_pv);
        dayPv = (NumberPicker) view.findViewById(R.id.day_pv);
        hourPv = (NumberPicker) view.findViewById(R.id.hour_pv);
        minutePv = (NumberPicker) view.findViewById(R.id.minute_pv);
        txtHour = view.findViewById(R.id.txtHour);
        txtMinute = view.findViewById(R.id.txtMinute);
    }

    /**
     * Units not listed are disabled but stay visible.
     */
    public void setScrollUnit(SCROLLTYPE... types) {
        List<SCROLLTYPE> units = Arrays.asList(types);
        yearPv.setEnabled(units.contains(SCROLLTYPE.YEAR));
        monthPv.setEnabled(units.contains(SCROLLTYPE.MONTH));
        dayPv.setEnabled(units.contains(SCROLLTYPE.DAY));
        hourPv.setEnabled(units.contains(SCROLLTYPE.HOUR));
        minutePv.setEnabled(units.contains(SCROLLTYPE.MINUTE));
    }

    /**
     * With the time hidden, getDate returns only yyyy-MM-dd.
     */
    public void setShowHourAndMinute(boolean show) {
        showHourAndMinute = show;
        int visibility = show ? View.VISIBLE : View.GONE;
        hourPv.setVisibility(visibility);
        minutePv.setVisibility(visibility);
        txtHour.setVisibility(visibility);
        txtMinute.setVisibility(visibility);
    }

    /**
     * 解析当前值（yyyy-MM-dd HH:mm 或 yyyy-MM-dd，空为现在），并设好各滚轮的范围
     */
    public void initParameter(String current) {
        selected = Calendar.getInstance();
        if (!TextUtils.isEmpty(current)) {
            // The longer format is tried first: a date-only format would accept "2024-05-01 08:30"
            // and lose the time. If neither parses, selected stays at now.
            for (String format : new String[]{"yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
                try {
                    selected.setTime(new SimpleDateFormat(format, Locale.CHINA).parse(current));
                    break;
                } catch (ParseException e) {
                }
            }
        }
        // The day maximum is not set here; initTimer and the listener set it per month.
        yearPv.setMinValue(startYear);
        yearPv.setMaxValue(endYear);
        monthPv.setMinValue(1);
        monthPv.setMaxValue(12);
        dayPv.setMinValue(1);
        hourPv.setMinValue(0);
        hourPv.setMaxValue(23);
        minutePv.setMinValue(0);
        minutePv.setMaxValue(59);
    }

    public void initTimer(String current) {
        // Reads selected, so initParameter must run first.
        yearPv.setValue(selected.get(Calendar.YEAR));
        // Calendar months are 0-based; the picker shows 1..12.
        monthPv.setValue(selected.get(Calendar.MONTH) + 1);
        // The maximum is set before the value so the day fits this month: 31 in January, 29 in
        // February 2024.
        dayPv.setMaxValue(selected.getActualMaximum(Calendar.DAY_OF_MONTH));
        dayPv.setValue(selected.get(Calendar.DAY_OF_MONTH));
        hourPv.setValue(selected.get(Calendar.HOUR_OF_DAY));
        minutePv.setValue(selected.get(Calendar.MINUTE));
    }

    /**
     * 年或月变化时，按该月天数重设日的范围
     */
    public void addListener() {
        NumberPicker.OnValueChangeListener monthChanged = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar month = Calendar.getInstance();
                month.clear();
                // Day 1 keeps the month from rolling over, so February 2024 gives 29 and not a
                // March length.
                month.set(yearPv.getValue(), monthPv.getValue() - 1, 1);
                // NumberPicker lowers a current day above the new maximum, so 31 becomes 30 when
                // moving to April.
                dayPv.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        // Only year and month change the month length; the day picker needs no listener.
        yearPv.setOnValueChangedListener(monthChanged);
        monthPv.setOnValueChangedListener(monthChanged);
    }

    public String getDate() {
        // Zero-padded: year 2024, month 5, day 1 gives 2024-05-01.
        String date = String.format(Locale.CHINA, "%04d-%02d-%02d", yearPv.getValue(), monthPv.getValue(), dayPv.getValue());
        if (showHourAndMinute) {
            date += String.format(Locale.CHINA, " %02d:%02d", hourPv.getValue(), minutePv.getValue());
        }
        return date;
    }
}
