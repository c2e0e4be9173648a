/*
 * Binds listening-history tracks to list rows that show a 1-based index, the title and a formatted
 * duration. onCreateViewHolder inflates a row, and its ViewHolder injects the views.
 * onBindViewHolder fills them from items and attaches a push-icon handler that opens PushActivity
 * with the track's details as extras.
 */
package com.talviren.bluervoice.mine.listened;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.ListBaseAdapter;
import com.talviren.bluervoice.push.PushActivity;
import com.talviren.bluervoice.utils.DateStampUtils;
import com.talviren.httplib.own.dto.MusicDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 已收听曲目列表的适配器
 */
public class ListenedRecyclerAdapter extends ListBaseAdapter<MusicDto> {

    private Context context;
    private LayoutInflater inflater;

    ListenedRecyclerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the context given to the constructor, which is used to build and start the push
     * intent.
     */
    private Context requireContext() {
        return this.context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            final MusicDto music = items.get(position);
            // Positions start at 0, so the first row shows 1.
            viewHolder.indexText.setText(String.valueOf(position+1));
            viewHolder.nameText.setText(music.getTitle());
            viewHolder.timeText.setText(DateStampUtils.formatDurationHms(music.getMusicLength()));
            // A new listener is set on every bind, so a recycled row always pushes the track it
            // currently shows; music is final so the anonymous listener can capture it.
            viewHolder.pushIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(requireContext(), PushActivity.class);
                    intent.putExtra("com.talviren.bluervoice.EXTRA_PUSH_TYPE", "2");
                    intent.putExtra("com.talviren.bluervoice.EXTRA_PUSH_CONTENT", music.getTitle());
                    intent.putExtra("com.talviren.bluervoice.EXTRA_PUSH_COVER_IMG", music.getImgUrl());
                    intent.putExtra("com.talviren.bluervoice.EXTRA_PUSH_MUSIC_URL", music.getMusicUrl());
                    // The ID is sent as a string, like the other extras.
                    intent.putExtra("com.talviren.bluervoice.EXTRA_PUSH_MUSIC_ID", String.valueOf(music.getMusicId()));
                    requireContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * 创建列表项视图
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = inflater.inflate(R.layout.item_listened_list_view, viewGroup, false);
        return new ViewHolder(v);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.index_tv)
        TextView indexText;

        @ViewInject(R.id.name_tv)
        TextView nameText;

        @ViewInject(R.id.time_tv)
        TextView timeText;

        @ViewInject(R.id.push_iv)
        ImageView pushIcon;

        public ViewHolder(View v) {
            super(v);
            // Fills this holder's @ViewInject fields from the inflated row view.
            x.view().inject(this, v);
        }
    }
}
