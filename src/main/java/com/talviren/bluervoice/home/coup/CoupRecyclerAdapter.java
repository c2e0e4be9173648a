/*
 * Binds ArticleDto rows for the article list. onCreateViewHolder inflates item_all_coup_list_view
 * into a ViewHolder whose fields xUtils injects, and onBindViewHolder fills those fields from the
 * item list that ListBaseAdapter holds.
 */
package com.talviren.bluervoice.home.coup;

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
 * 百宝箱（文章）列表适配器
 * 
 *
 */
public class CoupRecyclerAdapter extends ListBaseAdapter<ArticleDto> {

    private LayoutInflater inflater;
    private Context context;

    /**
     * Keeps the context for resources and image loading, and builds the inflater once for every
     * row.
     */
    public CoupRecyclerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    private Context getContext() {
        return context;
    }

    
    @Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		// Only holders of this ViewHolder type are filled; the cover falls back to home_coup_icon.
		if(holder instanceof ViewHolder){
			ViewHolder viewHolder = (ViewHolder) holder;
			// position indexes items directly, the list inherited from ListBaseAdapter.
			ArticleDto dto = items.get(position);
			ImageHelper.getInstance().loadImage(getContext(), dto.getCoverImgUrl()
					, R.mipmap.home_coup_icon, viewHolder.coupImage);
			viewHolder.titleTv.setText(dto.getTitle());
			// The count becomes a String first; an int given to setText would be looked up as a
			// string resource id.
			viewHolder.watchCountTv.setText(String.valueOf(dto.getViewCount()));
			// The add time is formatted by DateStampUtils.formatRelative and placed into the
			// rcoup_update_time text.
			viewHolder.timeTv.setText(getContext().getResources()
					.getString(R.string.rcoup_update_time, DateStampUtils.formatRelative(dto.getAddTime())));
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.item_all_coup_list_view, parent, false);
        return new ViewHolder(view);
	}

	class ViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.coup_img_iv)
        ImageView coupImage;
        @ViewInject(R.id.coup_title_tv)
        TextView titleTv;
        @ViewInject(R.id.coup_watch_count_tv)
        TextView watchCountTv;
        @ViewInject(R.id.coup_time_tv)
        TextView timeTv;

        public ViewHolder(View view) {
            super(view);
            // Binds the annotated fields from the row view; without this call they stay null.
            x.view().inject(this, view);
        }

    }
}
