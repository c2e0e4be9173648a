/*
 * Shows one tab of audio items in a three-column grid and opens the audio detail screen for a
 * tapped item. The click stores the position and passes the item under the audio DTO extra. On
 * result code 115, the returned BookDto replaces the row at that stored position. It is read from
 * a separate audio-detail extra key, not the key used to send it.
 */
package com.talviren.bluervoice.home.pay_wife;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talviren.bluervoice.base.BasePayWifeFragment;
import com.talviren.bluervoice.home.audio.AudioDetailActivity;
import com.talviren.bluervoice.mine.collection.CollectAudioAdapter;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.bluervoice.view.decoration.GridLayoutItemDecoration;
import com.talviren.httplib.own.dto.BookDto;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;


public class PayAudioFragment extends BasePayWifeFragment {

    private CollectAudioAdapter audioAdapter;
    /**
     * It is -1 until a row is tapped; onActivityResult writes the returned item at this index.
     */
    private int selectedPosition = -1;

    @Override
    public String getType() {
        // Type code reported to the base fragment for this tab.
        return "3";
    }

    @Override
    public RecyclerView.Adapter createAdapter() {

        audioAdapter = new CollectAudioAdapter(getActivity());
        adapter = new LRecyclerViewAdapter(audioAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridLayoutItemDecoration(ViewUtil.dp2px(getActivity(), 10.0F)));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                selectedPosition = position;
                Intent intent = new Intent();
                intent.setClass(getContext(), AudioDetailActivity.class);
                intent.putExtra("com.talviren.bluervoice.EXTRA_AUDIO_DTO", audioAdapter.getItem(position));
                PayAudioFragment.this.startActivityForResult(intent, 0);
            }
        });

        return audioAdapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; the result code alone selects the update.
        if (resultCode == 115) {
            BookDto audioDetailDto = (BookDto) data.getSerializableExtra("com.talviren.bluervoice.EXTRA_AUDIO_DETAIL_DTO");
            audioAdapter.setItem(selectedPosition, audioDetailDto);
        }
    }
}
