/*
 * Backs a list view with a list of MusicDto tracks, showing each row's 1-based position, title and
 * duration, plus a marker on the row whose music id equals playingMusicId. In edit mode the
 * position number gives way to a checkbox, and row clicks toggle that track's id in checkedItems
 * instead of reaching the OnItemClickListener. getCheckedIds turns the selection into a
 * comma-separated id string. Replacing the list or leaving edit mode clears the selection, and
 * every setter redraws the rows through notifyDataSetChanged.
 */
package com.talviren.bluervoice.listen.play;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.utils.DateStampUtils;
import com.talviren.httplib.own.dto.MusicDto;

import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PlayListAdapter extends BaseAdapter{
    private List<MusicDto> musicList;
    /**
     * -1 marks no row, unless some track actually has music id -1.
     */
    private int playingMusicId = -1;
    private boolean editMode;

    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public PlayListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    // checked music id -> list position
    private HashMap<Integer,Integer> checkedItems = new HashMap<Integer,Integer>();

    /**
     * Joins the checked ids with commas and no trailing comma, by comparing a counter to size-1:
     * keys {3, 7} give "3,7", and an empty selection gives "". The order is the HashMap's key
     * iteration order, not list order.
     */
    public String getCheckedIds(){
        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        for(int id:checkedItems.keySet()){
            if(i==checkedItems.size()-1){
                stringBuilder.append(id);
            }else {
                stringBuilder.append(id).append(",");
            }
            i++;
        }
        return stringBuilder.toString();
    }
    public void setPlayingMusicId(int playingMusicId) {
        this.playingMusicId = playingMusicId;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Selections are cleared because their ids and positions belong to the old list; a null list
     * is allowed and yields zero rows.
     */
    public void setMusicList(List<MusicDto> list) {
        this.musicList = list;
        checkedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Leaving edit mode throws the selection away, so re-entering starts with nothing checked.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            checkedItems.clear();
        }
        notifyDataSetChanged();
    }

    public MusicDto getMusic(int position) {
        // With a non-null list the position must be in range, or List.get throws.
        return musicList == null ? null : musicList.get(position);
    }

    @Override
    public int getCount() {
        return musicList == null ? 0 : musicList.size();
    }

    @Override
    public Object getItem(int position) {
        return getMusic(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names a slot rather than a track once the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a fresh row is inflated once and its ViewHolder kept in the tag, so
        // later binds skip view lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_play_list_view, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MusicDto music = getMusic(position);
        if (music != null) {
            holder.positionTv.setText(String.valueOf(position + 1));
            holder.titleTv.setText(music.getTitle());
            holder.timeTv.setText(DateStampUtils.formatDurationHms(music.getMusicLength()));
            holder.playImageView.setVisibility(playingMusicId == music.getMusicId() ? View.VISIBLE : View.INVISIBLE);
            // A new listener is attached on each bind and captures the editMode of that moment, so
            // clicks follow the mode of the last redraw; setEditMode's notifyDataSetChanged
            // rebinds rows to update it.
            holder.itemView.setOnClickListener(new ItemClickListener(editMode,music.getMusicId(),position));
            if (editMode) {
                holder.positionTv.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                // Checked state is re-derived from the map on every bind, because a recycled row
                // may still show another track's checkbox state.
                holder.checkBox.setChecked(checkedItems.containsKey(music.getMusicId()));
            } else {
                holder.positionTv.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private class ItemClickListener implements View.OnClickListener{
        private final int musicId;
        private final boolean editMode;
        private final int position;
        ItemClickListener(boolean editMode,int musicId,int position) {
            this.musicId = musicId;
            this.position = position;
            this.editMode = editMode;
        }
        @Override
        public void onClick(View v) {
            if (!editMode) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            } else {
                // Toggles membership by music id, so a duplicate click on a checked track unchecks
                // it.
                if(checkedItems.containsKey(musicId)){
                    checkedItems.remove(Integer.valueOf(musicId));
                }else {
                    checkedItems.put(musicId,position);
                }
                // Redraws so the checkbox reflects the toggled map on the next bind.
                PlayListAdapter.this.notifyDataSetChanged();
                Log.d("ContentValues", "getView: item点击事件监听");
            }
        }
    }
    /**
     * x.view().inject fills each annotated field with the child view of the matching id in the
     * inflated row.
     */
    class ViewHolder {
        @ViewInject(R.id.position_tv)
        TextView positionTv;
        @ViewInject(R.id.item_view)
        View itemView;
        @ViewInject(R.id.title_tv)
        TextView titleTv;
        @ViewInject(R.id.time_tv)
        TextView timeTv;
        @ViewInject(R.id.play_img_iv)
        ImageView playImageView;
        @ViewInject(R.id.checkbox_cb)
        CheckBox checkBox;

        ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
