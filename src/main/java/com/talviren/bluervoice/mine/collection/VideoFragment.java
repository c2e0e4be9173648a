/*
 * Shows the collected items of type "2" in a two-column grid and opens VideoDetailActivity for the
 * tapped one. createAdapter builds the item adapter and wraps it in the LRecyclerViewAdapter the
 * base class keeps in adapter. It then sets up the list and returns the unwrapped adapter.
 */
package com.talviren.bluervoice.mine.collection;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talviren.bluervoice.base.BaseCollectFragment;
import com.talviren.bluervoice.home.video.VideoDetailActivity;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.bluervoice.view.decoration.GridLayoutItemDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;


/**
 * 视频
 */
public class VideoFragment extends BaseCollectFragment {

    @Override
    public String getCollectType() {
        return "2";
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        final CollectVideoAdapter collectAdapter = new CollectVideoAdapter(getActivity());
        adapter = new LRecyclerViewAdapter(collectAdapter);
        // Two items fit in each row, and GridLayoutItemDecoration gets a 10 dp gap converted to
        // pixels.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new GridLayoutItemDecoration(ViewUtil.dp2px(getActivity(), 10)));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // selectedPosition records which item was opened. The detail screen starts from
                // this fragment with request code 0, so its result is delivered to the fragment
                // and not to the activity.
                selectedPosition = position;
                Intent intent = new Intent();
                intent.setClass(getContext(), VideoDetailActivity.class);
                // The item is sent under the video key.
                intent.putExtra("com.talviren.bluervoice.EXTRA_VIDEO_DTO", collectAdapter.getItem(position));
                VideoFragment.this.startActivityForResult(intent, 0);
            }
        });

        return collectAdapter;
    }
}
