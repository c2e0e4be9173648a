/*
 * Renders a group chat as a list of group messages in four row kinds: received voice, sent voice,
 * received push card and sent push card. getItemViewType picks the kind from the message type and
 * from whether the sender id matches the logged-in user. onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder sends each row to its bind method. Voice rows share playingPosition
 * and playingAnimation, so at most one row shows the playing animation, while MediaManager plays
 * the audio. Every stop or completion resets that shared state and calls notifyDataSetChanged so
 * all rows redraw their icons.
 */
package com.talviren.bluervoice.intercom.chat;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.ListBaseAdapter;
import com.talviren.bluervoice.manager.MediaManager;
import com.talviren.bluervoice.manager.MediaType;
import com.talviren.bluervoice.manager.OnMediaListener;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.utils.DateStampUtils;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.dto.GroupMessageDto;
import com.talviren.httplib.own.dto.UserInfoDto;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Items come from the base adapter's items list, which every bind method and getItemViewType index
 * by adapter position.
 */
public class ChatRecyclerAdapter extends ListBaseAdapter<GroupMessageDto> {

    private LayoutInflater inflater;
    private Context context;

    /**
     * 当前正在播放语音的消息position
     */
    private int playingPosition = -1;

    /**
     * 当前正在播放的动画
     */
    private AnimationDrawable playingAnimation = null;

    /**
     * Stays 0 when UserManager has no user info, so then only messages whose sender id is also 0
     * count as sent by this user.
     */
    private int currentUserId;

    /**
     * Reads the current user once, so a login change after construction is not reflected in which
     * rows show as sent.
     */
    ChatRecyclerAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        UserInfoDto userInfoDto = UserManager.getInstance().getUserInfo();
        if (userInfoDto != null) {
            currentUserId = userInfoDto.getUserId();
        }
    }

/**************************** 设置气泡宽度 *******************************/

    /**
     * 设置气泡宽度
     */
    private void setBubbleWidth(int time, View v) {
        // The width is in dp and grows with the clip length. Up to 2 s it is 80. From 3 to 22 s it
        // is 80 + (time - 2) * 100 / 20 with integer division, so 12 s gives 80 + 50 = 130 and 22
        // s gives 180. Past 22 s it stays at 180.
        int mWidth = 80;
        if (time <= 2)
            mWidth = 80;
        else if (time > 2 && time <= 22)
            mWidth += (time - 2) * 100 / 20;
        else
            mWidth = 180;
        // The cast needs the bubble's parent to be a RelativeLayout; any other parent layout would
        // throw ClassCastException here.
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) v.getLayoutParams();
        layoutParams.width = DensityUtil.dip2px(mWidth);
        v.setLayoutParams(layoutParams);
    }

