/*
 * Shows the collected items of type "4" as a single-column list and opens CoupDetailActivity for
 * the tapped one. createAdapter builds the item adapter and wraps it in the LRecyclerViewAdapter
 * that the base class keeps in adapter. It then sets up the list and returns the unwrapped
 * adapter.
 */
package com.talviren.bluervoice.mine.collection;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talviren.bluervoice.base.BaseCollectFragment;
import com.talviren.bluervoice.home.coup.CoupDetailActivity;
import com.talviren.bluervoice.utils.ViewUtil;
import com.talviren.bluervoice.view.decoration.CollectCoupItemDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;


public class CoupFragment extends BaseCollectFragment {

    @Override
    public String getCollectType() {
        return "4";
    }

    @Override
    public RecyclerView.Adapter createAdapter() {

        final CollectCoupAdapter collectAdapter = new CollectCoupAdapter(getActivity());
        adapter = new LRecyclerViewAdapter(collectAdapter);
        // The layout, a 10 dp gap converted to pixels and the wrapped adapter are all set on
        // recyclerView here, so this method needs the base class's recyclerView to exist already.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new CollectCoupItemDecoration(ViewUtil.dp2px(getActivity(), 10)));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The tapped position is stored in the base class's selectedPosition before the
                // detail screen opens. Because the screen is started from the fragment with
                // request code 0, its result comes back to this fragment.
                selectedPosition = position;
                Intent intent = new Intent();
                intent.setClass(getContext(), CoupDetailActivity.class);
                // The item is sent under the article key.
                intent.putExtra("com.talviren.bluervoice.EXTRA_ARTICLE_DTO", collectAdapter.getItem(position));
                CoupFragment.this.startActivityForResult(intent, 0);
            }
        });

        return collectAdapter;
    }
}
