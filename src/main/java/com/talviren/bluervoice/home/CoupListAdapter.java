/*
 * Fills a compact list with up to three recommended articles, binding each row's cover, title,
 * view count and relative update time. setArticles replaces the list and notifies the view.
 * getView reuses rows through a ViewHolder whose views xUtils injects.
 */
package com.talviren.bluervoice.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.utils.DateStampUtils;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.dto.ArticleDto;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 功能：首页小编推荐列表（缩小版本）
 *
 * 设置数据后通知更新
 */
public class CoupListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private List<ArticleDto> articles;

    public CoupListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns null when no list is set. Otherwise the position must be below the list size,
     * because List.get is called directly.
     */
    public ArticleDto getArticle(int position) {
        return articles == null ? null : articles.get(position);
    }

    /**
     * Keeps the caller's list reference as given and asks the attached view to redraw.
     */
    public void setArticles(List<ArticleDto> articles) {
        this.articles = articles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Caps the row count at three. A list of 2 gives 2 rows, a list of 5 gives 3, and a null
        // list also gives 3.
        return articles != null && articles.size() <= 3 ? articles.size() : 3;
    }

    @Override
    public Object getItem(int position) {
        return getArticle(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_small_coup_list_view, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // This bounds check covers rows beyond the data, such as the three rows reported for a
        // null list. Those rows are returned unbound, so a reused view keeps whatever it last
        // showed.
        if (articles != null && position < articles.size()) {
            ArticleDto article = articles.get(position);
            // The cover loads from its URL, and home_coup_icon is the placeholder drawable.
            ImageHelper.getInstance().displayImage(getContext(), article.getCoverImgUrl(), R.mipmap.home_coup_icon, holder.coverIv);
            holder.titleTv.setText(article.getTitle());
            holder.watchCountTv.setText(String.valueOf(article.getViewCount()));
            // The relative time from DateStampUtils is put into the rcoup_update_time format
            // string.
            holder.timeTv.setText(getContext().getResources().getString(R.string.rcoup_update_time,
                    DateStampUtils.formatRelative(article.getAddTime())));
        }
        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.coup_img_iv)
        ImageView coverIv;
        @ViewInject(R.id.coup_title_tv)
        TextView titleTv;
        @ViewInject(R.id.coup_watch_count_tv)
        TextView watchCountTv;
        @ViewInject(R.id.coup_time_tv)
        TextView timeTv;

        /**
         * Binds the annotated fields from the row view, which is why getView tags each new row
         * with its holder.
         */
        ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
