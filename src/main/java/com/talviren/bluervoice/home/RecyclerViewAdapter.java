/*
 * Binds audio book covers and titles into RecyclerView items, taken from the items list inherited
 * from ListBaseAdapter. When that list is empty, getItemCount still reports six items, which are
 * created but left unfilled. onCreateViewHolder hands off to createItemViewHolder.
 * onBindViewHolder runs the base binding first, then fills the holder and, if a listener is
 * already set, attaches a click handler that reports the bound position.
 */
package com.talviren.bluervoice.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.ListBaseAdapter;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.dto.BookDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RecyclerViewAdapter extends ListBaseAdapter<BookDto> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Read at bind time, so a listener set after items are bound reaches them only when they are
     * bound again.
     */
    private OnItemClickLitener itemClickListener;

    /**
     * Package-private, so only classes in this package can construct the adapter.
     */
    RecyclerViewAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    private Context getContext() {
        return context;
    }

    @Override
    public int getItemCount() {
        // Empty data gives 6 unfilled items (0 → 6, 4 → 4). items must not be null here.
        return items.size() == 0? 6: items.size();
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_audio_books_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof ViewHolder) {
            final ViewHolder audioHolder = (ViewHolder)holder;
            // Positions at or past items.size() are the placeholders from getItemCount and get no
            // data and no click handler.
            if (items != null && position < items.size()) {
                final BookDto audio = items.get(position);
                ImageHelper.getInstance().loadImage(getContext(), audio.getCoverImgUrl(), R.mipmap.home_audio_icon, audioHolder.audioImage);
                audioHolder.audioTitle.setText(audio.getTitle());

                if (itemClickListener != null) {
                    audioHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // position is captured when the item is bound, so the callback reports
                            // the position from the last bind.
                            itemClickListener.onItemClick(audioHolder.itemView, position);
                        }
                    });
                }
            }
        }
    }

    public void setOnItemClickListener(OnItemClickLitener itemClickListener) {
        this.itemClickListener=itemClickListener;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int pos);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.audio_img_iv)
        ImageView audioImage;

        @ViewInject(R.id.audio_title_tv)
        TextView audioTitle;

        public ViewHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }
}
