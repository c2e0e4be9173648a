/*
 * Shows the current user's playlist from the local MusicDao database and keeps it in step with the
 * server and the player. initData wires things up in order: the DAO, the player-change listener,
 * the adapter, then a local load and a server sync that writes server entries into the database
 * and reloads from it. Row clicks play the chosen track. In edit mode, deleteSelected sends the
 * checked ids to the server. Once that succeeds it deletes the same rows locally, asks
 * MusicManager to stop if the playing track was removed, and reloads the list.
 */
package com.talviren.bluervoice.listen.play;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseFragment;
import com.talviren.bluervoice.manager.MusicManager;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.music_service.OnPlayerChangedListener;
import com.talviren.bluervoice.utils.ToastUtil;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dao.MusicDao;
import com.talviren.httplib.own.dto.MusicDto;
import com.talviren.httplib.own.dto.UserMusicListDto;
import com.talviren.httplib.own.response.UserMusicListResponse;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_play_list)
public class PlayListFragment extends BaseFragment implements PlayListAdapter.OnItemClickListener, OnPlayerChangedListener {
    @ViewInject(R.id.listview)
    ListView listView;

    private PlayListAdapter adapter;
    private PlayActivity activity;
    private MusicDao musicDao;

    @Override
    public void initData() {
        // The DAO must exist before loadLocalMusic and the server callbacks, which all read it.
        musicDao = new MusicDao(getContext());
        MusicManager.getInstance().setOnPlayerChangedListener(this);

        initAdapter();
        loadLocalMusic();
        syncServerMusic();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity stays null unless the host is a PlayActivity, and onItemClick relies on it.
        if (context instanceof PlayActivity) {
            activity = (PlayActivity) context;
        }
    }

    /**
     * Builds and attaches the adapter and marks the current track before any rows exist. The
     * marker is only an id, so it applies once rows arrive.
     */
    private void initAdapter() {
        adapter = new PlayListAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        MusicDto item = MusicManager.getInstance().getCurrentMusic();
        if (item != null) {
            adapter.setPlayingMusicId(item.getMusicId());
        }
    }

    private void loadLocalMusic() {
        // Reads only the rows stored for the logged-in user's id; setMusicList also clears any
        // checked items.
        List<MusicDto> musicList = musicDao.findAll(UserManager.getInstance().getUserInfo().getUserId());
        Log.d("ContentValues", "initView: 数据库查找数据=" + musicList);
        adapter.setMusicList(musicList);
    }

    public void setEditMode(boolean editMode) {
        adapter.setEditMode(editMode);
    }

    /**
     * Returns true once a delete request is sent, not once the server confirms it. With nothing
     * checked, getCheckedIds returns "", so the user is shown a toast and false is returned.
     */
    public boolean deleteSelected() {
        String checkedIds = adapter.getCheckedIds();
        if(checkedIds!=null &&!TextUtils.isEmpty(checkedIds)){
            deleteMusic(checkedIds);
            return true;
        }else {
            ToastUtil.show(getActivity(),"请选择歌曲");
            return false;
        }
    }
    private void syncServerMusic() {
        // When the login check fails, no request is made and the list shows only local data.
        if (!UserManager.getInstance().checkLogin(getActivity())) {
            return;
        }
        // Asks for the first page (offset 0) with up to 1000 entries; any further entries are
        // never fetched.
        HttpHelper.getContentRequest().fetchUserPlaylist(
                UserManager.getInstance().getToken(), 0, 1000,
                new ResultCallback<UserMusicListResponse>(getActivity()) {
                    @Override
                    public boolean onResultStart() {
                        return true;
                    }

                    @Override
                    public void onResultSuccess(UserMusicListResponse result) {
                        super.onResultSuccess(result);
                        List<UserMusicListDto> list = result.getMusicList();
                        Log.d("ContentValues", "onResultSuccess: 服务器音乐列表=" + list);
                        // An empty or missing server list leaves the local database and the list
                        // as they are.
                        if (list == null || list.isEmpty()) {
                            return;
                        }
                        for (int i = 0; i < list.size(); i++) {
                            UserMusicListDto dto = list.get(i);
                            // Copies each server entry into a MusicDto stamped with the current
                            // user's id, so findAll for that user will return it.
                            MusicDto musicDto = new MusicDto();
                            musicDto.setUserId(UserManager.getInstance().getUserInfo().getUserId());
                            musicDto.setListId(dto.getListId());
                            musicDto.setMusicId(dto.getMusicId());
                            musicDto.setMusicUrl(dto.getMusicUrl());
                            musicDto.setTitle(dto.getTitle());
                            musicDto.setMusicLength(dto.getMusicLength());
                            musicDto.setImgUrl(dto.getImgUrl());
                            // saveOrUpdate lets entries already stored locally be written again on
                            // each sync instead of added twice.
                            musicDao.saveOrUpdate(musicDto);
                        }
                        // Reloads from the database rather than the response, so the list also
                        // keeps local rows the server did not return.
                        loadLocalMusic();
                    }
                });
    }
    private void deleteMusic(final String ids){
        if(!UserManager.getInstance().checkLogin(getActivity())){
            return;
        }
        HttpHelper.getContentRequest().removeFromPlaylist(UserManager.getInstance().getToken(), ids, new ResultCallback<BaseResponse>(getActivity()) {
            @Override
            public void onResultSuccess(BaseResponse result) {
                super.onResultSuccess(result);
                MusicDto currentMusic = MusicManager.getInstance().getCurrentMusic();
                boolean isDeleteCurrentMusic = false;
                // ids comes from getCheckedIds, so "3,7" splits into "3" and "7", and each parses
                // as an int.
                String[] split = ids.split(",");
                for (String id:split) {
                    int musicId = Integer.valueOf(id);
                    musicDao.deleteById(UserManager.getInstance().getUserInfo().getUserId(),musicId);
                    // Notes whether the playing track is among those deleted, so the player is
                    // touched at most once after the loop.
                    if(currentMusic!=null&& currentMusic.getMusicId() ==musicId){
                        isDeleteCurrentMusic = true;
                    }
                }
                // When the playing track was among the deleted ones, playback moves to the
                // next track (the service's stopIfNoNext), or stops when none is left.
                if(isDeleteCurrentMusic){
                    MusicManager.getInstance().stopIfNoNext();
                }
                // The reload replaces the adapter list, which also clears the checked items.
                List<MusicDto> musicList = musicDao.findAll(UserManager.getInstance().getUserInfo().getUserId());
                adapter.setMusicList(musicList);
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        Log.d("ContentValues", "onItemClick: 点击事件监听="+position);
        MusicDto item = adapter.getMusic(position);
        // Plays the track at the clicked position, then has the host activity refresh its
        // total-time display.
        MusicManager.getInstance().play(item);
        activity.refreshTotalTime();
    }

    @Override
    public void onMusicChanged(int musicId) {
        // Called when the player moves to another track, so the play marker follows it.
        adapter.setPlayingMusicId(musicId);
    }

    @Override
    public void onDestroy() {
        // Clears the manager's listener before destruction so it holds no callback into this
        // fragment.
        MusicManager.getInstance().setOnPlayerChangedListener(null);
        super.onDestroy();
    }
}
