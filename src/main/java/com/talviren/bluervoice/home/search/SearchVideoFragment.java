/*
 * Supplies the video tab of the search screen to BaseSearchFragment. getType reports the type code
 * "4". createAdapter builds a SearchVideoAdapter, wraps it in an LRecyclerViewAdapter stored in
 * the inherited adapter field, lays the list out as a two-column grid with 10dp spacing, and opens
 * VideoDetailActivity for a tapped item.
 */
package com.talviren.bluervoice.home.search;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.talviren.bluervoice.base.BaseSearchFragment;
import com.talviren.bluervoice.base.ListBaseAdapter;
import com.talviren.bluervoice.home.video.VideoDetailActivity;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.bluervoice.view.decoration.GridLayoutItemDecoration;
import com.talviren.httplib.own.dto.VideoDto;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;


public class SearchVideoFragment extends BaseSearchFragment {
    @Override
    public String getType() {
        return "4";
    }
    
    @Override
    public ListBaseAdapter<VideoDto> createAdapter() {
        final SearchVideoAdapter adapter = new SearchVideoAdapter(getActivity());
        // The wrapper goes into the inherited field while the inner adapter is returned. The local
        // name adapter shadows that field, so the click handler below reads items from the inner
        // SearchVideoAdapter.
        this.adapter = new LRecyclerViewAdapter(adapter);
        
        // Two spans match the half-screen card width that SearchVideoAdapter computes.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridLayoutItemDecoration(ViewUtil.dp2px(getActivity(), 10)));
        recyclerView.setAdapter(this.adapter);
        
        this.adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                clickPosition = position;
                Intent intent = new Intent();
                intent.setClass(getActivity(), VideoDetailActivity.class);
                // VideoDetailActivity has to read this same key.
                intent.putExtra("com.talviren.bluervoice.EXTRA_VIDEO_DTO", adapter.getItem(position));
                // Started for a result with request code 0, after the tapped position has been
                // stored in the inherited clickPosition.
                startActivityForResult(intent, 0);
            }
        });
        return adapter;
    }
}
