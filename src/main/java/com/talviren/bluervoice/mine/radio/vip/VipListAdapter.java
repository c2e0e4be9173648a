/*
 * Binds the MemberDto rows held in ListBaseAdapter's items to item_vip_list_view rows.
 * onCreateViewHolder inflates a row and wraps it in a ViewHolder, whose constructor lets xUtils
 * fill its image and name fields. onBindViewHolder then writes the member's nickname and loads the
 * head image, with device_head_img_icon as the fallback resource.
 */
package com.talviren.bluervoice.mine.radio.vip;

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
import com.talviren.httplib.own.dto.MemberDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * VIP用户列表
 */
public class VipListAdapter extends ListBaseAdapter<MemberDto> {

    private Context context;
    private LayoutInflater inflater;

    public VipListAdapter(final Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Passing false lets the RecyclerView attach the row itself while still using parent's
        // layout params.
        View view = inflater.inflate(R.layout.item_vip_list_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Only this adapter's own ViewHolder type is bound.
        if (holder instanceof ViewHolder) {
            ViewHolder vHolder = (ViewHolder) holder;
            MemberDto dto = items.get(position);
            // A null entry is skipped, so the holder keeps whatever its views last showed.
            if (dto != null) {
                vHolder.nameText.setText(dto.getNickName());
                ImageHelper.getInstance().displayImage(getContext(), dto.getHeadImgUrl(),
                        R.mipmap.device_head_img_icon, vHolder.headImage);
            }
        }
    }

    public Context getContext() {
        return context;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.vip_head_img_iv)
        ImageView headImage;

        @ViewInject(R.id.vip_name_tv)
        TextView nameText;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the @ViewInject fields from itemView. Without this call headImage and nameText
            // would stay null.
            x.view().inject(this, itemView);
        }
    }
}
