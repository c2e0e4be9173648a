/*
 * Binds the list of all radio stations. Each row shows the cover image, the repeat days, the title
 * and a status tag. The weekday names are read once in the constructor and reused on every bind.
 * The repeat days come from RadioDto.getUpdateDesc, and the tag comes from RadioDto.getStatus.
 * Rows read from the items list kept by ListBaseAdapter, and xUtils fills each ViewHolder's views.
 */
package com.talviren.bluervoice.home.radio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.ListBaseAdapter;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.dto.RadioDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Function：全部电台列表的适配器
 */
public class RadioRecyclerAdapter extends ListBaseAdapter<RadioDto> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Day names, indexed by the numbers in a radio's update description.
     */
    private String[] weekNames;

    public RadioRecyclerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Read once here instead of on every bind. The numbers in updateDesc must be valid indexes
        // into this array.
        weekNames = getContext().getResources().getStringArray(R.array.Week);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it; RecyclerView adds the row itself.
        View itemView = inflater.inflate(R.layout.item_all_radio_list_view, parent, false);
        return new RadioRecyclerAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof RadioRecyclerAdapter.ViewHolder) {
            RadioRecyclerAdapter.ViewHolder viewHolder = (RadioRecyclerAdapter.ViewHolder) holder;
            RadioDto radioDto = items.get(position);
            // Passes the gray color resource in the slot where RadioDetailActivity passes its
            // placeholder image.
            ImageHelper.getInstance().displayImage(getContext(), radioDto.getCoverImgUrl(), R.color.gray_e0, viewHolder.coverIv);
            showRepeatDays(radioDto.getUpdateDesc(), viewHolder.updateTimeTv);
            viewHolder.titleTv.setText(radioDto.getTitle());
            String status = radioDto.getStatus();
            // "1" hides the tag, "2" shows not free as selected, and "3" shows paid as unselected.
            // Any other status hides the tag too.
            if ("1".equals(status)) {
                viewHolder.freeTagTv.setVisibility(View.GONE);
            } else if ("2".equals(status)) {
                viewHolder.freeTagTv.setVisibility(View.VISIBLE);
                // The selected state separates the "not free" tag from the "paid" tag, which uses
                // the same view unselected.
                viewHolder.freeTagTv.setSelected(true);
                viewHolder.freeTagTv.setText(getContext().getResources().getString(R.string.listen_album_detail_not_free));
            } else if ("3".equals(status)){
                viewHolder.freeTagTv.setVisibility(View.VISIBLE);
                viewHolder.freeTagTv.setSelected(false);
                viewHolder.freeTagTv.setText(getContext().getResources().getString(R.string.listen_album_detail_charges_paid));
            } else {
                viewHolder.freeTagTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示重复播放的周
     *
     * @param updateDesc 重复播放[0, 1, ... , 6]
     */
    private void showRepeatDays(String updateDesc, TextView updateDayTv) {
        // A null or empty description hides the day text. Exactly seven comma-separated entries
        // show the all-days text without checking the values.
        if (updateDesc == null || TextUtils.isEmpty(updateDesc)) {
            updateDayTv.setVisibility(View.GONE);
        } else {
            updateDayTv.setVisibility(View.VISIBLE);
            // "0,2,4" splits into three entries and ends as
            // weekNames[0]、weekNames[2]、weekNames[4].
            String[] weekInts = updateDesc.split(",");
            if (weekInts.length == 7) {
                updateDayTv.setText(getContext().getResources().getString(R.string.radio_repeat_all_day));
            } else {
                StringBuilder weekNamesBuilder = new StringBuilder();
                for (int i = 0; i < weekInts.length; i++) {
                    String weekStr = weekInts[i];
                    // An empty entry ends the loop, and the text already set from the earlier days
                    // stays.
                    if (weekStr == null || TextUtils.isEmpty(weekStr)) {
                        break;
                    }
                    try {
                        int week = Integer.valueOf(weekStr);
                        weekNamesBuilder.append(weekNames[week]);
                        if (i != weekInts.length - 1) {
                            weekNamesBuilder.append("、");
                        }
                        // The text is set after each entry, so when a later entry fails, the names
                        // read so far are still in the view.
                        String fullRepeatWeeks = weekNamesBuilder.toString();
                        updateDayTv.setText(fullRepeatWeeks);
                    } catch (Exception e) {
                        e.printStackTrace();
                        updateDayTv.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.subscribe_img_iv)
        ImageView coverIv;
        @ViewInject(R.id.subscribe_time_tv)
        TextView updateTimeTv;
        @ViewInject(R.id.subscribe_title_tv)
        TextView titleTv;
        @ViewInject(R.id.is_free_tv)
        TextView freeTagTv;

        public ViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * Used for every resource lookup, including the weekday names read in the constructor.
     */
    private Context getContext() {
        return context;
    }
}
