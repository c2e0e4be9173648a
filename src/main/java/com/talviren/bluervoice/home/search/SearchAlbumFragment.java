/*
 * Album tab of the search results, reporting type "1" and laying results out in a three-column
 * grid. createAdapter wraps the album adapter in an LRecyclerViewAdapter, adds 10dp grid spacing
 * and a click handler, and stores the wrapper in the inherited adapter field while returning the
 * inner adapter. A click records the position and opens the album detail screen for a result.
 */
package com.talviren.bluervoice.home.search;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.talviren.bluervoice.base.BaseSearchFragment;
import com.talviren.bluervoice.base.ListBaseAdapter;
import com.talviren.bluervoice.listen.album.AlbumDetailActivity;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.bluervoice.view.decoration.GridLayoutItemDecoration;
import com.talviren.httplib.own.dto.AlbumDto;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;


public class SearchAlbumFragment extends BaseSearchFragment {
    @Override
    public String getType() {
        // Each result tab returns its own code here: album "1", music "2", radio "3".
        return "1";
    }

    @Override
    public ListBaseAdapter<AlbumDto> createAdapter() {
        // The local adapter shadows the inherited field, so the click handler's getItem reads from
        // the inner album adapter, not the wrapper.
        final SearchAlbumAdapter adapter = new SearchAlbumAdapter(getActivity());
        this.adapter = new LRecyclerViewAdapter(adapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridLayoutItemDecoration(ViewUtil.dp2px(getActivity(), 10f)));
        recyclerView.setAdapter(this.adapter);
        this.adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position is kept in the inherited clickPosition before the detail
                // screen starts with request code 0.
                clickPosition = position;
                Intent intent = new Intent();
                intent.setClass(getContext(), AlbumDetailActivity.class);
                intent.putExtra("com.talviren.bluervoice.EXTRA_ALBUM_DTO", adapter.getItem(position));
                startActivityForResult(intent, 0);
            }
        });
        return adapter;
    }
}
