/*
 * Music tab of the search results, reporting type "2" in a vertical list with dividers. Tapping a
 * row puts that one track in a new list and passes it to playList. For a logged-in user, playList
 * sends the track IDs to the server's add-to-playlist call. Only on success does it replace the
 * local playlist and open the player screen.
 */
package com.talviren.bluervoice.home.search;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.talviren.bluervoice.base.BaseSearchFragment;
import com.talviren.bluervoice.base.ListBaseAdapter;
import com.talviren.bluervoice.home.recommend.RecommendListAdapter;
import com.talviren.bluervoice.listen.play.PlayActivity;
import com.talviren.bluervoice.manager.MusicManager;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.view.decoration.DividerItemDecoration;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.MusicDto;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchMusicFragment extends BaseSearchFragment {

    /**
     * Does nothing when checkLogin fails or the list is null or empty. IDs are joined with commas
     * and no trailing comma. Example: IDs 7, 9, 12 give "7,9,12". The list is captured for the
     * callback, so the local playlist changes only after the server call succeeds.
     */
    private void playList(final List<MusicDto> musicList) {
        if (UserManager.getInstance().checkLogin(getActivity())) {
            if (musicList == null || musicList.isEmpty()) {
                return;
            }
            StringBuilder builder = new StringBuilder();
            // This one-item branch gives the same string the loop would build.
            if (musicList.size() == 1) {
                builder.append(musicList.get(0).getMusicId());
            } else {
                for (int i = 0; i < musicList.size(); i++) {
                    MusicDto dto = musicList.get(i);
                    if (i == musicList.size() - 1) {
                        builder.append(dto.getMusicId());
                    } else {
                        builder.append(dto.getMusicId()).append(",");
                    }
                }
            }
            HttpHelper.getContentRequest().addToPlaylist(UserManager.getInstance().getToken(),
                    builder.toString(), new ResultCallback<BaseResponse>(getActivity()) {
                        @Override
                        public void onResultSuccess(BaseResponse result) {
                            super.onResultSuccess(result);
                            MusicManager.getInstance().setPlaylist(musicList);
                            startActivity(new Intent().setClass(getContext(), PlayActivity.class));
                        }
                    });
        }
    }

    @Override
    public String getType() {
        return "2";
    }

    @Override
    public ListBaseAdapter<MusicDto> createAdapter() {
        final RecommendListAdapter adapter = new RecommendListAdapter(getActivity());
        this.adapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(this.adapter);
        this.adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A null item is ignored. Unlike the album and radio tabs, no clickPosition is
                // recorded and no activity is started for a result.
                MusicDto selectedMusic = adapter.getItem(position);
                if (selectedMusic != null) {
                    List<MusicDto> selectedMusicDto = new ArrayList<>();
                    selectedMusicDto.add(selectedMusic);
                    playList(selectedMusicDto);
                }
            }
        });
        return adapter;
    }

}
