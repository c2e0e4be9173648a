/*
 * A list adapter over Integer items: each row inflates item_taegyo_list_view and is bound with no
 * data, while the header, item list and click listener come through BaseRecyclerAdapter.
 */
package com.talviren.bluervoice.taegyo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseRecyclerAdapter;

import org.xutils.x;

public class TaegyoRecyclerAdapter extends BaseRecyclerAdapter<Integer> {


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_taegyo_list_view, parent, false);
        return new TaegyoRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position, Integer object) {
        // Binding leaves every row exactly as inflated; the Integer value is unused.
        if (holder instanceof TaegyoRecyclerAdapter.ViewHolder) {
        }
    }

    class ViewHolder extends BaseRecyclerAdapter.Holder {
        public ViewHolder(View itemView) {
            super(itemView);
            // xUtils injects any @ViewInject fields of this holder from the row view; none are
            // declared yet.
            x.view().inject(this, itemView);
        }
    }
}
