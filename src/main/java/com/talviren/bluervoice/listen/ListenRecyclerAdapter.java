/*
 * Fills the album grid. Each row shows a cover image that ImageHelper loads from the category's
 * image URL, with a mipmap resource passed alongside, and the category name below it.
 * onCreateViewHolder inflates the row and xUtils injects its views. onBindViewHolder reads the
 * CategoryDto at the bound position from the inherited items list.
 */
package com.talviren.bluervoice.listen;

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
import com.talviren.httplib.own.dto.CategoryDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ListenRecyclerAdapter extends ListBaseAdapter<CategoryDto> {
    /**
     * Kept so getContext can hand it to ImageHelper on every bind.
     */
    private Context context;
    private LayoutInflater inflater;

    ListenRecyclerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // The position indexes items directly, so it must already count only album rows and
            // not any header.
            CategoryDto categoryDto = items.get(position);
            ImageHelper.getInstance().displayImage(getContext(), categoryDto.getImgUrl(), R.mipmap.listen_album_icon, viewHolder.coverImage);
            viewHolder.titleText.setText(categoryDto.getName());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.item_listen_list_view, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public Context getContext() {
        return context;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.listen_img_iv)
        ImageView coverImage;
        @ViewInject(R.id.listen_title_tv)
        TextView titleText;

        public ViewHolder(View view) {
            super(view);
            // Fills coverImage and titleText from their annotations; both are null until this call
            // runs.
            x.view().inject(this, view);
        }
    }
}
