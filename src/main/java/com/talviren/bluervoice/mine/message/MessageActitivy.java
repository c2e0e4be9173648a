/*
 * Shows the newest order message and the newest system message for the logged-in user, and opens
 * the full list of either kind when its card is tapped. initContent sets the title and calls
 * loadLatestMessages, which sends one request with the user's token and fills each card's mark,
 * content and time from the response. A tap on a card hides both marks and launches
 * MessageDetailActivity with a message type extra. If the login check fails, no request is sent.
 */
package com.talviren.bluervoice.mine.message;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.utils.DateStampUtils;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.UserMessageDto;
import com.talviren.httplib.own.response.UserMessageResponse;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_message)
public class MessageActitivy extends BaseActivity {

    @ViewInject(R.id.system_msg_mark_iv)
    ImageView systemMsgMarkIv;
    @ViewInject(R.id.system_msg_time_tv)
    TextView systemMsgTimeTv;
    @ViewInject(R.id.system_msg_content_tv)
    TextView systemMsgContentTv;

    @ViewInject(R.id.order_message_mark_iv)
    ImageView orderMsgMarkIv;
    @ViewInject(R.id.order_message_time_iv)
    TextView orderMsgTimeTv;
    @ViewInject(R.id.order_message_content_iv)
    TextView orderMsgContentTv;

    private void loadLatestMessages() {
        // The request is sent only when checkLogin passes; otherwise the cards keep their layout
        // defaults.
        if (UserManager.getInstance().checkLogin(this)) {
            HttpHelper.getOtherRequest().getUserMessage(
                    UserManager.getInstance().getToken(),
                    new ResultCallback<UserMessageResponse>(this) {
                @Override
                public void onResultSuccess(UserMessageResponse response) {
                    super.onResultSuccess(response);

                    UserMessageDto orderMessage = response.getOrderMessageInfo();
                    UserMessageDto sysMessage = response.getSysMessageInfo();

                    // The mark is shown only when getIsRead() equals "1"; any other value, null
                    // included, hides it. A missing message only hides the mark, and its content
                    // and time views keep whatever text they held.
                    if (orderMessage != null) {
                        orderMsgMarkIv.setVisibility(
                                "1".equals(orderMessage.getIsRead()) ? View.VISIBLE : View.GONE);
                        orderMsgContentTv.setText(orderMessage.getContent());
                        orderMsgTimeTv.setText(DateStampUtils.formatRelative(orderMessage.getAddTime()));
                    } else {
                        orderMsgMarkIv.setVisibility(View.GONE);
                    }

                    if (sysMessage != null) {
                        systemMsgMarkIv.setVisibility(
                                "1".equals(sysMessage.getIsRead()) ? View.VISIBLE : View.GONE);
                        systemMsgContentTv.setText(sysMessage.getContent());
                        systemMsgTimeTv.setText(DateStampUtils.formatRelative(sysMessage.getAddTime()));
                    } else {
                        systemMsgMarkIv.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Event({R.id.system_msg_cdv, R.id.order_message_cdv})
    private void onClick(View view) {
        Intent intent = new Intent();

        // The extra decides which list the detail screen requests: "2" for system messages and "1"
        // for order messages. The detail screen also uses "2" to choose its title.
        switch (view.getId()) {
            case R.id.system_msg_cdv:
                intent.putExtra("com.talviren.bluervoice.EXTRA_MESSAGE_TYPE", "2");
                break;
            case R.id.order_message_cdv:
                intent.putExtra("com.talviren.bluervoice.EXTRA_MESSAGE_TYPE", "1");
                break;
        }

        // Both marks are hidden locally, with no new request, before the detail screen opens.
        orderMsgMarkIv.setVisibility(View.GONE);
        systemMsgMarkIv.setVisibility(View.GONE);
        launchActivityForResult(MessageDetailActivity.class, intent, 0);
    }

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.mine_message));
        loadLatestMessages();
    }
}
