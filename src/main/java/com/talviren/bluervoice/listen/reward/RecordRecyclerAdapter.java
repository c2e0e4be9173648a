/*
 * Binds reward records to list rows, one row per record, each holding a head image, nickname,
 * remarks, time and formatted amount. It builds on ListBaseAdapter, whose items list it reads by
 * position and which RecordActivity fills through setData and addData. Rows are created from one
 * layout, and their child views are injected into a ViewHolder.
 */
package com.talviren.bluervoice.listen.reward;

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
import com.talviren.httplib.own.dto.OrderRewardDto;

import java.text.DecimalFormat;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RecordRecyclerAdapter extends ListBaseAdapter<OrderRewardDto> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Always prints two decimals with at least one integer digit: 5 becomes "5.00", 0.5 becomes
     * "0.50", and 3.456 is rounded to two places.
     */
    private DecimalFormat amountFormat = new DecimalFormat("#0.00");

    class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.record_img_iv)
        ImageView headImage;
        @ViewInject(R.id.record_name_tv)
        TextView nameText;
        @ViewInject(R.id.record_desc_tv)
        TextView descText;
        @ViewInject(R.id.record_time_tv)
        TextView timeText;
        @ViewInject(R.id.record_money_tv)
        TextView moneyText;

        public ViewHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }
    }

    public RecordRecyclerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The base class binds first; this override then fills only holders of its own ViewHolder
        // type and leaves any other holder as the base set it.
        super.onBindViewHolder(viewHolder, position);
        if (viewHolder instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) viewHolder;
            OrderRewardDto model = items.get(position);
            // device_head_img_icon is passed along with the record's image URL as the fallback
            // head picture.
            ImageHelper.getInstance().displayImage(getContext(), model.getImgUrl(), R.mipmap.device_head_img_icon, holder.headImage);

            holder.nameText.setText(model.getNickName());
            // The raw addTime is handed to DateStampUtils.formatRelative, and its result is shown
            // as is.
            holder.timeText.setText(DateStampUtils.formatRelative(model.getAddTime()));
            // The amount is formatted with amountFormat first and then placed into the
            // listen_reward_record_money string.
            holder.moneyText.setText(getContext().getResources().getString(R.string.listen_reward_record_money, amountFormat.format(model.getAmount())));
            holder.descText.setText(model.getRemarks());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_reward_record_list_view, parent, false);
        return new ViewHolder(view);
    }

    public Context getContext() {
        return context;
    }
}
