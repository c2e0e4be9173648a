/*
 * Binds recommended tracks to rows in a list. Each row shows a 1-based position, the title, the
 * duration formatted as hours, minutes and seconds, and a label whose colours and text depend on
 * the track's free and purchase flags. Rows are built from the album detail row layout and bound
 * through xUtils view injection in ViewHolder.
 */
package com.talviren.bluervoice.home.recommend;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.ListBaseAdapter;
import com.talviren.bluervoice.utils.DateStampUtils;
import com.talviren.httplib.own.dto.MusicDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RecommendListAdapter extends ListBaseAdapter<MusicDto> {

    private Context context;
    private LayoutInflater inflater;

    public RecommendListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);

        if (viewHolder instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) viewHolder;

            MusicDto music = items.get(position);
            // Position is zero-based, so the first row shows "1".
            holder.indexView.setText(String.valueOf(position + 1));
            holder.titleView.setText(music.getTitle());
            holder.timeView.setText(DateStampUtils.formatDurationHms(music.getMusicLength()));

            // An isFree of "0" takes the free style. Otherwise the status field decides: "0" shows
            // the paid label, and any other value, including null, shows the not-bought label.
            if ("0".equals(music.getIsFree())) {
                // 免费
                holder.labelView.setBackgroundResource(R.drawable.album_tv_bg_green_shape);
                holder.labelView.setTextColor(getContext().getResources().getColor(R.color.green_dark));
                holder.labelView.setText(getContext().getResources().getString(R.string.listen_album_detail_free));
            } else {
                // 收费
                if ("0".equals(music.getStatus())) {
                    // 已购买
                    holder.labelView.setBackgroundResource(R.drawable.album_tv_bg_gray_shape);
                    holder.labelView.setTextColor(getContext().getResources().getColor(R.color.text_black_9));
                    holder.labelView.setText(getContext().getResources().getString(R.string.listen_album_detail_charges_paid));
                } else {
                    // 未购买
                    holder.labelView.setBackgroundResource(R.drawable.album_tv_bg_red_shape);
                    holder.labelView.setTextColor(getContext().getResources().getColor(R.color.orange));
                    holder.labelView.setText(getContext().getResources().getString(R.string.listen_album_detail_not_free));
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.item_album_detail_list_view, viewGroup, false);
        return new ViewHolder(view);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Holds one row's four labels, filled by xUtils from their ids when the holder is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.album_index_tv)
        TextView indexView;

        @ViewInject(R.id.album_title_tv)
        TextView titleView;

        @ViewInject(R.id.album_time_tv)
        TextView timeView;

        @ViewInject(R.id.album_label_tv)
        TextView labelView;

        public ViewHolder(View itemView) {
            super(itemView);

            x.view().inject(this, itemView);
        }
    }
}
