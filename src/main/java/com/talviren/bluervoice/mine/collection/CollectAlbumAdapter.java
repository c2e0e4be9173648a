/*
 * Binds collected albums to grid cells: each cell gets a square cover sized for three per row, the
 * cover image with a placeholder, the title and a fee label chosen by the album's status. The cell
 * size is computed once in the constructor from the display width. Binding reads items from the
 * list inherited from ListBaseAdapter after the base class has bound the holder.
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
import com.talviren.httplib.own.dto.AlbumDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 收藏专辑适配器
 */
public class CollectAlbumAdapter extends ListBaseAdapter<AlbumDto> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Edge length in pixels of each square cover, set by computeImageSize.
     */
    private int imageSize;

    public CollectAlbumAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        computeImageSize();
    }

    private Context getContext() {
        return context;
    }

    private void computeImageSize() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Takes 40dp of spacing off the display width and divides the rest by three: a 1080px
        // screen at density 3 gives (1080 − 120) / 3 = 320px per cover.
        int width = wm.getDefaultDisplay().getWidth() - ViewUtil.dp2px(getContext(), 40.0F);
        imageSize = (int) (width / 3.0f);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The base class binds first, so the values set below replace anything it set on the same
        // views.
        super.onBindViewHolder(holder, i);

        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            //设置封面大小
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imageSize, imageSize);
            // The params are RelativeLayout ones, so the card's parent in the item layout must be
            // a RelativeLayout; they replace the params the layout was inflated with.
            viewHolder.cardView.setLayoutParams(lp);

            // The position must lie within the inherited items list, otherwise get throws.
            AlbumDto albumDto = items.get(i);
            //加载封面
            ImageHelper.getInstance().displayImage(getContext(), albumDto.getCoverImgUrl(), R.mipmap.home_album_icon, viewHolder.coverImageView);
            //设置标题
            viewHolder.titleTextView.setText(albumDto.getTitle());
            // 根据状态显示收费标签
            String status = albumDto.getStatus();
            // Status "1" hides the label, "2" shows it selected with the not-free text, and "3"
            // shows it unselected with the paid text. Any other value hides the label, so no
            // state is carried over from the holder's previous item.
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
        // Inflated with the parent but not attached, so the root gets params for the RecyclerView
        // while the RecyclerView does the attaching.
        View view = inflater.inflate(R.layout.item_collect_album_list_view, parent, false);
        return new ViewHolder(view);
    }

    /**
     * ViewHolder
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.collect_album_img_cdv)
        CardView cardView;
        @ViewInject(R.id.album_img_iv)
        ImageView coverImageView;
        @ViewInject(R.id.album_title_tv)
        TextView titleTextView;
        @ViewInject(R.id.is_free_tv)
        TextView statusTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            // Injection fills the annotated views by id from this row, so they exist before the
            // first bind.
            x.view().inject(this, itemView);
        }
    }
}
