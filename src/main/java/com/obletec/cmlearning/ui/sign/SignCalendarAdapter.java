/*
 * Builds and renders a one-month sign-in calendar grid laid out in Sunday-first week rows.
 * createAdapter fills the grid with the trailing days of the previous month, every day of the
 * given month and the leading days of the next month. It marks today WAITING and later days
 * UNREACHABLE, and records where today sits in the grid. setSignDays and setTodySigned then switch
 * cells to SIGNED, and getItemView colors each cell and shows the signed and today markers
 * according to its DayType.
 */
package com.obletec.cmlearning.ui.sign;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.dorlarex.adapter.AdapterViewHolder;
import com.dorlarex.adapter.SimpleBaseAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SignCalendarAdapter extends SimpleBaseAdapter<SignCalendarInfo, AdapterViewHolder> {
    private int day ;
    private int todyPosition ;
    /**
     * Static, so it holds the value from the latest createAdapter call; setSignDays uses it to
     * turn a day of the month into a grid position.
     */
    private static int firstDayOfWeek;

    public SignCalendarAdapter(Context context, List<SignCalendarInfo> data, int day) {
        super(context, data);
        this.day = day ;
    }

    @Override
    public int getItemResource(int position) {
        return R.layout.item_sign_calendar;
    }

    /**
     * Out-of-month cells get pale text, and today's cell (WAITING, or SIGNED on day) gets white
     * text and the today marker; all other cells get dark text.
     */
    @Override
    public View getItemView(int position, View convertView, AdapterViewHolder holder) {
        SignCalendarInfo item = getItem(position);
        TextView tvDay = (TextView) holder.getView(R.id.tv_day) ;
        tvDay.setText(item.getDay()+"");
        if(item.getDayType() == DayType.DISABLED){
            tvDay.setTextColor(Color.parseColor("#d1d5d8"));
        }else if(item.getDayType() == DayType.WAITING || (item.getDayType() == DayType.SIGNED && item.getDay() == day)){
            tvDay.setTextColor(Color.parseColor("#ffffff"));
        } else{
            tvDay.setTextColor(Color.parseColor("#333333"));
        }

        View imSigned = holder.getView(R.id.im_signed) ;
        if(item.getDayType() == DayType.SIGNED){
            imSigned.setVisibility(View.VISIBLE);
        }else{
            imSigned.setVisibility(View.GONE);
        }

        View imToday = holder.getView(R.id.im_today);
        if(item.getDayType() == DayType.WAITING || (item.getDayType() == DayType.SIGNED && item.getDay() == day)){
            imToday.setVisibility(View.VISIBLE);
        }else{
            imToday.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * 创建日历签到适配器的方法
     * @param context 环境对象
     * @param year 年份
     * @param month 月份
     * @param day 天
     * @return 日历签到适配器
     */
    public static SignCalendarAdapter createAdapter(Context context, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // month is 1-based here while Calendar.MONTH is 0-based, hence month-1.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month-1);
        // 将日期调整到当前月的第一天
        calendar.set(Calendar.DATE, 1);
        // 获取当前月一共有多少天
        calendar.roll(Calendar.DATE, -1);
        // roll wraps inside the month instead of moving into the previous one, so rolling day 1
        // back by one gives the month's last day, for example 30 for a 30-day month.
        int maxDate = calendar.get(Calendar.DATE);

        // 将日期调整到当前月的第一天
        calendar.set(Calendar.DATE, 1);
        // 获取当前月1号是星期几
        firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // 获取当前月最后一天是星期几
        calendar.set(Calendar.DATE, maxDate);
        int lastDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        ArrayList<SignCalendarInfo> signCalendarInfos = new ArrayList<SignCalendarInfo>();

        // 如果本月第一天不是星期天，则获取前一个月的日期
        if(firstDayOfWeek > 1){
            int preMonthYear = year ;
            int preMonth; // 日历上使用
            if(month == 1){
                preMonthYear = year - 1;
                preMonth = 12;
            }else{
                preMonth = month - 1;
            }

            calendar.set(Calendar.YEAR, preMonthYear);
            calendar.set(Calendar.MONTH, preMonth-1);
            calendar.set(Calendar.DATE, 1);
            calendar.roll(Calendar.DATE, -1);
            int preMonthMaxDate = calendar.get(Calendar.DATE);

            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so firstDayOfWeek-1 cells are
            // padded before day 1. If the 1st is a Wednesday (4) and the previous month has 30
            // days, 30-4+2+i gives the cells 28, 29 and 30.
            for(int i = 0; i < firstDayOfWeek - 1; i++){
                SignCalendarInfo signCalendarInfo = new SignCalendarInfo();
                signCalendarInfo.setYear(preMonthYear);
                signCalendarInfo.setMonth(preMonth);
                signCalendarInfo.setDay(preMonthMaxDate - firstDayOfWeek + 2 + i);
                signCalendarInfo.setDayType(DayType.valueOf(4));
                signCalendarInfos.add(signCalendarInfo);
            }
        }

        // 本月的日期
        for(int i = 0; i < maxDate; i++){
            SignCalendarInfo signCalendarInfo = new SignCalendarInfo();
            signCalendarInfo.setYear(year);
            signCalendarInfo.setMonth(month);
            signCalendarInfo.setDay(i + 1);
            // Today becomes WAITING and later days become UNREACHABLE; earlier days keep
            // SignCalendarInfo's default type until setSignDays marks them.
            if(day == (i + 1)){
                signCalendarInfo.setDayType(DayType.valueOf(2));
            }else if(day < (i + 1)){
                signCalendarInfo.setDayType(DayType.valueOf(3));
            }
            signCalendarInfos.add(signCalendarInfo);
        }

        // 如果本月最后一天不是星期六，则获取下一个月的日期
        if(lastDayOfWeek < 7){
            int nextYear = year ;
            int nextMonth; // 日历上使用
            if(month == 12){
                nextYear = year + 1;
                nextMonth = 1;
            }else{
                nextMonth = month + 1;
            }

            // If the last day is a Thursday (5), 7-5 = 2 cells holding days 1 and 2 of the next
            // month complete the row.
            for(int i = 0; i < 7 - lastDayOfWeek; i++){
                SignCalendarInfo signCalendarInfo = new SignCalendarInfo();
                signCalendarInfo.setYear(nextYear);
                signCalendarInfo.setMonth(nextMonth);
                signCalendarInfo.setDay(i + 1);
                signCalendarInfo.setDayType(DayType.valueOf(4));
                signCalendarInfos.add(signCalendarInfo);
            }
        }

        SignCalendarAdapter signCalendarAdapter = new SignCalendarAdapter(context, signCalendarInfos, day);
        // There are firstDayOfWeek-1 padding cells, so today's index is that count plus day-1; a
        // Wednesday start (4) with day 10 gives position 12.
        signCalendarAdapter.todyPosition = firstDayOfWeek + day - 2 ;
        return signCalendarAdapter;
    }

    /**
     * Each entry is split on '-' and its third part is read as the day of the month. A leading
     * zero is stripped first because Integer.decode reads a leading 0 as octal, so "07" becomes 7
     * and "08" would otherwise fail. The cell is found with the same position formula used for
     * today. No redraw is triggered here; the change appears on the next notifyDataSetChanged,
     * such as the one in setTodySigned.
     */
    public void setSignDays(ArrayList<String> signDays) {
        for(String sd : signDays){
            String[] split = sd.split("-");
            int day = 0 ;
            if(split[2].startsWith("0")){
                day = Integer.decode(split[2].replace("0", ""));
            }else{
                day = Integer.decode(split[2]);
            }
            SignCalendarInfo item = getItem(firstDayOfWeek + day - 2);
            item.setDayType(DayType.valueOf(0));
        }
    }

    /**
     * Switches today's cell between SIGNED and WAITING and redraws the whole grid.
     */
    public void setTodySigned(boolean todySigned) {
        SignCalendarInfo item = getItem(todyPosition) ;
        if(todySigned){
            item.setDayType(DayType.valueOf(0));
        }else{
            item.setDayType(DayType.valueOf(2));
        }

        notifyDataSetChanged();
    }
}
