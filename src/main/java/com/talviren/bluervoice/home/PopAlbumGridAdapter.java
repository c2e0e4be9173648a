/*
 * Feeds a grid of album cards from a list given to setAlbums, which also asks the attached view to
 * redraw. getCount pins the grid to six cells, so cells past the list's end are still inflated and
 * sized but left unfilled, and a longer list is cut to its first six. getView reuses views through
 * a tagged holder whose views xUtils injects, sets each card to a square of the size given at
 * construction, and fills in cover, play count and title.
 */
package com.talviren.bluervoice.home;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.dto.AlbumDto;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PopAlbumGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<AlbumDto> albums;
    /**
     * Side of each square card in pixels; the fraction is dropped by the int cast in getView.
     */
    private float itemSize;

    public PopAlbumGridAdapter(Context context, float size) {
        this.context = context;
        this.itemSize = size;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns null before any list is set; once a list is set, the position must be below its
     * size.
     */
    public AlbumDto getAlbum(int position) {
        return albums != null ? albums.get(position) : null;
    }

    public void setAlbums(List<AlbumDto> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list or more than six albums gives 6, otherwise the list size: 4 albums → 4, 9 →
        // 6, none set → 6.
        return albums == null || albums.size() > 6 ? 6 : albums.size();
    }

    @Override
    public Object getItem(int position) {
        return getAlbum(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pop_album_view, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)itemSize, (int)itemSize);
        holder.albumCardView.setLayoutParams(params);

        // Skips the unfilled cells that getCount adds, and a reused view for such a cell keeps
        // whatever it showed before.
        if (albums != null && position < albums.size()) {
            AlbumDto album = albums.get(position);
            ImageHelper.getInstance().loadImage(context, album.getCoverImgUrl(), R.mipmap.home_album_icon, holder.albumImage);
            int playCount = album.getPlayCount();
            holder.albumPlayCount.setText(String.valueOf(playCount));
            holder.albumTitle.setText(album.getTitle());
        }

        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.album_cardview)
        CardView albumCardView;

        @ViewInject(R.id.album_img_iv)
        ImageView albumImage;

        @ViewInject(R.id.album_title_tv)
        TextView albumTitle;

        @ViewInject(R.id.album_play_count_tv)
        TextView albumPlayCount;

        ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
