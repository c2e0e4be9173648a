/*
 * Backs the weekly update-day grid: each cell shows one entry of days, and its position is the day
 * index stored in the comma string. setData takes the labels plus the saved string and marks those
 * positions as selected. Tapping a cell toggles its position in selectedTimes and redraws the
 * grid. getSelectedTimesText turns the selection back into an ascending comma list for saving.
 */
package com.talviren.bluervoice.mine.radio;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talviren.bluervoice.R;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RadioTimeAdapter extends BaseAdapter {
    /**
     * Positions are used as both key and value. The comparator keeps keys in ascending order, so
     * iteration yields days sorted whatever order they were tapped in.
     */
    private Map<Integer, Integer> selectedTimes = new TreeMap<>(new Comparator() {

        public int compareIntegers(Integer first, Integer second) {
            return first.compareTo(second);
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareIntegers((Integer) o1, (Integer) o2);
        }
    });
    private LayoutInflater inflater;
    private String[] days;
    class ViewHolder{
        @ViewInject(R.id.time_tv)
        TextView timeText;
        ViewHolder(View view){
            x.view().inject(this,view);
        }
    }
    RadioTimeAdapter(Context context){
        inflater = LayoutInflater.from(context);
    }
    /**
     * Joins the keys with commas and adds no trailing comma. For example, tapping 4 then 1 gives
     * "1,4". Returns null when nothing is selected.
     */
    public String getSelectedTimesText() {
        String text = null;
        if (selectedTimes!=null&&selectedTimes.size()>0){
            Iterator<Map.Entry<Integer, Integer>> iterator = selectedTimes.entrySet().iterator();
            int point = 0;
            StringBuilder builder = new StringBuilder();
            while (iterator.hasNext()){
                Integer value = iterator.next().getKey();
                if (point==selectedTimes.size()-1){
                    builder.append(value);
                }else {
                    builder.append(value).append(",");
                }
                point++;
            }
            text = builder.toString();
        }
        return text;
    }
    public String getItemText(int position) {
        return days[position];
    }

    /**
     * Adds the parsed indexes to any existing selection without clearing it first. A non-numeric
     * piece throws NumberFormatException.
     */
    public void setData(String[] data, String selectedTimes){
        this.days = data;
        if (selectedTimes!=null&&!TextUtils.isEmpty(selectedTimes)){
            String[] split = selectedTimes.split(",");
            for (String times : split) {
                // An empty piece stops parsing, so only the indexes before it are selected.
                if (times==null||TextUtils.isEmpty(times)){
                    break;
                }
                int time = Integer.valueOf(times);
                this.selectedTimes.put(time,time);
            }
        }
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return days==null? 0 : days.length;
    }

    @Override
    public Object getItem(int position) {
        return getItemText(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView==null){
            convertView = inflater.inflate(R.layout.item_radio_time_list_view, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        String timeText = getItemText(position);
        holder.timeText.setText(timeText);
        if (selectedTimes.containsKey(position)){
            holder.timeText.setSelected(true);
        }else {
            holder.timeText.setSelected(false);
        }
        holder.timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles this position and redraws all cells so the highlight follows the change.
                if (selectedTimes.containsKey(position)){
                    selectedTimes.remove(position);
                }else {
                    selectedTimes.put(position,position);
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
