/*
 * Binds each order row in the order list: cover image, title, time placed and a coloured status
 * label. The constructor loads the context, the inflater and the status label array once. The
 * items come from ListBaseAdapter and are filled by OrderActivity through setData and addData.
 * Each holder injects its views once with xUtils when it is created, and onBindViewHolder fills
 * them for each position.
 */
package com.talviren.bluervoice.mine.order;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.ListBaseAdapter;
import com.talviren.bluervoice.utils.DateStampUtils;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.dto.OrderDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrderRecyclerAdapter extends ListBaseAdapter<OrderDto> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The same order_status array as the detail screen, indexed by the status code minus 1.
     */
    private String[] statusNames;

    OrderRecyclerAdapter(Context context) {
        this.context = context;
        statusNames = context.getResources().getStringArray(R.array.order_status);
        inflater = LayoutInflater.from(context);
    }

    private Context getContext() {
        return context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Only holders of this class are bound; any other holder type passes through untouched.
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // The position indexes items directly.
            OrderDto order = items.get(position);
            ImageHelper.getInstance().loadImage(getContext(), order.getCoverImg(), R.mipmap.home_coup_icon,
                    viewHolder.imageView);
            viewHolder.nameView.setText(order.getGoodsTitle());
            viewHolder.addTimeView.setText(getContext().getResources().getString(
                    R.string.order_add_time, DateStampUtils.formatDateTime(order.getAddTime())));
            String status = order.getStatus();
            // On a missing, non-numeric or out-of-range code the status text is cleared, so a
            // recycled holder does not keep its previous row's status.
            try {
                int statCode = Integer.valueOf(status);
                // status codes start at 1
                viewHolder.statusView.setText(statusNames[statCode - 1]);
                // The colour is set for every parsed code, because holders are recycled and would
                // otherwise keep another row's colour.
                if (statCode == 4) {
                    viewHolder.statusView.setTextColor(getContext().getResources().getColor(R.color.black_3));
                } else if (statCode == 6) {
                    viewHolder.statusView.setTextColor(getContext().getResources().getColor(R.color.green));
                } else {
                    viewHolder.statusView.setTextColor(getContext().getResources().getColor(R.color.red));
                }
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.statusView.setText("");
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // applies its layout params.
        View v = inflater.inflate(R.layout.item_order_list_view, parent, false);
        return new ViewHolder(v);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.order_img_iv) ImageView imageView;
        @ViewInject(R.id.order_name_tv) TextView nameView;
        @ViewInject(R.id.order_add_time_tv) TextView addTimeView;
        @ViewInject(R.id.order_status_tv) TextView statusView;

        public ViewHolder(View view) {
            super(view);
            // Fills the annotated fields from the row view once per holder, so binding does no
            // view lookups.
            x.view().inject(this, view);
        }
    }
}
