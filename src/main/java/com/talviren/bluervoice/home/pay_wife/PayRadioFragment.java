/*
 * Shows one tab of radio items as a vertical list with 14dp item spacing and 10dp side margins,
 * and opens the radio detail screen for a tapped item. createAdapter hands all setup to initView,
 * which returns the inner adapter while the click-handling wrapper goes into the inherited
 * recyclerView. When the detail screen returns result code 114, the RadioDto under the program
 * extra replaces the row that was tapped.
 */
package com.talviren.bluervoice.home.pay_wife;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.talviren.bluervoice.base.BasePayWifeFragment;
import com.talviren.bluervoice.base.ListBaseAdapter;
import com.talviren.bluervoice.home.radio.RadioDetailActivity;
import com.talviren.bluervoice.home.radio.RadioRecyclerAdapter;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.bluervoice.view.decoration.LinearItemDecoration;
import com.talviren.httplib.own.dto.RadioDto;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;


public class PayRadioFragment extends BasePayWifeFragment {

    /**
     * Index of the last tapped row, written by the click listener and read in onActivityResult.
     */
    private int selectedPosition;
    private RadioRecyclerAdapter radioAdapter;

    @Override
    public String getType() {
        // Type code reported to the base fragment for this radio tab.
        return "2";
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        return initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted; only result code 114 triggers the row update.
        if (resultCode == 114) {
            RadioDto radioDto = (RadioDto) data.getSerializableExtra("com.talviren.bluervoice.EXTRA_PROGRAM_DTO");
            radioAdapter.setItem(selectedPosition, radioDto);
        }
    }

    public ListBaseAdapter<RadioDto> initView() {

        radioAdapter = new RadioRecyclerAdapter(getActivity());
        adapter = new LRecyclerViewAdapter(radioAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LinearItemDecoration(ViewUtil.dp2px(getActivity(), 14.0F)));
        recyclerView.setAdapter(adapter);
        ((RelativeLayout.LayoutParams) recyclerView.getLayoutParams()).setMargins(ViewUtil.dp2px(getActivity(), 10.0F), 0, ViewUtil.dp2px(getActivity(), 10.0F), 0);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                selectedPosition = position;
                Intent intent = new Intent();
                intent.setClass(getContext(), RadioDetailActivity.class);
                intent.putExtra("com.talviren.bluervoice.EXTRA_RADIO_DTO", radioAdapter.getItem(position));
                PayRadioFragment.this.startActivityForResult(intent, 0);
            }
        });

        return radioAdapter;
    }
}
