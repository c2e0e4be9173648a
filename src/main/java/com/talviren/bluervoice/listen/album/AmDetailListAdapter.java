/*
 * Binds the track list of an album detail screen. Each MusicDto row shows its 1-based position,
 * its title, its formatted duration and a colored label. Rows come from the items list of
 * ListBaseAdapter and are inflated from item_album_detail_list_view. ViewHolder fields are filled
 * by xUtils view injection.
 */
package com.talviren.bluervoice.listen.album;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.ListBaseAdapter;
import com.talviren.bluervoice.utils.DateStampUtils;
import com.talviren.httplib.own.dto.MusicDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//专辑详情页面 Adapter
public class AmDetailListAdapter  extends ListBaseAdapter<MusicDto> {

    private Context context;
    private LayoutInflater inflater;

    public AmDetailListAdapter(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    //创建ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.item_album_detail_list_view, parent, false);
        return new ViewHolder(view);
    }
    //绑定数据
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        super.onBindViewHolder(viewHolder, position);
        // Only this adapter's own ViewHolder is bound here; other holder types get just the base
        // class's binding.
        if(viewHolder instanceof ViewHolder)
        {
            // The row number is position + 1, so the first item shows "1" and numbering follows
            // the order of items. The time text is formatted from getMusicLength by
            // DateStampUtils.
            ViewHolder holder = (ViewHolder) viewHolder;
            //获取歌曲信息
            MusicDto music = items.get(position);
            //设置歌曲序列
            holder.indexText.setText(String.valueOf(position+1));
            //设置歌曲名称
            holder.titleText.setText(music.getTitle());
            //设置歌曲时间
            holder.timeText.setText(DateStampUtils.formatDurationHms(music.getMusicLength()));

            //加载标签
            Log.d("ContentValues", "onBindViewHolder: music=" + music);
            // Label choice: isFree "0" gives the green free label. Otherwise status "0" gives the
            // gray charges-paid label, and any other status, null included, gives the orange
            // not-free label on the red background. Each branch sets background, text color and
            // text together, so a recycled row never keeps parts of an earlier label.
            if("0".equals(music.getIsFree()))
            {
                //免费
                holder.labelText.setBackgroundResource(R.drawable.album_tv_bg_green_shape);
				holder.labelText.setTextColor(getContext().getResources().getColor(R.color.green_dark));
				holder.labelText.setText(getContext().getResources().getString(R.string.listen_album_detail_free));
            }
            else
            {
            	if("0".equals(music.getStatus())) {
            		holder.labelText.setBackgroundResource(R.drawable.album_tv_bg_gray_shape);
					holder.labelText.setTextColor(getContext().getResources().getColor(R.color.text_black_9));
                    holder.labelText.setText(getContext().getResources().getString(R.string.listen_album_detail_charges_paid));
                } else {
            		holder.labelText.setBackgroundResource(R.drawable.album_tv_bg_red_shape);
					holder.labelText.setTextColor(getContext().getResources().getColor(R.color.orange));
                    holder.labelText.setText(getContext().getResources().getString(R.string.listen_album_detail_not_free));
                }
            }
        }
    }
    //获取上下文
    public Context getContext()
    {
        // Returns the context given to the constructor; onBindViewHolder resolves colors and
        // strings through it.
        return context;
    }
    //ViewHolder
    class ViewHolder extends RecyclerView.ViewHolder
    {
        //歌曲名称
        @ViewInject(R.id.album_title_tv)
        TextView titleText;
        //歌曲时间
        @ViewInject(R.id.album_time_tv)
        TextView timeText;
        //歌曲序列
        @ViewInject(R.id.album_index_tv)
        TextView indexText;
        //标签
        @ViewInject(R.id.album_label_tv)
        TextView labelText;

        public ViewHolder(View view)
        {
            super(view);
            // Fills the @ViewInject fields from the row view; they stay null until this runs.
            x.view().inject(this, view);
        }
    }
}
