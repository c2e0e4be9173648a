/*
 * Shows the current track from the MusicManager singleton on the first player page: the cover,
 * title and author, or a not-playing layout when there is no track. PlayActivity calls updateView
 * on track changes and stops, and initData calls it when the fragment sets itself up.
 */
package com.talviren.bluervoice.listen.play;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseFragment;
import com.talviren.bluervoice.manager.MusicManager;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.dto.MusicDto;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

//播放界面
@ContentView(R.layout.fragment_play_detail)
public class PlayDetailFragment extends BaseFragment {

    @ViewInject(R.id.music_head_img_civ)
    ImageView headImage;

    @ViewInject(R.id.music_name_tv)
    TextView nameText;

    @ViewInject(R.id.music_auther_tv)
    TextView authorText;

    @ViewInject(R.id.music_play_lyt)
    View playLayout;

    @ViewInject(R.id.music_not_play_lyt)
    View notPlayLayout;

    //更新音乐信息
    public void updateView() {
       MusicDto music = MusicManager.getInstance().getCurrentMusic();
        // Until the injected views exist, playLayout is null and the call returns without changes,
        // so PlayActivity can call this before the page is created.
        if (playLayout == null) {
            return;
        }
        //判断播放音乐是否为空
        if(null == music) {
            //如果为空，隐藏播放界面的布局，显示 未播放
            playLayout.setVisibility(View.GONE);
            notPlayLayout.setVisibility(View.VISIBLE);
        } else {
            playLayout.setVisibility(View.VISIBLE);
            notPlayLayout.setVisibility(View.GONE);
            // A detached fragment has no activity, so the cover load is skipped while the title
            // and author are still set.
            if (getActivity() != null) {
                //加载图片
                ImageHelper.getInstance().loadHeadImage(getActivity(), music.getImgUrl(), R.color.gray_e0, headImage);
            }
            //显示音乐名称和作者
            nameText.setText(music.getTitle());
            authorText.setText(music.getAuthor());
        }
    }

    @Override
    public void initData() {
        //Fragment初始化时更新信息
        updateView();
    }
}
