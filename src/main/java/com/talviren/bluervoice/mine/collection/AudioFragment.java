/*
 * Collection tab for audio items: it gives BaseCollectFragment the type code "3" and a
 * three-column grid of CollectAudioAdapter cells, and opens the audio detail screen for result on
 * a tap.
 */
package com.talviren.bluervoice.mine.collection;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talviren.bluervoice.base.BaseCollectFragment;
import com.talviren.bluervoice.home.audio.AudioDetailActivity;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.bluervoice.view.decoration.GridLayoutItemDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;


public class AudioFragment extends BaseCollectFragment {

    @Override
    public String getCollectType() {
        return "3";
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        final CollectAudioAdapter audioAdapter = new CollectAudioAdapter(getActivity());
        // The wrapper goes into the inherited adapter field and onto the RecyclerView; the inner
        // adapter is what this method returns and what the click handler reads items from.
        adapter = new LRecyclerViewAdapter(audioAdapter);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new GridLayoutItemDecoration(ViewUtil.dp2px(getActivity(), 10.0F)));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position is kept in the inherited selectedPosition before starting
                // the detail screen with request code 0.
                selectedPosition = position;
                Intent intent = new Intent();
                intent.setClass(getContext(), AudioDetailActivity.class);
                // The BookDto from the inner adapter must be a type putExtra accepts, such as
                // Serializable or Parcelable.
                intent.putExtra("com.talviren.bluervoice.EXTRA_AUDIO_DTO", audioAdapter.getItem(position));
                startActivityForResult(intent, 0);
            }
        });

        return audioAdapter;
    }
}
