/*
 * Collection tab for albums: it gives BaseCollectFragment the type code "1" and a three-column
 * grid adapter, and opens an album's detail screen for result when a cell is tapped.
 */
package com.talviren.bluervoice.mine.collection;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talviren.bluervoice.base.BaseCollectFragment;
import com.talviren.bluervoice.listen.album.AlbumDetailActivity;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.bluervoice.view.decoration.GridLayoutItemDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;


public class AlbumFragment extends BaseCollectFragment {

    @Override
    public String getCollectType() {
        return "1";
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        final CollectAlbumAdapter albumAdapter = new CollectAlbumAdapter(getActivity());
        // The inherited adapter field and the RecyclerView hold the LRecyclerViewAdapter wrapper,
        // while the inner album adapter is returned to the caller and used below to look up tapped
        // items.
        adapter = new LRecyclerViewAdapter(albumAdapter);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new GridLayoutItemDecoration(ViewUtil.dp2px(getActivity(), 10.0F)));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position is stored in the inherited selectedPosition before the
                // detail screen starts with request code 0.
                selectedPosition = position;
                Intent intent = new Intent();
                intent.setClass(getContext(), AlbumDetailActivity.class);
                // AlbumDto travels as an intent extra, so it must be a type putExtra accepts, such
                // as Serializable or Parcelable.
                intent.putExtra("com.talviren.bluervoice.EXTRA_ALBUM_DTO", albumAdapter.getItem(position));
                startActivityForResult(intent, 0);
            }
        });

        return albumAdapter;
    }
}
