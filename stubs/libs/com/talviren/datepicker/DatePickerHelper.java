// Stand-in for the maker's datepicker library's DatePickerHelper: shows an android DatePicker in
// a dialog and reports the chosen date as "yyyy-MM-dd".
package com.talviren.datepicker;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker dialog; it opens at the last date chosen, or today.
 */
public class DatePickerHelper {

    /**
     * Told the date picked, as "yyyy-MM-dd" (e.g. "1990-03-07").
     */
    public interface OnSelectListener {
        void onDateSelected(String date);
    }

    private final Context context;
    private OnSelectListener onSelectListener;
    private final Calendar selected = Calendar.getInstance();

    public DatePickerHelper(Context context) {
        this.context = context;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    /**
     * Opens the picker; the anchor is the view that was tapped.
     */
    public void show(View anchor) {
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                selected.set(year, month, dayOfMonth);
                if (onSelectListener != null) {
                    onSelectListener.onDateSelected(String.format(Locale.US, "%04d-%02d-%02d",
                            year, month + 1, dayOfMonth));
                }
            }
        }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH),
                selected.get(Calendar.DAY_OF_MONTH)).show();
    }
}
