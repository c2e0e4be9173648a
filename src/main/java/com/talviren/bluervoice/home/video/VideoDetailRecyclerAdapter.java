/*
 * Renders VideoDetailDto items as square cells that show a 1-based number and a price tag, with
 * one cell marked selected. Each cell's view_lyt is sized from the constructor's size value.
 * setSelectedPosition moves the selection and rebinds every row.
 */
package com.talviren.bluervoice.home.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseRecyclerAdapter;
import com.talviren.httplib.own.dto.VideoDetailDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VideoDetailRecyclerAdapter extends BaseRecyclerAdapter<VideoDetailDto> {
    private LayoutInflater inflater;
    /**
     * Position shown as selected. It starts at 0, so the first row is selected until
     * setSelectedPosition is called.
     */
    private int selectedIndex;
    /**
     * Used as both the width and the height of view_lyt, and cast to int, so 120.7f becomes 120.
     */
    private float itemSize;

    public VideoDetailRecyclerAdapter(Context context, float size) {
        inflater = LayoutInflater.from(context);
        itemSize = size;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.item_video_set_list_view, parent, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) itemSize, (int) itemSize);
        view.findViewById(R.id.view_lyt).setLayoutParams(params);
        return new ViewHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, int position, VideoDetailDto dto) {
        if (viewHolder instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) viewHolder;
            // The label is 1-based: position 0 shows "1".
            holder.indexTv.setText(String.valueOf(position + 1));
            if (selectedIndex == position) {
                holder.indexTv.setSelected(true);
            } else {
                holder.indexTv.setSelected(false);
            }

            // The tag is hidden when isFree is "0", and also when isFree is anything else but
            // status is "0". Only a non-"0" isFree together with a non-"0" status shows it.
            if ("0".equals(dto.getIsFree())) {
                // 免费
                holder.isFreeTv.setVisibility(View.GONE);
            } else {
                // 收费
                if ("0".equals(dto.getStatus())) {
                    // 已购买
                    holder.isFreeTv.setVisibility(View.GONE);
                } else {
                    holder.isFreeTv.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    class ViewHolder extends BaseRecyclerAdapter<VideoDetailDto>.Holder {

        @ViewInject(R.id.video_index_tv)
        TextView indexTv;
        @ViewInject(R.id.is_free_tv)
        TextView isFreeTv;

        public ViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    public void setSelectedPosition(int position) {
        selectedIndex = position;
        // Rebinds every row rather than one, because the previously selected row must also clear
        // its selected state.
        notifyDataSetChanged();
    }
}
