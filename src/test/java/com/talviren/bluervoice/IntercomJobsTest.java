/*
 * Drives the intercom screens end to end under Robolectric: each test logs in, opens the intercom
 * tab, then taps, touches and pulls real views while checking both what is shown and what the
 * server holds. The private steps at the bottom fall into two kinds. UI steps dispatch touch
 * events and advance the host's clock with host.run. Server steps log in directly through ask to
 * read state or to act as the other member. Call order matters: messages needs an open
 * ChatActivity, and microphone needs holdDown to have started a recording first.
 */
package com.talviren.bluervoice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.igexin.sdk.PushManager;
import com.talviren.bluervoice.base.ListBaseAdapter;
import com.talviren.bluervoice.intercom.chat.ChatActivity;
import com.talviren.bluervoice.intercom.record.RecordManager;
import com.talviren.bluervoice.intercom.setting.GroupSetActivity;
import com.talviren.bluervoice.intercom.setting.InviteActivity;
import com.talviren.bluervoice.manager.MediaManager;
import com.talviren.bluervoice.manager.MediaType;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.httplib.own.dto.GroupMessageDto;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * The intercom jobs (groups, chat, voice messages, live messages, group settings, invite, quit),
 * run from the intercom tab against the server stand-in. Seed groups: 701 小蓝一家 (both seed
 * users, 25 messages), 702 阿青的家庭群 (owned by the second user, 2 unread for the first), 703
 * 客厅音箱 (the first user alone).
 */
public class IntercomJobsTest extends AppTestBase {
    /**
     * Phone of the second seed user; tests use it as the other side of each chat through
     * memberSends, newest and token, and to log in as the owner of group 702.
     */
    private static final String MEMBER = "13800000002";

    /** The host's part: every voice plays for five seconds. */
    @Before
    public void media() {
        // MediaInfo takes a duration and a preparation delay, so every source reports 5000 ms and
        // is ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    // ---- 1. the group list ----

    @Test
    public void theGroupListShowsEachGroupAndReloadsOnPullAndOnResume() throws Exception {
        MainActivity main = intercom(PHONE);
        View row = row(main, "阿青的家庭群");
        assertEquals("找朋友", text(row, R.id.voice_lastmsg_tv));
        assertFalse(text(row, R.id.time_tv).isEmpty());
        assertEquals("2", text(row, R.id.message_count_tv));

        // The count is read before the send so the check is relative rather than tied to a seed
        // number.
        int before = unread(row(main, "小蓝一家"));
        memberSends(701, "数鸭子");
        pull(main.findViewById(R.id.intercom_rcv));
        row = row(main, "小蓝一家");
        assertEquals("数鸭子", text(row, R.id.voice_lastmsg_tv));
        assertEquals(before + 1, unread(row));

        // Opening 702's chat marks its two unread as read, which the last assertion checks; the
        // send happens while the list is hidden, so only the reload on resume can show it.
        openChat(main, "阿青的家庭群");
        memberSends(701, "拔萝卜");
        host.back();
        host.run(800);
        assertEquals("拔萝卜", text(row(main, "小蓝一家"), R.id.voice_lastmsg_tv));
        assertEquals(0, unread(row(main, "阿青的家庭群")));
    }

    // ---- 2. a chat ----

    @Test
    public void aChatShowsTheNewestAtTheBottomAndOlderPagesOfTwentyOnPull() throws Exception {
        ChatActivity chat = openChat(intercom(PHONE), "小蓝一家");
        assertEquals("小蓝一家", text(chat, R.id.title_tv));
        List<GroupMessageDto> held = messages(chat);
        assertEquals(20, held.size());
        // A limit of 1000 fetches the whole group; element 0 is the newest, matching adapter
        // position 0.
        JsonArray all = ask(UserManager.getInstance().getToken(), "/app/group/message", "groupId", "701", "limit", "1000")
                .getAsJsonArray("messageList");
        assertEquals(all.get(0).getAsJsonObject().get("messageId").getAsInt(), held.get(0).getMessageId());
        RecyclerView list = chat.findViewById(R.id.chat_rcv);
        // Finds the laid-out child lowest on screen; it must be adapter position 0, so the list
        // draws newest at the bottom.
        View bottom = list.getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getBottom() > bottom.getBottom()) {
                bottom = list.getChildAt(i);
            }
        }
        assertEquals(0, list.getChildAdapterPosition(bottom));

