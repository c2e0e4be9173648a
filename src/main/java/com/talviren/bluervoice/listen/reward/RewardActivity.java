/*
 * Lets the user choose one of the preset reward amounts and pay it for the record whose id and
 * type arrive as intent extras. The amounts come from a string array resource and are shown
 * through AmountListAdapter. A grid tap updates both this activity's selectedIndex and the
 * adapter's highlight. The pay button parses the chosen string and sends it with the record id and
 * type. On success the activity sets result 111 and finishes, which tells RecordActivity to reload
 * its list.
 */
package com.talviren.bluervoice.listen.reward;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.HttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_reward)
public class RewardActivity extends BaseActivity {
    @ViewInject(R.id.reward_gridview)
    GridView gridView;

    private String[] amounts;
    /**
     * Starts at 0 to match the adapter's default highlight, so paying without a tap uses the first
     * amount.
     */
    private int selectedIndex = 0;
    private String recordType;
    private int recordId = -1;

    private void pay(double money) {
        Log.d(getClass().getCanonicalName(), "pay: 打赏金额 money=" + money);
        // When the user is not logged in, no payment request is sent.
        if (UserManager.getInstance().checkLogin(this)) {
            HttpHelper.getContentRequest().payReward(UserManager.getInstance().getToken(), recordId, recordType, money, new ResultCallback<BaseResponse>(this) {

                @Override
                public void onResultFailure(BaseResponse response) {
                    super.onResultFailure(response);
                    // The server's message is shown so the user sees why the payment failed.
                    showToast(response.getReMsg());
                }

                @Override
                public void onResultFinished(boolean isSuccess) {
                    super.onResultFinished(isSuccess);
                }

                @Override
                public void onResultSuccess(BaseResponse response) {
                    super.onResultSuccess(response);
                    showToastResource(R.string.reward_success);
                    // RecordActivity reloads from its first page only when it gets this exact code
                    // back.
                    setResult(111);
                    finish();
                }
            });
        }
    }

    private boolean readIntentExtras(Intent intent) {
        recordType = intent.getStringExtra("com.talviren.bluervoice.EXTRA_RECORD_TYPE");
        recordId = intent.getIntExtra("com.talviren.bluervoice.EXTRA_RECORD_ID", -1);
        return recordType != null && recordId != -1;
    }

    private void initGridView() {
        // Type 0 makes each cell use the reward label rather than the recharge label.
        final AmountListAdapter adapter = new AmountListAdapter(this, 0);
        gridView.setAdapter(adapter);
        adapter.setAmounts(amounts);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                // The same position is stored in two places: here for onPayEvent, and in the
                // adapter for the highlight.
                adapter.setSelectedIndex(position);
            }
        });
    }

    @Event({R.id.pay_btn})
    private void onPayEvent(View view) {
        // Every entry in REWARD_MONEY_LIST must parse as a number, because Double.valueOf throws
        // NumberFormatException otherwise.
        pay(Double.valueOf(amounts[selectedIndex]));
    }


    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.listen_reward));
        if (!readIntentExtras(getIntent())) {
            finish();
        } else {
            // The amounts are loaded before initGridView, which passes this array to the adapter.
            amounts = getResources().getStringArray(R.array.REWARD_MONEY_LIST);
            initGridView();
        }
    }
}
