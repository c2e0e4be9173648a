/*
 * Binds VideoDetailDto entries to list rows that show a cover image, the add time as a yyyy-MM-dd
 * date, the title and a price tag. The tag has three states driven by isFree and status.
 * VideoPlayActivity refreshes these states by passing the data back in after a purchase.
 */
package com.talviren.bluervoice.home.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseRecyclerAdapter;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.dto.VideoDetailDto;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VideoPlayAdapter extends BaseRecyclerAdapter<VideoDetailDto> {
    private LayoutInflater inflater;
    private Context context;
    /**
     * One formatter per adapter, shared by all its rows and using the device's default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public VideoPlayAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.item_video_play_list_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, int i, VideoDetailDto item) {
        if (viewHolder instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) viewHolder;
            // Reads the row through getItem(i) rather than the item parameter.
            VideoDetailDto dto = getItem(i);
            ImageHelper.getInstance().displayImage(getContext(), dto.getCoverImgUrl(),
                    R.mipmap.home_video_icon, holder.imgIv);
            holder.timeTv.setText(dateFormat.format(dto.getAddTime()));
            holder.nameTv.setText(dto.getTitle());
            // An isFree of "0" hides the tag. Otherwise a status of "0" shows it unselected with
            // the paid string, and any other status shows it selected with the not-free string.
            // Unlike VideoDetailRecyclerAdapter, a paid entry keeps a visible tag here.
            if ("0".equals(dto.getIsFree())) {
                // 免费
                holder.isFreeTv.setVisibility(View.GONE);
            } else {
                // 收费
                if ("0".equals(dto.getStatus())) {
                    // 已购买
                    holder.isFreeTv.setVisibility(View.VISIBLE);
                    // Selected state is set in both visible branches because a recycled holder
                    // keeps the previous row's state.
                    holder.isFreeTv.setSelected(false);
                    holder.isFreeTv.setText(getContext().getResources().getString(
                            R.string.listen_album_detail_charges_paid));
                } else {
                    holder.isFreeTv.setVisibility(View.VISIBLE);
                    holder.isFreeTv.setSelected(true);
                    holder.isFreeTv.setText(getContext().getResources().getString(
                            R.string.listen_album_detail_not_free));
                }
            }
        }
    }

    /**
     * A plain RecyclerView holder whose fields xUtils injects from the row view.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.video_img_iv)
        ImageView imgIv;
        @ViewInject(R.id.video_name_tv)
        TextView nameTv;
        @ViewInject(R.id.video_time_tv)
        TextView timeTv;
        @ViewInject(R.id.is_free_tv)
        TextView isFreeTv;

        public ViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * Context from the constructor, used for loading images and looking up strings.
     */
    public Context getContext() {
        return context;
    }
}
