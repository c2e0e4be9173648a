/*
 * Binds album DTOs to square cover cards for a three-column grid. The card size comes from the
 * screen width once, in the constructor, and is reused on every bind. Each bind loads the cover
 * image, sets the title and chooses the tag's visibility, selected state and text from the album's
 * status code. Holder fields are filled by xUtils injection from the item layout.
 */
package com.talviren.bluervoice.home.search;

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
import com.talviren.httplib.own.dto.AlbumDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SearchAlbumAdapter extends ListBaseAdapter<AlbumDto> {
    private Context context;
    private int itemSize;
    private LayoutInflater inflater;

    SearchAlbumAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        updateItemSize();
    }

    private Context getContext() {
        return this.context;
    }

    /**
     * Subtracts 40dp of horizontal spacing from the display width and splits the rest three ways.
     * Example: a 1080 px width at density 3 gives 40dp = 120 px, so (1080 - 120) / 3 = 320 px per
     * side.
     */
    private void updateItemSize() {
        int currentScreenWidth = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        itemSize = (int) ((currentScreenWidth - ViewUtil.dp2px(getContext(), 40f)) / 3f);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        if (viewHolder instanceof ViewHolder) {
            ViewHolder itemHolder = (ViewHolder) viewHolder;
            // New params on every bind force each card to an itemSize square whatever the layout
            // file says. RelativeLayout params mean the card's parent must be a RelativeLayout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSize, itemSize);
            itemHolder.cardView.setLayoutParams(params);
            AlbumDto dto = items.get(position);
            ImageHelper.getInstance().display(getContext(), dto.getCoverImgUrl(),
                    R.mipmap.home_album_icon, itemHolder.coverImage);
            itemHolder.titleView.setText(dto.getTitle());
            String status = dto.getStatus();
            // Status "1" hides the tag; "2" and "3" show it, selected or not. Any other value
            // hides it too, so the recycled holder's tag is not kept.
            if ("1".equals(status)) {
                itemHolder.freeTag.setVisibility(View.GONE);
            } else if ("2".equals(status)) {
                itemHolder.freeTag.setVisibility(View.VISIBLE);
                // The selected flag is what separates status "2" (true) from "3" (false) for any
                // state-dependent styling, besides the different strings.
                itemHolder.freeTag.setSelected(true);
                itemHolder.freeTag.setText(getContext().getResources().getString(R.string.listen_album_detail_not_free));
            } else if ("3".equals(status)) {
                itemHolder.freeTag.setVisibility(View.VISIBLE);
                itemHolder.freeTag.setSelected(false);
                itemHolder.freeTag.setText(getContext().getResources().getString(R.string.listen_album_detail_charges_paid));
            } else {
                itemHolder.freeTag.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.item_collect_album_list_view, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * The annotated fields stay null until x.view().inject runs in the constructor and binds them
     * from itemView.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.collect_album_img_cdv)
        CardView cardView;
        @ViewInject(R.id.album_img_iv)
        ImageView coverImage;
        @ViewInject(R.id.album_title_tv)
        TextView titleView;
        @ViewInject(R.id.is_free_tv)
        TextView freeTag;

        public ViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
