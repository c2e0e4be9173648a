/*
 * Supplies the rows for a list of Integer items. createItemViewHolder inflates one row layout per
 * item and wraps it in a ViewHolder. The holder's constructor runs xUtils view injection against
 * that row. bindItem writes nothing to the row.
 */
package com.talviren.bluervoice.home.ranking;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseRecyclerAdapter;

import org.xutils.x;

public class AllClassifyRecyclerAdapter extends BaseRecyclerAdapter<Integer> {
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row gets the RecyclerView's layout params, and attachToRoot
        // is false because the RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_all_classify_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position, Integer item) {
        if (holder instanceof ViewHolder) {

        }
    }

    class ViewHolder extends Holder {

        public ViewHolder(View itemView) {
            super(itemView);
            // Injection binds the holder's xUtils-annotated members to views inside this row, so
            // it has to run after super() has stored itemView.
            x.view().inject(this, itemView);
        }
    }
}
