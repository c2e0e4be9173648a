/*
 * Binds collected articles to list rows showing cover, title, view count and a relative update
 * time. Rows are inflated from item_collect_small_coup_list_view, and their views are injected by
 * xUtils in the holder constructor.
 */
package com.talviren.bluervoice.mine.collection;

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
import com.talviren.httplib.own.dto.ArticleDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 收藏文章列表适配器
 */
public class CollectCoupAdapter extends ListBaseAdapter<ArticleDto> {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Package-private, so only classes in this package can create it.
     */
    CollectCoupAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    private Context getContext() {
        return context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base class binds first; the values set below replace anything it set on the same
        // views.
        super.onBindViewHolder(holder, position);
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;

            // A null list or a position past its end returns early, leaving the row showing
            // whatever it was last bound to.
            if (items == null || position >= items.size()) {
                return;
            }
            ArticleDto articleDto = items.get(position);
            //设置封面
            ImageHelper.getInstance().displayImage(getContext(), articleDto.getCoverImgUrl()
                    , R.mipmap.home_coup_icon, viewHolder.coverImageView);
            //设置标题
            viewHolder.titleTextView.setText(articleDto.getTitle());
            //设置观看数目
            int watchCount = articleDto.getViewCount();
            // Converted to text first, since setText with a bare int would be read as a resource
            // id; the update time below fills the rcoup_update_time format string with
            // DateStampUtils.formatRelative of the add time.
            viewHolder.watchCountTextView.setText(String.valueOf(watchCount));
            //设置更新时间
            viewHolder.timeTextView.setText(getContext().getResources().getString(R.string.rcoup_update_time
                    , DateStampUtils.formatRelative(articleDto.getAddTime())));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, as the RecyclerView
        // attaches rows itself.
        View view = inflater.inflate(R.layout.item_collect_small_coup_list_view, parent, false);
        return new ViewHolder(view);
    }

    /**
     * ViewHolder
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.coup_img_iv)
        ImageView coverImageView;
        @ViewInject(R.id.coup_title_tv)
        TextView titleTextView;
        @ViewInject(R.id.coup_watch_count_tv)
        TextView watchCountTextView;
        @ViewInject(R.id.coup_time_tv)
        TextView timeTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
