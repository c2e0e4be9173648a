/*
 * Shows one tab of video items in a two-column grid and opens the video detail screen for a tapped
 * item. The tapped position is stored. When the detail screen finishes with result code 112, the
 * VideoDto read back under the same video extra key that was sent replaces that row.
 */
package com.talviren.bluervoice.home.pay_wife;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talviren.bluervoice.base.BasePayWifeFragment;
import com.talviren.bluervoice.home.video.VideoDetailActivity;
import com.talviren.bluervoice.mine.collection.CollectVideoAdapter;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.bluervoice.view.decoration.GridLayoutItemDecoration;
import com.talviren.httplib.own.dto.VideoDto;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;


public class PayVideoFragment extends BasePayWifeFragment {

    private CollectVideoAdapter videoAdapter;
    /**
     * It is -1 until a row is tapped; the returned video is written back at this index.
     */
    private int selectedPosition = -1;

    @Override
    public String getType() {
        return "4";
    }

    @Override
    public RecyclerView.Adapter createAdapter() {

        videoAdapter = new CollectVideoAdapter(getActivity());
        adapter = new LRecyclerViewAdapter(videoAdapter);
        // Two spans per row, unlike the three-column album and audio tabs; the 10dp decoration
        // spaces the cells.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridLayoutItemDecoration(ViewUtil.dp2px(getActivity(), 10.0F)));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                selectedPosition = position;
                Intent intent = new Intent();
                intent.setClass(getContext(), VideoDetailActivity.class);
                intent.putExtra("com.talviren.bluervoice.EXTRA_VIDEO_DTO", videoAdapter.getItem(position));
                PayVideoFragment.this.startActivityForResult(intent, 0);
            }
        });

        return videoAdapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted; only result code 112 triggers the row update.
        if (resultCode == 112) {
            VideoDto videoDto = (VideoDto) data.getSerializableExtra("com.talviren.bluervoice.EXTRA_VIDEO_DTO");
            videoAdapter.setItem(selectedPosition, videoDto);
        }
    }
}
