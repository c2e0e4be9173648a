/*
 * Backs a grid of preset money amounts: the hosting screen hands in the amount strings and the
 * chosen position, and each cell shows one amount inside a label string. The label depends on the
 * type given at construction, and the cell at the selected position is drawn in its selected
 * state. Both setters call notifyDataSetChanged, so the grid redraws whenever the amounts or the
 * choice change.
 */
package com.talviren.bluervoice.listen.reward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talviren.bluervoice.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AmountListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private String[] amounts;
    private int type; // 1: 充值, 其他: 打赏
    /**
     * Starts at 0, so the first cell shows as selected until setSelectedIndex is called.
     */
    private int selectedIndex; // 当前选择

    public AmountListAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
        inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setAmounts(String[] amounts) {
        this.amounts = amounts;
        notifyDataSetChanged();
    }

    /**
     * Throws if setAmounts has not been called yet or the index is outside the array.
     */
    public String getAmount(int index) {
        return amounts[index];
    }

    @Override
    public int getCount() {
        // Reporting 0 for a null array keeps getView, and with it getAmount, from running before
        // setAmounts.
        return amounts == null ? 0 : amounts.length;
    }

    @Override
    public Object getItem(int position) {
        return getAmount(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder as its tag, so inflation and view injection
        // happen only for new rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_amount_list_view, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String amount = getAmount(position);
        // Type 1 formats with recharge_money and any other value with reward_money; RewardActivity
        // passes 0, so its cells use reward_money.
        holder.amountText.setText(getContext().getResources().getString(type == 1 ? R.string.recharge_money : R.string.reward_money, amount));
        holder.amountText.setSelected(selectedIndex == position);
        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.money_tv)
        TextView amountText;

        ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
