/*
 * Supplies rows for a RecyclerView listing groups, one row per GroupDto in the inherited items
 * list. onCreateViewHolder inflates the row layout, and the ViewHolder binds its child views
 * through xUtils injection. onBindViewHolder then fills those views for a position with the
 * group's avatar, name, relative update time, last message and unread count. The context given at
 * construction is used both for inflating and for image loading.
 */
package com.talviren.bluervoice.intercom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.ListBaseAdapter;
import com.talviren.bluervoice.utils.DateStampUtils;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.dto.GroupDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class IntercomRecyclerAdapter extends ListBaseAdapter<GroupDto> {

    // ===========Fields===========
    private Context context;
    private LayoutInflater inflater;
    // ===========Getter/Setter===========
    public Context getContext() {
        return context;
    }

    // ===========Function===========
    IntercomRecyclerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    // ===========Override===========
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of other types and null entries are skipped.
        if (holder instanceof ViewHolder) {
            ViewHolder itemHolder = (ViewHolder) holder;
            GroupDto dto = items.get(position);
            if (dto != null) {
                ImageHelper.getInstance().displayImage(getContext(), dto.getHeadImgUrl(), R.mipmap.device_head_img_icon, itemHolder.profileImage);
                itemHolder.nameText.setText(dto.getGroupName());
                itemHolder.timeText.setText(DateStampUtils.formatRelative(dto.getUpdateTime()));
                // The badge appears only for a positive count, e.g. 3 shows "3", while 0 hides it
                // with GONE so it takes no space in the row.
                if (dto.getNewMsgCount() > 0L) {
                    itemHolder.messageCountText.setVisibility(View.VISIBLE);
                    itemHolder.messageCountText.setText(String.valueOf(dto.getNewMsgCount()));
                } else {
                    itemHolder.messageCountText.setVisibility(View.GONE);
                }
                itemHolder.lastMsgText.setText(dto.getLastMsg());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false gives the view the parent's layout params without attaching it, since
        // RecyclerView adds the view itself.
        View view = inflater.inflate(R.layout.item_intercom_list_view, parent, false);
        return new ViewHolder(view);
    }

    // ===========Inner Class===========
    class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.profile_image)
        ImageView profileImage;
        @ViewInject(R.id.name_tv)
        TextView nameText;
        @ViewInject(R.id.time_tv)
        TextView timeText;
        @ViewInject(R.id.voice_lastmsg_tv)
        TextView lastMsgText;
        @ViewInject(R.id.message_count_tv)
        TextView messageCountText;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the @ViewInject fields above from itemView, so they are null until this runs.
            x.view().inject(this, itemView);
        }
    }
}
