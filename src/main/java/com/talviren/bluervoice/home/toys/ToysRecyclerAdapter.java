/*
 * Binds GoodsDto items into rows of the toys mall list. onCreateViewHolder inflates a row whose
 * views the holder injects, and onBindViewHolder fills the cover image, title, description and a
 * two-decimal price from the item at that position in the base adapter's items list.
 * ToysMallActivity creates this adapter, wraps it and feeds it data.
 */
package com.talviren.bluervoice.home.toys;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.ListBaseAdapter;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.dto.GoodsDto;

import java.text.DecimalFormat;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ToysRecyclerAdapter extends ListBaseAdapter<GoodsDto> {

    private LayoutInflater inflater;
    private Context context;

    /**
     * Always two decimals, so a price of 99 becomes "99.00" before it is placed into the
     * goods_price string.
     */
    private DecimalFormat priceFormat = new DecimalFormat("#0.00");

    private Context getContext() {
        return context;
    }

    /**
     * Package-private, so only code in this package can create it; the inflater is built once from
     * the context and reused for every row.
     */
    ToysRecyclerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Only holders of this class are filled here; any other holder type is left to
        // super.onBindViewHolder.
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            GoodsDto goodsDto = items.get(position);
            // home_coup_icon is the fallback resource passed along with the cover URL.
            ImageHelper.getInstance().displayImage(getContext(), goodsDto.getCoverImg(), R.mipmap.home_coup_icon, viewHolder.imageView);
            viewHolder.nameView.setText(goodsDto.getTitle());
            viewHolder.descView.setText(goodsDto.getDesc());
            viewHolder.priceView.setText(getContext().getResources().getString(R.string.goods_price, priceFormat.format(goodsDto.getPrice())));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_toys_mall_list_view, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.goods_img_iv)
        ImageView imageView;

        @ViewInject(R.id.goods_name_tv)
        TextView nameView;

        @ViewInject(R.id.goods_desc_tv)
        TextView descView;

        @ViewInject(R.id.goods_price_tv)
        TextView priceView;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the @ViewInject fields from itemView by id; without this call every field
            // stays null.
            x.view().inject(this, itemView);
        }
    }
}
