/*
 * Binds fund records to rows that show the remark, the time and a signed amount. Each row's sign
 * comes from the record's own type, while the choice between balance and points comes from the
 * fund type fixed at construction.
 */
package com.talviren.bluervoice.mine.wallet;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.ListBaseAdapter;
import com.talviren.httplib.own.dto.FinanceUserDto;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FundListAdapter extends ListBaseAdapter<FinanceUserDto> {

    /**
     * Formats record times to minute precision in the device's default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    /**
     * Always shows two decimals and at least one integer digit; for example, 3.5 becomes "3.50"
     * and 0.25 stays "0.25".
     */
    private DecimalFormat moneyFormat = new DecimalFormat("#0.00");
    private LayoutInflater inflater;
    /**
     * "1" shows the balance amount, and any other value shows points.
     */
    private String fundType;

    public FundListAdapter(Context context, String fundType) {
        this.fundType = fundType;
        inflater = LayoutInflater.from(context);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.name_tv)
        TextView nameTv;

        @ViewInject(R.id.time_tv)
        TextView timeTv;

        @ViewInject(R.id.money_tv)
        TextView moneyTv;

        public ViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            FinanceUserDto item = items.get(position);
            // Null entries are left unbound, so a recycled row keeps its old texts.
            if (item != null) {
                viewHolder.nameTv.setText(item.getRemarks());
                // The add time is parsed as a Long and formatted as milliseconds since the epoch.
                viewHolder.timeTv.setText(dateFormat.format(Long.valueOf(item.getAddTime())));
                // Record type "1" gets "+" and any other type gets "-"; for example, type "2" with
                // fundType "2" and 5 points shows "-5.00".
                viewHolder.moneyTv.setText(
                        ("1".equals(item.getType()) ? "+" : "-") +
                        moneyFormat.format("1".equals(fundType) ? item.getBalance() : item.getPoints()));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_fund_detail_list_view, parent, false);
        return new ViewHolder(view);
    }
}
