/*
 * Feeds a grid of video cards from a list given to setVideos, which also triggers a redraw.
 * getCount reports two cells when the list is missing or longer, and the list size otherwise, so
 * extra cells are inflated but left unfilled. getView reuses views through a tagged holder
 * injected by xUtils, sizes each card from the width given at construction at a 3:2 ratio, and
 * loads the main image and title.
 */
package com.talviren.bluervoice.home;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.dto.VideoDto;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VideoGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<VideoDto> videos;
    /**
     * Card width in pixels; getView derives the card height from it.
     */
    private float itemSize;

    public VideoGridAdapter(Context context, float size) {
        this.context = context;
        this.itemSize = size;
        inflater = LayoutInflater.from(context);
    }

    public VideoDto getVideo(int position) {
        return videos == null? null: videos.get(position);
    }

    public void setVideos(List<VideoDto> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // For example: null → 2, one video → 1, five videos → 2.
        return videos == null || videos.size() > 2 ? 2 : videos.size();
    }

    @Override
    public Object getItem(int position) {
        return getVideo(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_video_view, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Height is two thirds of the width, truncated: a width of 300.0 gives 300 by 200, and
        // 100.0 gives 100 by 66.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)itemSize, (int)(itemSize*2.0f/3) );
        holder.videoCardView.setLayoutParams(params);

        if (videos != null && position < videos.size()) {
            VideoDto video = videos.get(position);
            ImageHelper.getInstance().loadImage(context, video.getMainImgUrl(), R.mipmap.home_video_icon, holder.videoImage);
            holder.videoTitle.setText(video.getTitle());
        }

        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.video_cardview)
        CardView videoCardView;

        @ViewInject(R.id.video_img_iv)
        ImageView videoImage;

        @ViewInject(R.id.video_title_tv)
        TextView videoTitle;

        ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