/**************************** 接收语音 ViewHolder *******************************/

    private void bindReceiveVoice(RecyclerView.ViewHolder viewHolder, GroupMessageDto data, int position) {
        if (viewHolder instanceof ViewHolderReceiveVoice) {
            final ViewHolderReceiveVoice viewHolderReceiveVoice = (ViewHolderReceiveVoice) viewHolder;
            ImageHelper.getInstance().displayImage(getAppContext(), data.getHeadImgUrl(), R.mipmap.ic_app_launcher, viewHolderReceiveVoice.headImage);
            int mTime = data.getVoiceLength();
            // Appends two single quotes after the seconds, so a 5 s clip reads 5''.
            viewHolderReceiveVoice.durationText.setText(mTime + "''");
            setBubbleWidth(mTime, viewHolderReceiveVoice.lengthCard);

            bindTimeStamp(data, position, viewHolderReceiveVoice.timeText);

            // The listener keeps the position from bind time, and the click handler compares that
            // value with playingPosition.
            viewHolderReceiveVoice.lengthCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on a row other than the playing one starts that row. A tap on the
                    // playing row only stops it, because isPlaying stays false.
                    boolean isPlaying = false;
                    if (position != playingPosition) {
                        isPlaying = true;
                    }
                    updateVoicePlayback(true, isPlaying, viewHolderReceiveVoice.playIcon,
                            data.getVoiceUrl(), R.drawable.chat_voice_play_receiver, R.mipmap
                                    .intercom_voice_receive3_icon);
                    // Set after updateVoicePlayback because that call may reset playingPosition to
                    // -1 while stopping the previous clip. Setting it first would let the reset
                    // erase the new position.
                    if (isPlaying) playingPosition = position;
                }
            });

            // Recycled holders must be reset: a row that is not playing gets the static icon, and
            // the playing row gets its animation restarted below.
            if (position != playingPosition) {
                updateVoicePlayback(false, false, viewHolderReceiveVoice.playIcon,
                        data.getVoiceUrl(), R.drawable.chat_voice_play_receiver, R.mipmap
                                .intercom_voice_receive3_icon);
            } else {
                // The old AnimationDrawable belongs to whatever view last showed it. It is stopped
                // before the field is pointed at this holder's new drawable.
                if (playingAnimation != null && playingAnimation.isRunning()) {
                    playingAnimation.stop();
                }
                viewHolderReceiveVoice.playIcon.setBackgroundResource(R.drawable
                        .chat_voice_play_receiver);
                // setBackgroundResource makes a fresh drawable, so the reference is read back and
                // started. The cast needs the active resource to be an animation-list.
                playingAnimation = (AnimationDrawable) viewHolderReceiveVoice.playIcon
                        .getBackground();
                playingAnimation.start();
            }

        }
    }

    /**
     * 绑定时间戳
     */
    private void bindTimeStamp(GroupMessageDto data, int position, TextView timeText) {
        // The neighbour checked is the next item (position + 1), and the last item has none, so
        // its time is always shown.
        if (position == items.size() - 1) {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(DateStampUtils.formatRelative(data.getAddTime()));
        } else {
            long oldTime = data.getAddTime();
            long newTime = items.get(position + 1).getAddTime();
            // The gap is absolute, so list order does not matter. The time shows only when the gap
            // is over 120000 ms. If addTime is in milliseconds, 180000 (3 min) shows it, and
            // exactly 120000 hides it.
            long temp = Math.abs(oldTime - newTime);
            if (temp > 2 * 60 * 1000) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(DateStampUtils.formatRelative(data.getAddTime()));
            } else {
                timeText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更新播放状态
     */
    private void updateVoicePlayback(boolean isSelect, boolean isPlaying, final ImageView
            playIcon, String voicePath, int activeRes, int inactiveRes) {
        // With no clip URL or icon nothing changes, including a running clip elsewhere.
        if (voicePath == null || playIcon == null)
            return;
        // isSelect is false when called from binding; it only sets the static icon and never
        // touches playback.
        if (!isSelect) {
            playIcon.setBackgroundResource(inactiveRes);
        } else {
            // Any clip still animating is stopped first, whichever row owns it. This keeps a
            // single clip playing. The previous row is then redrawn through notifyDataSetChanged.
            if (playingAnimation != null && playingAnimation.isRunning()) {
                MediaManager.getInstance().pause();
                MediaManager.getInstance().stop();
                playingAnimation.stop();
                playingAnimation = null;
                playIcon.setBackgroundResource(inactiveRes);
                MediaManager.getInstance().removeListener(MediaType.VOICE);
                // Reset here, so callers that start a new clip must set playingPosition after this
                // method returns.
                playingPosition = -1;
                notifyDataSetChanged();
            }
            // Starts the animation before playback begins, so the icon animates while the clip
            // loads.
            if (isPlaying) {
                playIcon.setBackgroundResource(activeRes);
                playingAnimation = (AnimationDrawable) playIcon.getBackground();
                playingAnimation.start();
                MediaManager.getInstance().play(MediaType.VOICE, voicePath);
                // Only onCompletion does work. The other callbacks are empty, and onError returns
                // false, so an error leaves playingPosition and the animation as they are.
                MediaManager.getInstance().addListener(MediaType.VOICE, new OnMediaListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onStop() {

                    }

                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {

                    }

                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // On natural end it clears the shared state the same way a manual stop
                        // does. It then drops the VOICE listener and rebinds all rows.
                        if (playingAnimation != null) {
                            playingAnimation.stop();
                            playingAnimation = null;
                        }
                        playingPosition = -1;
                        // Sets the icon captured at tap time. The full rebind that follows also
                        // resets whichever holder now shows that row.
                        playIcon.setBackgroundResource(inactiveRes);
                        MediaManager.getInstance().removeListener(MediaType.VOICE);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {

                    }

                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                        return false;
                    }

                    @Override
                    public void onPause2() {

                    }
                });
            }
        }
    }

