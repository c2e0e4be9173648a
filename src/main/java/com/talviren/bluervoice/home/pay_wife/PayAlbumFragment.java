/*
 * Shows one tab of album items in a three-column grid and opens the album detail screen when one
 * is tapped. createAdapter builds the inner list adapter and wraps it for the inherited
 * recyclerView. It then returns the inner adapter to the base fragment. The tapped position is
 * kept so that, when the detail screen comes back with result code 113, the album it returns
 * replaces that row.
 */
package com.talviren.bluervoice.home.pay_wife;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talviren.bluervoice.base.BasePayWifeFragment;
import com.talviren.bluervoice.listen.album.AlbumDetailActivity;
import com.talviren.bluervoice.mine.collection.CollectAlbumAdapter;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.bluervoice.view.decoration.GridLayoutItemDecoration;
import com.talviren.httplib.own.dto.AlbumDto;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;


public class PayAlbumFragment extends BasePayWifeFragment {

    private CollectAlbumAdapter albumAdapter;
    /**
     * Row last opened. It is -1 until a tap happens and is read back in onActivityResult to know
     * which row to replace.
     */
    private int selectedPosition = -1;

    @Override
    public String getType() {
        // Type code this tab reports to the base fragment; the audio, radio and video tabs report
        // 3, 2 and 4.
        return "1";
    }

    @Override
    public RecyclerView.Adapter createAdapter() {

        albumAdapter = new CollectAlbumAdapter(getActivity());
        // The wrapper gets the click listener and goes into the RecyclerView, while the inner
        // adapter is kept for item access and row updates.
        adapter = new LRecyclerViewAdapter(albumAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridLayoutItemDecoration(ViewUtil.dp2px(getActivity(), 10.0F)));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                selectedPosition = position;
                Intent intent = new Intent();
                intent.setClass(getContext(), AlbumDetailActivity.class);
                intent.putExtra("com.talviren.bluervoice.EXTRA_ALBUM_DTO", albumAdapter.getItem(position));
                PayAlbumFragment.this.startActivityForResult(intent, 0);
            }
        });

        return albumAdapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 113) {
            AlbumDto albumDto = (AlbumDto) data.getSerializableExtra("com.talviren.bluervoice.EXTRA_ALBUM_DTO");
            albumAdapter.setItem(selectedPosition, albumDto);
        }
    }
}
