/*
 * Builds one day cell of a schedule calendar strip from an inflated layout. A null date makes a
 * header cell with a fixed label and a calendar background. A real date shows its weekday name and
 * day of month, greys Sunday and Saturday, and gives the current day its own background. Clicking
 * any cell opens the list page for the schedule cloud: filtered by the cell's date as formatted by
 * ConvertUtil, or unfiltered for the header cell. setTodo restyles the title to flag the day.
 */
package com.fenvevex.cloudapps.view.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cloud.melvono.util.ConvertUtil;
import cloud.melvono.xui.page.AppListPage;

import com.fenvevex.cloudapps.R;

import java.util.Date;

public class CalendarCell extends LinearLayout {
    private Date date;
    private boolean isToday;
    private boolean isWeekend;
    private boolean hasTodo;
    private Context context;
    private TextView title;

    public CalendarCell(final Context context, final Date date) {// 当date为空时制作一个标题单元格
        super(context);
        this.context = context;
        // 加载布局文件
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.calendar_cell, this);
        TextView weekday = (TextView) findViewById(R.id.lab_weekday);
        title = (TextView) findViewById(R.id.lab_title);
        if (date == null) {
            weekday.setText("日程");
            title.setBackgroundResource(R.drawable.calendar);
        } else {
            String[] weekDaysName =
                    {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
            // Date.getDay returns 0 for Sunday through 6 for Saturday, which is the order of this
            // array; e.g. a Wednesday gives 3 and picks the fourth name.
            weekday.setText(weekDaysName[date.getDay()]);
            // getDate is the day of the month (1 to 31), so the title shows only that number, not
            // the full date.
            title.setText(String.valueOf(date.getDate()));
            // 星期日/六
            if (date.getDay() == 0 || date.getDay() == 6) {
                title.setTextColor(context.getResources().getColor(R.color.gray));
            }
            // Today is found by comparing both dates as ConvertUtil strings, so the two match
            // whenever they format the same, whatever their exact times.
            if (ConvertUtil.DataToString(date)
                    .equals(ConvertUtil.DataToString(new Date()))) {// 是否当天
                title.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.calendar_today));
            }
        }
        this.date = date;

        // The listener captures the constructor's final date parameter, not the field, so a later
        // setDate does not change the query a click sends.
        this.setOnClickListener(new OnClickListener() {// 添加单击事件
            public void onClick(View v) {
                Intent intent = new Intent(context, AppListPage.class);
                System.out.println("BB 将页面跳转到清单页面");
                intent.putExtra("cloud", "schedule");
                if (date != null) {
                    // The filter uses the same ConvertUtil formatting as the today check above.
                    intent.putExtra("query", "&handle_entity=*&expire_date=" + ConvertUtil.DataToString(date));
                } else {
                    intent.putExtra("query", "&handle_entity=*");
                }
                context.startActivity(intent);
            }
        });
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isToday() {
        return isToday;
    }

    public void setToday(boolean isToday) {
        this.isToday = isToday;
    }

    public boolean isWeekend() {
        return isWeekend;
    }

    public void setWeekend(boolean isWeekend) {
        this.isWeekend = isWeekend;
    }

    public boolean isHasTodo() {
        return hasTodo;
    }

    public void setHasTodo(boolean hasTodo) {
        this.hasTodo = hasTodo;
    }

    /**
     * Whatever count is passed, the call only turns the title white on orange, replacing any today
     * background or weekend grey set by the constructor.
     */
    public void setTodo(Integer count) {
        title.setTextColor(context.getResources().getColor(R.color.white));
        title.setBackgroundColor(context.getResources().getColor(R.color.orange));
    }
}
