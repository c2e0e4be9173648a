/*
 * A due-date picker built from three wheels: years (current year +2 down to −2), months 1–12, and
 * days sized to the chosen month, all starting at today's date. Year or month selections update
 * selectedYear/selectedMonth and send a message, and the handler rebuilds the day list for the new
 * pair. Day selections are not stored.
 */
package com.talviren.bluervoice.taegyo.setting;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.view.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_due_date)
public class DueDateActivity extends BaseActivity {


    @ViewInject(R.id.title_tv)
    TextView titleText;

    @ViewInject(R.id.year)
    WheelView yearWheel;

    @ViewInject(R.id.month)
    WheelView monthWheel;

    @ViewInject(R.id.day)
    WheelView dayWheel;


    /**
     * The year and the 1-based month as chosen on the wheels; together they decide how many days
     * the day wheel lists.
     */
    private int selectedYear, selectedMonth;//当前日期


    /**
     * Treats any year divisible by 4 as leap, so 2024 gives February 29 and 2023 gives 28. Months
     * 4, 6, 9, 11 and any value not listed fall to 30.
     */
    private int getDaysInMonth(int year, int month) {
        boolean isLeap = false;
        switch (year % 4) {
            case 0:
                isLeap = true;
                break;
            default:
                break;
        }

        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 2:
                return isLeap ? 29 : 28;
            default:
                return 30;
        }
    }

    /**
     * Counts downward from startYear+2: 2024 gives 2026, 2025, 2024, 2023, 2022, so the start year
     * sits at index 2.
     */
    private ArrayList<String> buildYearList(int startYear) {
        ArrayList<String> yearList = new ArrayList<>();
        for (int index = startYear + 2; index > startYear - 3; index--) {
            yearList.add(String.valueOf(index));
        }
        return yearList;
    }

    private ArrayList<String> buildDayList(int maxDay) {
        ArrayList<String> linkedList = new ArrayList<>();
        for (int index = 1; index <= maxDay; index++) {
            linkedList.add(String.valueOf(index));
        }
        return linkedList;
    }

    private void setupWheels() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is 0-based, hence the +1; setDefault(selectedMonth - 1) turns it back
        // into a list index.
        int currentDate = calendar.get(Calendar.DAY_OF_MONTH);
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        yearWheel.setData(buildYearList(selectedYear));
        // Index 2 is the current year, per buildYearList's order.
        yearWheel.setDefault(2);
        monthWheel.setData(buildMonthList());
        monthWheel.setDefault(selectedMonth - 1);


        dayWheel.setData(buildDayList(getDaysInMonth(selectedYear, selectedMonth)));
        // Days are listed from 1, so today's date minus 1 is its index.
        dayWheel.setDefault(currentDate - 1);

        yearWheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void onSelectEnd(int index, String value) {
                // Wheel values are the decimal strings built by the list helpers, so they parse
                // back to the year or month directly.
                selectedYear = Integer.valueOf(value);
                // The day list is rebuilt in the handler on the main looper, after this callback
                // returns.
                handler.sendEmptyMessage(HANDLE_PROGRESS);
            }

            @Override
            public void onSelecting(int index, String value) {

            }
        });
        monthWheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void onSelectEnd(int index, String value) {
                selectedMonth = Integer.valueOf(value);
                handler.sendEmptyMessage(HANDLE_PROGRESS);
            }

            @Override
            public void onSelecting(int index, String value) {

            }
        });
        dayWheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void onSelectEnd(int index, String value) {

            }

            @Override
            public void onSelecting(int index, String value) {

            }
        });
    }

    private ArrayList<String> buildMonthList() {
        ArrayList<String> datas = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            datas.add(String.valueOf(i));
        }
        return datas;
    }


    @Override
    public void initContent() {
        titleText.setText(getResources().getString(R.string.taegyo_due_date));
        setupWheels();
    }


    private static final int HANDLE_PROGRESS = 100;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_PROGRESS:
                    // Uses the latest year and month: choosing month 2 while 2024 is selected
                    // rebuilds the days as 1–29.
                    dayWheel.refreshData(buildDayList(getDaysInMonth(selectedYear, selectedMonth)));
                    break;
                default:
                    break;
            }
            return false;
        }
    });
}
