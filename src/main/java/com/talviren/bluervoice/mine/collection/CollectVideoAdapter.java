/*
 * Binds collected videos to square grid cells sized for two per row, showing the cover from the
 * main image URL, the play count, the title and a fee label chosen by status. The size is computed
 * once in the constructor from the display width and reused for every bind. Items come from the
 * list held by ListBaseAdapter.
 */
package com.talviren.bluervoice.mine.collection;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.ListBaseAdapter;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.dto.VideoDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 收藏的视频适配器
 */
public class CollectVideoAdapter extends ListBaseAdapter<VideoDto> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Pixel edge length of each square cover.
     */
    private int imageSize;

    public CollectVideoAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        computeImageSize();
    }

    private Context getContext() {
        return context;
    }

    private void computeImageSize() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Takes 30dp of spacing off the display width and halves the rest: a 1080px screen at
        // density 3 gives (1080 − 90) / 2 = 495px.
        int width = wm.getDefaultDisplay().getWidth() - ViewUtil.dp2px(getContext(), 30.0F);
        imageSize = (int) (width / 2.0f);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Base binding runs first, so the settings below replace it for the same views.
        super.onBindViewHolder(holder, i);

        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            //设置封面大小
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imageSize, imageSize);
            // New RelativeLayout params on each bind make the card imageSize square, so the card's
            // parent must be a RelativeLayout.
            viewHolder.cardView.setLayoutParams(lp);

            // i must be a valid index into items, or get throws.
            VideoDto videoDto = items.get(i);
            //加载封面
            ImageHelper.getInstance().displayImage(context, videoDto.getMainImgUrl(), R.mipmap.home_radio_icon, viewHolder.coverImageView);
            //加载数目
            int playCount = videoDto.getPlayCount();
            // String.valueOf keeps setText from treating the count as a string resource id.
            viewHolder.playCountTextView.setText(String.valueOf(playCount));
            //设置标题
            viewHolder.titleTextView.setText(videoDto.getTitle());
            // 根据状态显示收费标签
            String status = videoDto.getStatus();
            // Status "1" hides the label, "2" shows it selected with the not-free text, and "3"
            // shows it unselected with the paid text. Any other value hides it, so the label
            // never keeps the state the holder last had.
            if ("1".equals(status)) {
                viewHolder.statusTextView.setVisibility(View.GONE);
            } else if ("2".equals(status)) {
                viewHolder.statusTextView.setVisibility(View.VISIBLE);
                viewHolder.statusTextView.setSelected(true);
                viewHolder.statusTextView.setText(getContext().getResources().getString(R.string.listen_album_detail_not_free));
            } else if ("3".equals(status)) {
                viewHolder.statusTextView.setVisibility(View.VISIBLE);
                viewHolder.statusTextView.setSelected(false);
                viewHolder.statusTextView.setText(getContext().getResources().getString(R.string.listen_album_detail_charges_paid));
            } else {
                viewHolder.statusTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the parent for layout params but not attached; the RecyclerView
        // attaches them.
        View view = inflater.inflate(R.layout.item_collect_video_list_view, parent, false);
        return new ViewHolder(view);
    }

    /**
     * ViewHolder
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.collect_video_img_iv)
        ImageView coverImageView;
        @ViewInject(R.id.collect_video_title_tv)
        TextView titleTextView;
        @ViewInject(R.id.is_free_tv)
        TextView statusTextView;
        @ViewInject(R.id.collect_video_play_count_tv)
        TextView playCountTextView;
        @ViewInject(R.id.collect_video_cardview)
        CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated views by id from this row so the bind step can use them.
            x.view().inject(this, itemView);
        }
    }
}