/**************************** 发送语音 ViewHolder *******************************/

    private void bindSendVoice(RecyclerView.ViewHolder viewHolder, GroupMessageDto data, int
            position) {
        // Mirrors bindReceiveVoice but with the sent-side drawables. The URL is read once into
        // voicePath for the click listener.
        if (viewHolder instanceof ViewHolderSendVoice) {
            final ViewHolderSendVoice viewHolderSendVoice = (ViewHolderSendVoice) viewHolder;
            ImageHelper.getInstance().displayImage(getAppContext(), data.getHeadImgUrl(), R.mipmap.ic_app_launcher,
                    viewHolderSendVoice.headImage);
            int mTime = data.getVoiceLength();
            viewHolderSendVoice.durationText.setText(mTime + "''");
            setBubbleWidth(mTime, viewHolderSendVoice.lengthCard);

            bindTimeStamp(data, position, viewHolderSendVoice.timeText);

            final String voicePath = data.getVoiceUrl();

            viewHolderSendVoice.lengthCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isPlaying = false;
                    // As on the receive side, a tap on another row plays it and a tap on the
                    // playing row stops it.
                    if (position != playingPosition) {
                        isPlaying = true;
                    }
                    updateVoicePlayback(true, isPlaying, viewHolderSendVoice.playIcon,
                            voicePath, R.drawable.chat_voice_play_send, R.mipmap
                                    .intercom_voice_send3_icon);
                    if (isPlaying) {
                        // Must follow updateVoicePlayback, which resets playingPosition to -1 when
                        // it stops a previous clip.
                        playingPosition = position;
                    }
                }
            });

            // Redraws a recycled holder either as idle or, for the playing position, with a
            // restarted animation.
            if (position != playingPosition) {
                updateVoicePlayback(false, false, viewHolderSendVoice.playIcon, voicePath,
                        R.drawable.chat_voice_play_send, R.mipmap.intercom_voice_send3_icon);
            } else {
                if (playingAnimation != null && playingAnimation.isRunning()) {
                    playingAnimation.stop();
                }
                viewHolderSendVoice.playIcon.setBackgroundResource(R.drawable.chat_voice_play_send);
                playingAnimation = (AnimationDrawable) viewHolderSendVoice.playIcon.getBackground();
                playingAnimation.start();
            }


        }
    }


