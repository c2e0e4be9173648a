/*
 * Adapts a list of integers to rows inflated from item_address_list_view; each row gets a holder
 * whose xUtils-annotated fields are injected from the row view.
 */
package com.talviren.bluervoice.mine.address;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseRecyclerAdapter;

import org.xutils.x;

/**
 * 地址列表适配器
 */
public class AddressRecyclerAdapter extends BaseRecyclerAdapter<Integer> {

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflating with the parent but attachToRoot false gives the row layout params for the
        // RecyclerView while leaving the attaching to the RecyclerView.
        View view = inflater.inflate(R.layout.item_address_list_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position, Integer integer) {
        if (holder instanceof ViewHolder) {

        }
    }

    class ViewHolder extends BaseRecyclerAdapter<Integer>.Holder {

        public ViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
