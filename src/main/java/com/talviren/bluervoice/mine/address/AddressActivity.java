/*
 * Shows a vertical list of addresses and opens the edit screen from the add icon. initContent sets
 * up the RecyclerView with a linear layout manager, 14dp item spacing, the default animator and an
 * AddressRecyclerAdapter, then loads ten integer items and shows the tapped position in a toast.
 * The xUtils @Event binding sends the add-icon click to AddressEditActivity with no extras, so
 * that screen opens in add mode.
 */
package com.talviren.bluervoice.mine.address;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.base.BaseRecyclerAdapter;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.bluervoice.view.decoration.LinearItemDecoration;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 管理收货地址
 */
@ContentView(R.layout.activity_address)
public class AddressActivity extends BaseActivity {

    @ViewInject(R.id.address_recyclerview)
    RecyclerView addressRecyclerView;

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        addressRecyclerView.setLayoutManager(manager);
        // The spacing is given in dp and converted to pixels for this screen's density before it
        // reaches the decoration.
        int interval = ViewUtil.dp2px(this, 14.0F);
        addressRecyclerView.addItemDecoration(new LinearItemDecoration(interval));
        addressRecyclerView.setItemAnimator(new DefaultItemAnimator());
        final AddressRecyclerAdapter adapter = new AddressRecyclerAdapter();
        addressRecyclerView.setAdapter(adapter);
        // Fills the adapter with the integers 0 to 9, giving ten rows.
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < 10; i++) {
            list.add(i);
        }
        adapter.addData(list);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object o) {
                // Prefixing an empty string makes the position a CharSequence, so makeText does
                // not take the int overload that expects a string resource id.
                Toast.makeText(AddressActivity.this, "" + position, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void initContent() {
        initRecyclerView();
    }

    @Event(R.id.add_iv)
    private void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.add_iv:
                launchActivity(AddressEditActivity.class);
                break;
        }
    }
}