/**************************** 接收推送 ViewHolder *******************************/

    private void bindReceivePush(RecyclerView.ViewHolder viewHolder, GroupMessageDto data, int
            position) {
        // Push rows show the avatar, the time label, content as the title, a cover image and the
        // from text. A placeholder image is shown before each image loads.
        if (viewHolder instanceof ViewHolderReceivePush) {
            ViewHolderReceivePush viewHolderReceivePush = (ViewHolderReceivePush) viewHolder;

            ImageHelper.getInstance().displayImage(getAppContext(), data.getHeadImgUrl(), R.mipmap.ic_app_launcher,
                    viewHolderReceivePush.headImage);
            bindTimeStamp(data, position, viewHolderReceivePush.timeText);

            viewHolderReceivePush.titleText.setText(data.getContent());
            ImageHelper.getInstance().displayImage(getAppContext(), data.getCoverImg(), R.mipmap.home_coup_icon,
                    viewHolderReceivePush.pushImage);
            viewHolderReceivePush.fromText.setText(data.getFrom());
        }
    }

    /**
     * 接收推送 ViewHolder
     */
    private class ViewHolderReceivePush extends RecyclerView.ViewHolder {
        /**
         * Filled by xUtils view injection in the constructor, matching each field to its view id
         * in the inflated layout.
         */
        @ViewInject(R.id.head_img_iv)
        ImageView headImage;
        @ViewInject(R.id.chat_time_tv)
        TextView timeText;
        @ViewInject(R.id.push_title_tv)
        TextView titleText;
        @ViewInject(R.id.push_img_iv)
        ImageView pushImage;
        @ViewInject(R.id.push_from_tv)
        TextView fromText;

        ViewHolderReceivePush(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

/**************************** 发送推送 ViewHolder *******************************/

    private void bindSendPush(RecyclerView.ViewHolder viewHolder, GroupMessageDto data, int
            position) {
        // Same binding as bindReceivePush, applied to the sent-side holder.
        if (viewHolder instanceof ViewHolderSendPush) {
            ViewHolderSendPush viewHolderSendPush = (ViewHolderSendPush) viewHolder;

            ImageHelper.getInstance().displayImage(getAppContext(), data.getHeadImgUrl(), R.mipmap.ic_app_launcher,
                    viewHolderSendPush.headImage);
            bindTimeStamp(data, position, viewHolderSendPush.timeText);

            viewHolderSendPush.titleText.setText(data.getContent());
            ImageHelper.getInstance().displayImage(getAppContext(), data.getCoverImg(), R.mipmap.home_coup_icon,
                    viewHolderSendPush.pushImage);
            viewHolderSendPush.fromText.setText(data.getFrom());
        }
    }


    /**
     * 发送推送 ViewHolder
     */
    private class ViewHolderSendPush extends RecyclerView.ViewHolder {

        /**
         * Same ids as the received push holder, injected from the sent push layout.
         */
        @ViewInject(R.id.head_img_iv)
        ImageView headImage;
        @ViewInject(R.id.chat_time_tv)
        TextView timeText;
        @ViewInject(R.id.push_title_tv)
        TextView titleText;
        @ViewInject(R.id.push_img_iv)
        ImageView pushImage;
        @ViewInject(R.id.push_from_tv)
        TextView fromText;

        ViewHolderSendPush(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

/********************************************************
 * 方法重写
 **********************************************************/

    @Override
    public int getItemCount() {
        // Delegates to the base adapter, so the count follows its items.
        return super.getItemCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // getItemViewType is called again here so the dispatch matches the holder type created
        // earlier. Each bind method also checks the holder class before casting.
        GroupMessageDto data = items.get(position);
        switch (getItemViewType(position)) {
            case 0:
                bindReceiveVoice(viewHolder, data, position);
                break;
            case 1:
                bindSendVoice(viewHolder, data, position);
                break;
            case 2:
                bindReceivePush(viewHolder, data, position);
                break;
            case 3:
                bindSendPush(viewHolder, data, position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        GroupMessageDto groupMessageDto = items.get(position);
        if (groupMessageDto != null) {
            // Type "1" is a voice message; "2", "3" and "4" all share the push layout. A message
            // from the current user id uses the sent layout.
            if ("1".equals(groupMessageDto.getMessageType())) {
                if (currentUserId == groupMessageDto.getUserId()) {
                    viewType = 1;
                } else {
                    viewType = 0;
                }
            } else if ("2".equals(groupMessageDto.getMessageType()) || "3".equals
                    (groupMessageDto.getMessageType()) || "4".equals(groupMessageDto
                    .getMessageType())) {
                if (currentUserId == groupMessageDto.getUserId()) {
                    viewType = 3;
                } else {
                    viewType = 2;
                }
            } else {
                // An unknown message type, or a null item, falls back to a received voice row.
                viewType = 0;
            }
        } else {
            viewType = 0;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns null for a view type other than 0 to 3, which getItemViewType never produces.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new ViewHolderReceiveVoice(inflater.inflate(R.layout
                        .item_chat_receive_voice_view, parent, false));
                break;

            case 1:
                holder = new ViewHolderSendVoice(inflater.inflate(R.layout
                        .item_chat_send_voice_view, parent, false));
                break;
            case 2:
                holder = new ViewHolderReceivePush(inflater.inflate(R.layout
                        .item_chat_receive_push_view, parent, false));
                break;
            case 3:
                holder = new ViewHolderSendPush(inflater.inflate(R.layout
                        .item_chat_send_push_view, parent, false));
                break;
                default:break;
        }
        return holder;
    }

    /**
     * Returns the Context given to the constructor, which image loading uses.
     */
    public Context getAppContext() {
        return context;
    }

    /**
     * 接收语音 ViewHolder
     */
    private class ViewHolderReceiveVoice extends RecyclerView.ViewHolder {
        /**
         * Injected by xUtils from item_chat_receive_voice_view. lengthCard is the tap target, and
         * its width encodes the clip length.
         */
        @ViewInject(R.id.head_img_iv)
        ImageView headImage;
        @ViewInject(R.id.voice_time_tv)
        TextView durationText;
        @ViewInject(R.id.chat_time_tv)
        TextView timeText;
        @ViewInject(R.id.voice_play_iv)
        ImageView playIcon;
        @ViewInject(R.id.voice_len_cv)
        CardView lengthCard;

        ViewHolderReceiveVoice(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

/************************** 发送语音 ViewHolder **************************/

    private class ViewHolderSendVoice extends RecyclerView.ViewHolder {

        /**
         * Injected from item_chat_send_voice_view, with the same roles as the receive holder's
         * fields.
         */
        @ViewInject(R.id.head_img_iv)
        ImageView headImage;
        @ViewInject(R.id.chat_time_tv)
        TextView timeText;
        @ViewInject(R.id.voice_time_tv)
        TextView durationText;
        @ViewInject(R.id.voice_play_iv)
        ImageView playIcon;
        @ViewInject(R.id.voice_len_cv)
        CardView lengthCard;

        ViewHolderSendVoice(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }


    /**
     * 只停掉正在播放的语音,不清空
     */
    void stopAllVoice() {
        // Pauses and then stops playback only while a VOICE clip is playing. The listener and row
        // state below are cleared in every case.
        if (MediaManager.getInstance().isPlaying(MediaType.VOICE)) {
            MediaManager.getInstance().pause();
            MediaManager.getInstance().stop();
        }
        MediaManager.getInstance().removeListener(MediaType.VOICE);
        if (playingAnimation != null) {
            playingAnimation.stop();
            playingAnimation = null;
        }
        // After this reset and the rebind, no row shows the playing animation.
        playingPosition = -1;
        notifyDataSetChanged();
    }

}
