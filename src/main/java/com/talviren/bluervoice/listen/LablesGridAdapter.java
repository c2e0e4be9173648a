/*
 * Shows hot labels as a row of text items, one TextView per HotLabelDto title. onCreateViewHolder
 * inflates the row layout and xUtils injects its TextView. onBindViewHolder writes the title at
 * the bound position and, if a listener is set, attaches a click handler that reports the row view
 * and that position. A listener set later reaches only rows bound after it is set.
 */
package com.talviren.bluervoice.listen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.ListBaseAdapter;
import com.talviren.httplib.own.dto.HotLabelDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LablesGridAdapter extends ListBaseAdapter<HotLabelDto> {

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
    /**
     * Null until setOnItemClickListener is called; while it is null, bound rows get no click
     * handler.
     */
    private OnItemClickLitener itemClickListener;
    private LayoutInflater inflater;

    LablesGridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickLitener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // Reports zero rows while the inherited items list is null, so an adapter with no data yet
        // shows nothing instead of throwing.
        return items!=null?items.size():0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView attaches the row itself; parent only supplies
        // the layout params.
        View view = inflater.inflate(R.layout.item_hot_lables_view, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder,position);
        if (holder instanceof ViewHolder){
            final ViewHolder viewHolder = (ViewHolder) holder;
            if (itemClickListener != null) {
                // Each bind of a recycled holder replaces its previous click listener, so a click
                // always reports the position from the latest bind.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the position captured at bind time; a row bound at 2 reports 2
                        // until it is bound again.
                        itemClickListener.onItemClick(viewHolder.itemView, position);
                    }
                });
            }
            HotLabelDto hotLabelDto = items.get(position);
            viewHolder.labelText.setText(hotLabelDto.getTitle());
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.hot_lable_tv)
        TextView labelText;

        public ViewHolder(View view) {
            super(view);
            // Fills labelText from its @ViewInject annotation; the field is null until this call
            // runs.
            x.view().inject(this, view);
        }
    }
}
