/*
 * Binds UserMessageDto items held by the base list adapter into RecyclerView rows, each showing a
 * relative time and the message content. Every row is inflated from one item layout, and its text
 * views are injected by xUtils in the holder constructor.
 */
package com.talviren.bluervoice.mine.message;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.ListBaseAdapter;
import com.talviren.bluervoice.utils.DateStampUtils;
import com.talviren.httplib.own.dto.UserMessageDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MessageAdapter extends ListBaseAdapter<UserMessageDto> {
    private LayoutInflater inflater;

    public MessageAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base class binds first; only holders of this adapter's own ViewHolder type are
        // filled here, and any other holder is not touched.
        super.onBindViewHolder(holder, position);
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // The position indexes items directly, so it must match the list the base adapter
            // counts.
            UserMessageDto messageDto = items.get(position);
            viewHolder.msgTimeTv.setText(DateStampUtils.formatRelative(messageDto.getAddTime()));
            viewHolder.msgContentTv.setText(messageDto.getContent());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row gets fitting layout params.
        View view = inflater.inflate(R.layout.item_mine_msg_detail_list_view, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.msg_time_tv)
        TextView msgTimeTv;
        @ViewInject(R.id.msg_content_tv)
        TextView msgContentTv;

        public ViewHolder(View view) {
            super(view);
            // Binds the annotated fields from the row view, so they are set before
            // onBindViewHolder reads them.
            x.view().inject(this, view);
        }
    }
}
