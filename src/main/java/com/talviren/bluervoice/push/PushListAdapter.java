/*
 * Binds group items to rows of the push list, showing each group's head image and name. Rows are
 * inflated from item_push_list_view, and their views are injected by xUtils when each holder is
 * built.
 */
package com.talviren.bluervoice.push;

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
import com.talviren.httplib.own.dto.GroupDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 推送页面列表项适配器
 */
public class PushListAdapter extends ListBaseAdapter<GroupDto> {

    private LayoutInflater inflater;
    private Context context;

    public PushListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // ListBaseAdapter's own binding runs before the group fields are set.
        super.onBindViewHolder(holder, position);

        // Only holders of this adapter's type are filled; a null item leaves a recycled row
        // showing its previous image and name.
        if (holder instanceof ViewHolder) {
            ViewHolder dataHolder = (ViewHolder) holder;
            GroupDto dto = getItem(position);
            if (dto != null) {
                ImageHelper.getInstance().displayImage(getContext(), dto.getHeadImgUrl(),
                        R.mipmap.device_head_img_icon, dataHolder.headImage);
                dataHolder.nameText.setText(dto.getGroupName());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_push_list_view, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.push_img_iv)
        ImageView headImage;
        @ViewInject(R.id.push_name_tv)
        TextView nameText;

        public ViewHolder(View itemView) {
            super(itemView);
            // Injection fills headImage and nameText from the item view's IDs; without it both
            // fields stay null.
            x.view().inject(this, itemView);
        }
    }

    public Context getContext() {
        return context;
    }
}
