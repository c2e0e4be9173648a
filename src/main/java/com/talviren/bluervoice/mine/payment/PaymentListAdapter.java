/*
 * Binds each UserContentDto row of the payment list to three text views: remarks, add time and
 * amount. Rows are inflated from item_fund_detail_list_view, and xUtils injects the row views into
 * ViewHolder. The items list comes from ListBaseAdapter and is filled by the activity through
 * setData and addData.
 */
package com.talviren.bluervoice.mine.payment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.ListBaseAdapter;
import com.talviren.httplib.own.dto.UserContentDto;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PaymentListAdapter extends ListBaseAdapter<UserContentDto>{
    private LayoutInflater inflater;
    /**
     * Formats add times to the minute using the device locale. One instance is shared by all rows.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public PaymentListAdapter(Context context){
        super();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only this adapter's own ViewHolder is bound. Any other holder type is left untouched.
        if (holder instanceof ViewHolder){
            ViewHolder viewHolder = (ViewHolder)holder;
            UserContentDto userContentDto = items.get(position);
            // A null entry binds nothing, so a recycled row keeps the text it showed before.
            if (userContentDto != null){
                viewHolder.nameView.setText(userContentDto.getRemarks());
                viewHolder.timeView.setText(dateFormat.format(userContentDto.getAddTime()));
                viewHolder.moneyView.setText(userContentDto.getAmount());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row take its layout params from the list
        // without being added to it twice.
        View view = inflater.inflate(R.layout.item_fund_detail_list_view, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        @ViewInject(R.id.name_tv)
        TextView nameView;

        @ViewInject(R.id.time_tv)
        TextView timeView;

        @ViewInject(R.id.money_tv)
        TextView moneyView;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the three @ViewInject fields from itemView. They stay null if this line is
            // skipped.
            x.view().inject(this, itemView);
        }
    }
}
