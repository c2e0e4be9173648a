/*
 * Binds video search results into square cards for a two-column grid. The constructor measures the
 * screen once into itemWidth, and onCreateViewHolder inflates a card whose views the holder
 * injects. onBindViewHolder then sizes each card to itemWidth by itemWidth and fills its cover,
 * play count, title and price badge from the VideoDto at that position in the base adapter's items
 * list.
 */
package com.talviren.bluervoice.home.search;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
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
import com.talviren.httplib.own.dto.VideoDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SearchVideoAdapter extends ListBaseAdapter<VideoDto> {
    
    private LayoutInflater inflater;
    private Context context;
    
    /**
     * Width and height of every card in pixels, set once in the constructor and reused on every
     * bind.
     */
    private int itemWidth;
    
    private Context getContext() {
        return context;
    }
    
    public SearchVideoAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Must come after the context assignment above, because computeItemWidth reads it through
        // getContext.
        computeItemWidth();
    }
    
    // Two columns: screen width minus 30dp of spacing, split in half
    private void computeItemWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // For example, a 1080px display where 30dp comes to 45px gives (1080 - 45) / 2.0 = 517.5,
        // which the int cast truncates to 517.
        itemWidth = (int) ((display.getWidth() - ViewUtil.dp2px(getContext(), 30)) / 2.0f);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // Width and height are both itemWidth, so each card is square, and fresh
            // RelativeLayout params replace whatever the layout file gave the card.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
            viewHolder.cardView.setLayoutParams(params);
            final VideoDto videoDto = items.get(position);
            
            // Loads the cover from getMainImgUrl into coverImage, with home_radio_icon as the
            // fallback resource handed to the image helper.
            ImageHelper.getInstance().displayImage(context, videoDto.getMainImgUrl(), R.mipmap.home_radio_icon, viewHolder.coverImage);
            int playCount = videoDto.getPlayCount();
            // The play count is shown as the bare integer, so 1200 shows "1200" with no grouping
            // or abbreviation.
            viewHolder.playCountView.setText(String.valueOf(playCount));
            viewHolder.titleView.setText(videoDto.getTitle());
            // Status is compared as a string. "1" hides the badge, while "2" and "3" show it. Null
            // or any other value hides it too.
            String isFree = videoDto.getStatus();
            if ("1".equals(isFree)) { //免费
                viewHolder.isFreeView.setVisibility(View.GONE);
            } else if ("2".equals(isFree)) { //未购买
                viewHolder.isFreeView.setVisibility(View.VISIBLE);
                // The selected state tells the two visible badge looks apart: selected for status
                // "2", unselected for "3", each with text from string resources.
                viewHolder.isFreeView.setSelected(true);
                viewHolder.isFreeView.setText(getContext().getResources().getString(R.string.listen_album_detail_not_free));
            } else if ("3".equals(isFree)) { //已购买
                viewHolder.isFreeView.setVisibility(View.VISIBLE);
                viewHolder.isFreeView.setSelected(false);
                viewHolder.isFreeView.setText(getContext().getResources().getString(R.string.listen_album_detail_charges_paid));
            } else {
                viewHolder.isFreeView.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_collect_video_list_view, parent, false);
        return new ViewHolder(view);
    }
    
    class ViewHolder extends RecyclerView.ViewHolder {
        
        @ViewInject(R.id.collect_video_cardview)
        CardView cardView;
    
        @ViewInject(R.id.collect_video_img_iv)
        ImageView coverImage;
        
        @ViewInject(R.id.collect_video_play_count_tv)
        TextView playCountView;
        
        @ViewInject(R.id.collect_video_title_tv)
        TextView titleView;

        @ViewInject(R.id.is_free_tv)
        TextView isFreeView;
        
        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the @ViewInject fields from itemView by id; without this call every field
            // stays null and binding would fail.
            x.view().inject(this, itemView);
        }
    }
}