        // Scrolls to the last item of the first page, the oldest loaded, so the pull on the swipe
        // layout asks for the next page.
        list.scrollToPosition(19);
        host.run(100);
        pull(chat.findViewById(R.id.swipe_layout));
        held = messages(chat);
        // A second page adds at most twenty, so with the 25 seed messages the list holds min(40,
        // 25) = 25.
        assertEquals(Math.min(40, all.size()), held.size());
        // The end of the list is the oldest message, and the whole history has now been loaded.
        assertEquals(7001, held.get(held.size() - 1).getMessageId());
        assertEquals("两只老虎", held.get(held.size() - 1).getContent());
    }

    // ---- 3. a voice message ----

    @Test
    public void holdingToTalkSendsTheRecordingWithItsLength() throws Exception {
        ChatActivity chat = openChat(intercom(PHONE), "小蓝一家");
        View talk = chat.findViewById(R.id.btn_record);
        holdDown(talk);
        // About two seconds of host time pass while the finger is held.
        host.run(2000);
        assertEquals("松开 结束", ((TextView) talk).getText().toString());
        // The file is written while recording, before release, so it exists when the release sends
        // it.
        byte[] sound = microphone();
        // y = 10 lies inside the button, so the release counts as a send rather than a cancel.
        touch(talk, MotionEvent.ACTION_UP, 10);
        host.run(1000);

        assertEquals("按住 说话", ((TextView) talk).getText().toString());
        GroupMessageDto sent = messages(chat).get(0);
        assertEquals(1, sent.getUserId());
        assertEquals("1", sent.getMessageType());
        // The hold is 2000 ms plus the 50 ms in holdDown, and the length may round to either 1 or
        // 2 seconds.
        assertTrue(String.valueOf(sent.getVoiceLength()), sent.getVoiceLength() >= 1 && sent.getVoiceLength() <= 2);
        JsonObject newest = newest(701);
        assertEquals(sent.getMessageId(), newest.get("messageId").getAsInt());
        assertEquals(sent.getVoiceLength(), newest.get("voiceLength").getAsInt());
        // The bytes stored on the server must equal the ones microphone wrote.
        assertArrayEquals(sound, fetch(newest.get("voiceUrl").getAsString()));
    }

    @Test
    public void aRecordingUnderNineTenthsOfASecondOrSlidAwayFromIsNotSent() throws Exception {
        ChatActivity chat = openChat(intercom(PHONE), "小蓝一家");
        int newest = newest(701).get("messageId").getAsInt();
        View talk = chat.findViewById(R.id.btn_record);

        // too short: released soon after the long press starts the recorder
        holdDown(talk);
        // The file is written as in the sending test, so only the length of the hold differs.
        microphone();
        touch(talk, MotionEvent.ACTION_UP, 10);
        host.run(200);
        assertEquals("录音时间过短", dialogText(R.id.record_label_tv));
        // The "too short" dialog closes by itself within a further 1.5 seconds.
        host.run(1500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // cancelled: slid out of the button, then released
        holdDown(talk);
        host.run(1500);
        microphone();
        // y = -300 lies above the button's top edge, so the finger counts as slid away; both the
        // button and the dialog switch to the cancel text before release.
        touch(talk, MotionEvent.ACTION_MOVE, -300);
        assertEquals("松开手指，取消发送", ((TextView) talk).getText().toString());
        assertEquals("松开手指，取消发送", dialogText(R.id.record_label_tv));
        touch(talk, MotionEvent.ACTION_UP, -300);
        host.run(1000);

        assertEquals("按住 说话", ((TextView) talk).getText().toString());
        // Nothing reached the server and the chat's newest item is unchanged.
        assertEquals(newest, newest(701).get("messageId").getAsInt());
        assertEquals(newest, messages(chat).get(0).getMessageId());
    }

    // ---- 4. playing a voice bubble ----

    @Test
    public void aVoiceBubblePlaysOneAtATimeAndATapAgainStopsIt() throws Exception {
        ChatActivity chat = openChat(intercom(PHONE), "小蓝一家");
        RecyclerView list = chat.findViewById(R.id.chat_rcv);
        List<GroupMessageDto> held = messages(chat);
        // The first non-voice message in the loaded page is taken to be a card; the test relies on
        // the page holding one.
        int card = 0;
        while ("1".equals(held.get(card).getMessageType())) {
            card++;
        }
        View cardRow = shown(list, card);
        assertEquals(held.get(card).getContent(), text(cardRow, R.id.push_title_tv));
        assertTrue(text(cardRow, R.id.push_from_tv).startsWith("来自"));
        List<Integer> voices = new ArrayList<>();
        // Collects the positions of the first two voice messages, stopping as soon as it has two.
        for (int i = 0; voices.size() < 2; i++) {
            if ("1".equals(held.get(i).getMessageType())) {
                voices.add(i);
            }
        }
        // Brings the later voice into view so both holders can be read from the same layout.
        shown(list, voices.get(1));
        List<View> bubbles = List.of(list.findViewHolderForAdapterPosition(voices.get(0)).itemView,
                list.findViewHolderForAdapterPosition(voices.get(1)).itemView);

        click(bubbles.get(0).findViewById(R.id.voice_len_cv));
        host.run(200);
        assertTrue(MediaManager.getInstance().isPlaying(MediaType.VOICE));
        assertTrue(animating(bubbles.get(0)));

        // Tapping a second bubble keeps playback going but moves the animation, so only one plays
        // at a time.
        click(bubbles.get(1).findViewById(R.id.voice_len_cv));
        host.run(200);
        assertTrue(MediaManager.getInstance().isPlaying(MediaType.VOICE));
        assertFalse(animating(bubbles.get(0)));
        assertTrue(animating(bubbles.get(1)));

        // A second tap on the playing bubble stops both the sound and its animation.
        click(bubbles.get(1).findViewById(R.id.voice_len_cv));
        host.run(200);
        assertFalse(MediaManager.getInstance().isPlaying(MediaType.VOICE));
        assertFalse(animating(bubbles.get(1)));
    }

    // ---- 5. live messages ----

    @Test
    public void aPushBumpsTheUnreadCountAndTheOpenChatLoadsTheNewMessage() throws Exception {
        MainActivity main = intercom(PHONE);
        int before = unread(row(main, "小蓝一家"));
        memberSends(701, "数鸭子");
        // The message is stored first, because the push carries only the group and the text.
        push(701, "数鸭子");
        assertEquals(before + 1, unread(row(main, "小蓝一家")));

        ChatActivity chat = openChat(main, "小蓝一家");
        assertEquals("数鸭子", messages(chat).get(0).getContent());
        int held = messages(chat).size();
        memberSends(701, "拔萝卜");
        // A push while the chat is open must add exactly one item, placed at the newest end.
        push(701, "拔萝卜");
        assertEquals(held + 1, messages(chat).size());
        assertEquals("拔萝卜", messages(chat).get(0).getContent());
        // Checks the screen as well as the adapter data.
        assertTrue(AppHost.visibleTexts(chat).contains("拔萝卜"));
    }

    @Test
    public void aPushForAnotherGroupOrForAMessageAlreadyShownAddsNothing() throws Exception {
        MainActivity main = intercom(PHONE);
        memberSends(701, "小毛驴");
        ChatActivity chat = openChat(main, "小蓝一家");
        int held = messages(chat).size();
        assertEquals("小毛驴", messages(chat).get(0).getContent());

        // The message is already loaded, so a push for it must not add a duplicate.
        push(701, "小毛驴");
        assertEquals(held, messages(chat).size());
        // A push for group 702 must leave group 701's open chat untouched.
        push(702, "找朋友");
        assertEquals(held, messages(chat).size());
        assertEquals("小毛驴", messages(chat).get(0).getContent());
    }

    // ---- 6. group settings ----

    @Test
    public void groupSettingsShowTheMembersAndChangeTheAvatarAndTheName() throws Exception {
        MainActivity main = intercom(PHONE);
        // The name is read from the server, so the test does not depend on the seed name.
        ChatActivity chat = openChat(main, groupName(703));
        click(chat, R.id.chat_setting_iv);
        GroupSetActivity set = host.runUntil(GroupSetActivity.class);
        host.run(800);
        assertTrue(AppHost.visibleTexts(set).contains("小蓝"));

        // the avatar: the gallery hands back a picture, the crop writes its output
        String before = group(703).get("headImgUrl").getAsString();
        click(set, R.id.group_head_img_rlt);
        // Picks the gallery option from the popup the avatar row opens.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.upload_by_gallery).performClick();
        Intent gallery = shadowOf(set).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = picture(new File(app().getCacheDir(), "picked.jpg"));
        // Plays the gallery's part by returning the picked file's URI.
        shadowOf(set).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The app then starts a crop; the test writes a picture to the crop's EXTRA_OUTPUT path,
        // as the cropper would, before reporting success.
        Intent crop = shadowOf(set).getNextStartedActivityForResult().intent;
        picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(set).receiveResult(crop, Activity.RESULT_OK, new Intent());
        host.run(1500);
        String after = group(703).get("headImgUrl").getAsString();
        assertFalse(after.equals(before));
        // The new avatar must be served from the same server, under the path built by replacing
        // "/app" in its base URL with "/files/".
        assertTrue(after, after.startsWith(server().baseUrl().replace("/app", "/files/")));

        // the name, through the nickname dialog
        click(set, R.id.group_name_rlt);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.nick_name_et)).setText("客厅小音箱");
        dialog.findViewById(R.id.confirm_tv).performClick();
        host.run(800);
        assertEquals("客厅小音箱", text(set, R.id.group_name_tv));
        assertEquals("客厅小音箱", group(703).get("groupName").getAsString());

        // The first back must show the new title in the chat; the second returns to the list,
        // which reloads.
        host.back();
        assertEquals("客厅小音箱", text(chat, R.id.title_tv));
        host.back();
        host.run(800);
        assertNotNull(row(main, "客厅小音箱"));
    }

    // ---- 7. invite ----

    @Test
    public void invitingByPhoneAddsTheMemberAndAnInvalidNumberIsRefused() throws Exception {
        ChatActivity chat = openChat(intercom(PHONE), groupName(703));
        click(chat, R.id.chat_setting_iv);
        GroupSetActivity set = host.runUntil(GroupSetActivity.class);
        click(set, R.id.invite_member_tv);
        InviteActivity invite = host.runUntil(InviteActivity.class);

        // A ten-digit number fails the length check; an eleven-digit one that the app rejects
        // checks the format rule. Neither leaves InviteActivity.
        for (String[] refused : new String[][]{{"1380000000", "请输入11位手机号"}, {"12345678901", "请输入正确的手机号"}}) {
            type(invite, R.id.phone_et, refused[0]);
            click(invite, R.id.group_add_cv);
            host.run(500);
            assertEquals(refused[1], latestToast());
            assertTrue(host.top() instanceof InviteActivity);
        }
        // The member is asserted absent first, so the later check proves the invite added them.
        assertFalse(memberNames(703).contains("主播阿青"));

        type(invite, R.id.phone_et, MEMBER);
        click(invite, R.id.group_add_cv);
        host.run(800);
        assertEquals("邀请成功", latestToast());
        // A successful invite closes the invite screen and returns to the settings.
        assertTrue(host.top() instanceof GroupSetActivity);
        assertTrue(memberNames(703).contains("主播阿青"));
    }

    // ---- 8. delete and quit ----

    @Test
    public void deleteAndQuitTakesTheGroupOffTheList() throws Exception {
        // Logs in as MEMBER, the owner of group 702.
        MainActivity main = intercom(MEMBER);
        ChatActivity chat = openChat(main, "阿青的家庭群");
        click(chat, R.id.chat_setting_iv);
        click(host.runUntil(GroupSetActivity.class), R.id.group_delete_cv);
        host.run(1000);
        assertTrue(host.top() instanceof MainActivity);
        host.run(500);
        assertFalse(AppHost.visibleTexts(main).contains("阿青的家庭群"));
        assertTrue(AppHost.visibleTexts(main).contains("小蓝一家"));
        // MEMBER's own group list from the server must no longer contain 702.
        for (JsonElement g : ask(token(MEMBER), "/app/group/list").getAsJsonArray("groupList")) {
            assertFalse(g.getAsJsonObject().get("groupId").getAsLong() == 702);
        }
    }

    // ---- steps ----

    private MainActivity intercom(String phone) {
        // The second after the tab click gives the tab time to load its group list.
        MainActivity main = logIn(phone, PASSWORD);
        click(main, R.id.tab_intercom_rb);
        host.run(1000);
        return main;
    }

    /** The list row showing this group name. */
    private View row(MainActivity main, String name) {
        // Searches only the children currently laid out, and fails with every visible text to help
        // debugging.
        ViewGroup list = main.findViewById(R.id.intercom_rcv);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.name_tv);
            if (shown != null && name.equals(shown.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in " + AppHost.visibleTexts(main));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row of this list position, scrolled into view. */
    private View shown(RecyclerView list, int position) {
        // The short run lets the scroll lay out the target row before its holder is read.
        list.scrollToPosition(position);
        host.run(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int unread(View row) {
        TextView badge = row.findViewById(R.id.message_count_tv);
        // A hidden badge counts as zero unread.
        return badge.getVisibility() == View.VISIBLE ? Integer.parseInt(badge.getText().toString()) : 0;
    }

    /** Opens the group's chat; the person has already let the app use the microphone. */
    private ChatActivity openChat(MainActivity main, String name) {
        // Both permissions are granted before the tap, so the chat finds them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(row(main, name));
        ChatActivity chat = host.runUntil(ChatActivity.class);
        host.run(800);
        return chat;
    }

    @SuppressWarnings("unchecked")
    private static List<GroupMessageDto> messages(ChatActivity chat) {
        RecyclerView list = chat.findViewById(R.id.chat_rcv);
        // Reads the adapter's data at the time of the call, so tests call this again after each
        // step.
        return ((ListBaseAdapter<GroupMessageDto>) list.getAdapter()).getData();
    }

    /** A pull down the list, as a finger drags it. */
    private void pull(View list) {
        // The drag goes down at y = 10, then ten moves of 60 px at 16 ms steps to y = 610, then up
        // at 200 ms: 600 px in all.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 16, MotionEvent.ACTION_MOVE, x, 10 + step * 60, 0));
            // A zero-length run lets work posted by each move happen before the next one.
            host.run(0);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 610, 0));
        host.run(1200);
        if (list instanceof SwipeRefreshLayout) {
            // the spinner's animation ends, and so calls the listener, only in drawn frames, which
            // Robolectric doesn't draw: the test ends it as a frame would
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) list;
            // The drag alone must have started the spinner; only the listener call below stands in
            // for a drawn frame.
            assertTrue(swipe.isRefreshing());
            try {
                // Reads the private mListener field of the support SwipeRefreshLayout by
                // reflection and calls it directly.
                Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
                listener.setAccessible(true);
                ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            // Gives the reload started by onRefresh time to finish.
            host.run(1200);
        }
    }

    private void touch(View view, int action, float y) {
        long t = SystemClock.uptimeMillis();
        // x is the view's centre and y is measured from its top edge, so a negative y lies above
        // the view.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, view.getWidth() / 2f, y, 0));
        host.run(0);
    }

    /** Puts a finger on the button and holds it until the long press has started a new recording. */
    private void holdDown(View talk) {
        RecordManager recorder = RecordManager.getInstance();
        // The previous path is remembered so a file left by an earlier recording does not count as
        // a new start.
        String before = recorder.getFilePath();
        touch(talk, MotionEvent.ACTION_DOWN, 10);
        long end = System.currentTimeMillis() + 5000;
        // Polls in 20 ms steps of host time, for at most five seconds of real time.
        while ((recorder.getFilePath() == null || recorder.getFilePath().equals(before) || !recorder.recording)
                && System.currentTimeMillis() < end) {
            host.run(20);
        }
        assertTrue("the recorder was not started", recorder.recording);
        // A little more time after the start, so the recording is under way before the test goes
        // on.
        host.run(50);
    }

    /** The microphone's part: writes a recording where RecordManager asked for it. */
    private static byte[] microphone() throws IOException {
        String path = RecordManager.getInstance().getFilePath();
        assertNotNull("the recorder was not started", path);
        // nanoTime makes each call's bytes differ, so the comparison pins this recording and not
        // an earlier one.
        byte[] sound = ("#!AMR\n" + System.nanoTime()).getBytes(StandardCharsets.US_ASCII);
        Files.write(new File(path).toPath(), sound);
        return sound;
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static boolean animating(View row) {
        // A bubble counts as animating only while its icon background is a running
        // AnimationDrawable.
        Drawable icon = row.findViewById(R.id.voice_play_iv).getBackground();
        return icon instanceof AnimationDrawable && ((AnimationDrawable) icon).isRunning();
    }

    /** The push service's part: hands the app a message about this group. */
    private void push(long groupId, String content) {
        // The payload is built by concatenation and content goes in unescaped, so content must
        // hold no quote or backslash.
        PushManager.getInstance().deliverMessage("{\"groupId\":" + groupId + ",\"title\":\"主播阿青\",\"content\":\"" + content + "\"}");
        host.run(1000);
    }

    /** The other member pushes a track card to the group. */
    private static void memberSends(long groupId, String title) throws Exception {
        // Sends as MEMBER with messageType "3" and a cover under the server's /files/ path; a
        // reCode other than "0" fails with the full reply.
        JsonObject reply = ask(token(MEMBER), "/app/group/message/send", "groupId", String.valueOf(groupId),
                "messageType", "3", "content", title, "coverImg", server().baseUrl().replace("/app", "/files/seed-cover.png"));
        assertEquals(reply.toString(), "0", reply.get("reCode").getAsString());
    }

    private static JsonObject newest(long groupId) throws Exception {
        // With a limit of 1, element 0 is the newest message, the same order the chat test relies
        // on.
        return ask(token(MEMBER), "/app/group/message", "groupId", String.valueOf(groupId), "limit", "1")
                .getAsJsonArray("messageList").get(0).getAsJsonObject();
    }

    private static JsonObject group(long groupId) throws Exception {
        // Looks the group up in the first user's list and fails if it is not there.
        for (JsonElement g : ask(token(PHONE), "/app/group/list").getAsJsonArray("groupList")) {
            if (g.getAsJsonObject().get("groupId").getAsLong() == groupId) {
                return g.getAsJsonObject();
            }
        }
        throw new AssertionError("no group " + groupId);
    }

    private static String groupName(long groupId) throws Exception {
        return group(groupId).get("groupName").getAsString();
    }

    private static List<String> memberNames(long groupId) throws Exception {
        List<String> names = new ArrayList<>();
        // Collects the nicknames of every member the server lists for the group, as seen by the
        // first user.
        for (JsonElement m : ask(token(PHONE), "/app/group/members", "groupId", String.valueOf(groupId))
                .getAsJsonArray("groupUserList")) {
            names.add(m.getAsJsonObject().get("nickName").getAsString());
        }
        return names;
    }

    private static File picture(File file) throws IOException {
        // Creates the folder first, since the crop output path may name one that does not exist
        // yet.
        file.getParentFile().mkdirs();
        // A 20×20 bitmap saved as JPEG at quality 90 is enough for a decodable picture.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static String token(String phone) throws Exception {
        // BigInteger drops leading zeros, so %032x pads the hex digest back to 32 characters; a
        // digest starting with byte 0x0a would otherwise print 31.
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(PASSWORD.getBytes(StandardCharsets.UTF_8))));
        // Logs in again on each call and returns the token from the reply's userInfo.
        return ask(null, "/app/user/login", "phone", phone, "loginPwd", md5).getAsJsonObject("userInfo")
                .get("token").getAsString();
    }

    private static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole body into memory.
            return in.readAllBytes();
        }
    }

    /** What the server answers on this path, to this token. */
    private static JsonObject ask(String token, String path, String... pairs) throws Exception {
        // The token always comes first and is empty when null; pairs alternate name and value, so
        // ask(t, p, "groupId", "701", "limit", "1") sends token=t&groupId=701&limit=1.
        StringBuilder body = new StringBuilder("token=" + (token == null ? "" : token));
        for (int i = 0; i < pairs.length; i += 2) {
            // Only values are URL-encoded, and an odd number of pairs overruns the array.
            body.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // An error status makes getInputStream throw, so a failed call fails the test instead of
        // returning JSON.
        try (InputStream in = http.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
