/*
 * Radio tab of the search results, reporting type "3" in a vertical list with 14dp item spacing
 * and 10dp side margins. Tapping an item records the position and opens the radio detail screen
 * for a result.
 */
package com.talviren.bluervoice.home.search;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.talviren.bluervoice.base.BaseSearchFragment;
import com.talviren.bluervoice.base.ListBaseAdapter;
import com.talviren.bluervoice.home.radio.RadioDetailActivity;
import com.talviren.bluervoice.home.radio.RadioRecyclerAdapter;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.bluervoice.view.decoration.LinearItemDecoration;
import com.talviren.httplib.own.dto.RadioDto;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;


public class SearchRadioFragment extends BaseSearchFragment {
    @Override
    public String getType() {
        return "3";
    }

    @Override
    public ListBaseAdapter<RadioDto> createAdapter() {
        final RadioRecyclerAdapter adapter = new RadioRecyclerAdapter(getActivity());
        this.adapter = new LRecyclerViewAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new LinearItemDecoration(ViewUtil.dp2px(getActivity(), 14f)));
        recyclerView.setAdapter(this.adapter);
        RelativeLayout.LayoutParams rlLayoutParams =
                (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        rlLayoutParams.setMargins(ViewUtil.dp2px(getActivity(), 10f), 0 ,ViewUtil.dp2px(getActivity(), 10f) , 0);
        this.adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Stored in the inherited clickPosition before the detail screen starts with
                // request code 0.
                clickPosition = position;
                Intent intent = new Intent();
                intent.setClass(getContext(), RadioDetailActivity.class);
                intent.putExtra("com.talviren.bluervoice.EXTRA_RADIO_DTO", adapter.getItem(position));
                startActivityForResult(intent, 0);

            }
        });
        return adapter;
    }
}
