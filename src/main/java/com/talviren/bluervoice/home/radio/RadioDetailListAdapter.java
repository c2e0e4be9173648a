/*
 * Binds a radio's programs to list rows. Each row shows a 1-based index, the title, the audio
 * length as a duration, and a label for free, paid or not free. Rows read from the items list kept
 * by ListBaseAdapter, and xUtils fills each ViewHolder's views. RadioDetailActivity feeds this
 * adapter with setData and addData and wraps it in an LRecyclerViewAdapter.
 */
package com.talviren.bluervoice.home.radio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.ListBaseAdapter;
import com.talviren.bluervoice.utils.DateStampUtils;
import com.talviren.httplib.own.dto.ProgramDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Function：电台详情时看中的节目列表
 */
public class RadioDetailListAdapter extends ListBaseAdapter<ProgramDto> {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Keeps the context for the colors and strings the labels use when rows are bound.
     */
    public RadioDetailListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, so the parent supplies the layout
        // params and RecyclerView adds the row itself.
        View itemView = inflater.inflate(R.layout.item_album_detail_list_view, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Reads items directly at the adapter position given.
            ProgramDto programDto = items.get(position);
            // Position 0 shows "1", position 9 shows "10".
            viewHolder.indexTv.setText(String.valueOf(position + 1));
            viewHolder.titleTv.setText(programDto.getTitle());
            // DateStampUtils.formatDurationHms turns the program's audio length into the time
            // text.
            viewHolder.timeTv.setText(DateStampUtils.formatDurationHms(programDto.getAudioLength()));
            // isFree "0" always shows the free label, whatever the status. Otherwise status "0"
            // shows paid in gray and any other status shows not free in orange.
            // onBuySuccess in RadioDetailActivity sets status "0".
            if ("0".equals(programDto.getIsFree())) {
                viewHolder.labelTv.setBackgroundResource(R.drawable.album_tv_bg_green_shape);
                viewHolder.labelTv.setTextColor(getContext().getResources().getColor(R.color.green_dark));
                viewHolder.labelTv.setText(getContext().getResources().getString(R.string.listen_album_detail_free));
            } else {
                if ("0".equals(programDto.getStatus())) {
                    viewHolder.labelTv.setBackgroundResource(R.drawable.album_tv_bg_gray_shape);
                    viewHolder.labelTv.setTextColor(getContext().getResources().getColor(R.color.text_black_9));
                    viewHolder.labelTv.setText(getContext().getResources().getString(R.string.listen_album_detail_charges_paid));
                } else {
                    viewHolder.labelTv.setBackgroundResource(R.drawable.album_tv_bg_red_shape);
                    viewHolder.labelTv.setTextColor(getContext().getResources().getColor(R.color.orange));
                    viewHolder.labelTv.setText(getContext().getResources().getString(R.string.listen_album_detail_not_free));
                }
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.album_index_tv)
        TextView indexTv;
        @ViewInject(R.id.album_title_tv)
        TextView titleTv;
        @ViewInject(R.id.album_time_tv)
        TextView timeTv;
        @ViewInject(R.id.album_label_tv)
        TextView labelTv;

        public ViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * Used for every resource lookup when rows are bound.
     */
    public Context getContext() {
        return context;
    }
}
