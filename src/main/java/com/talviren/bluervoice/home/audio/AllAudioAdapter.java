/*
 * Binds audio books from the inherited items list into square grid cards that reuse the album card
 * layout and add a status tag. The card side is worked out once at construction: the display width
 * minus 40dp of spacing, split over three columns. Each bind runs the base binding, resizes the
 * card, loads cover, title and play count, and then shows or hides the tag according to the book's
 * status.
 */
package com.talviren.bluervoice.home.audio;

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
import com.talviren.httplib.own.dto.BookDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AllAudioAdapter extends ListBaseAdapter<BookDto> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Side of each square card in pixels, fixed once by computeItemSize in the constructor.
     */
    private int itemSize;

    private Context getContext() {
        return context;
    }

    public AllAudioAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        computeItemSize();
    }

    private void computeItemSize() {
        // Uses the full display width, not the width of the grid view itself.
        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // If dp2px returns 120 for 40dp, a 1080px-wide display gives (1080 - 120) / 3 = 320 per
        // card.
        itemSize = (int)((screenWidth - ViewUtil.dp2px(getContext(), 40.0f)) / 3.0f);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof ViewHolder) {
            final ViewHolder albumHolder = (ViewHolder)holder;
            // Fresh params on every bind give recycled holders the same square size.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSize, itemSize);
            albumHolder.albumCardView.setLayoutParams(params);
            // There is no bounds check here, so position must be within items.
            BookDto book = items.get(position);
            ImageHelper.getInstance().loadImage(getContext(), book.getCoverImgUrl(), R.mipmap.home_album_icon, albumHolder.albumImage);
            albumHolder.albumTitle.setText(book.getTitle());
            albumHolder.albumPlayCount.setText(String.valueOf(book.getPlayCount()));
            String status = book.getStatus();
            // Status "1" hides the tag, "2" shows it selected as not free, and "3" shows it
            // unselected as paid. Any other value, including null, hides the tag too.
            if ("1".equals(status)) {
                albumHolder.freeTag.setVisibility(View.GONE);
            } else if ("2".equals(status)) {
                albumHolder.freeTag.setVisibility(View.VISIBLE);
                albumHolder.freeTag.setSelected(true);
                albumHolder.freeTag.setText(getContext().getResources().getString(R.string.listen_album_detail_not_free));
            } else if ("3".equals(status)) {
                albumHolder.freeTag.setVisibility(View.VISIBLE);
                albumHolder.freeTag.setSelected(false);
                albumHolder.freeTag.setText(getContext().getResources().getString(R.string.listen_album_detail_charges_paid));
            } else {
                albumHolder.freeTag.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Shares the pop album grid's layout, which must also contain is_free_tv for the freeTag
        // binding.
        View view = inflater.inflate(R.layout.item_pop_album_view, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.album_cardview)
        CardView albumCardView;

        @ViewInject(R.id.album_img_iv)
        ImageView albumImage;

        @ViewInject(R.id.album_title_tv)
        TextView albumTitle;

        @ViewInject(R.id.album_play_count_tv)
        TextView albumPlayCount;

        @ViewInject(R.id.is_free_tv)
        TextView freeTag;

        public ViewHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }
    }
}
