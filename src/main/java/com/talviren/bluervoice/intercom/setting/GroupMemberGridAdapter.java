/*
 * Supplies group members to a grid in which each cell shows a member's nickname and avatar inside
 * a square card. The card's side is fixed when the adapter is constructed. setGroupUsers swaps in
 * a new list and triggers a redraw; until then the grid is empty, because the count treats a null
 * list as zero. Recycled cells keep their injected view references in a ViewHolder stored as the
 * view's tag.
 */
package com.talviren.bluervoice.intercom.setting;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.dto.GroupUserDto;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 群组成员网格适配器
 */
public class GroupMemberGridAdapter extends BaseAdapter {

    //上下文
    private Context context;

    //布局组装器
    private LayoutInflater inflater;

    //群成员列表
    private List<GroupUserDto> groupUsers;

    //网格样式统一尺寸
    private float itemSize;

    /**
     * itemSize is the card side in pixels; GroupSetActivity derives it from the screen width
     * shared among five columns.
     */
    GroupMemberGridAdapter(Context context, float itemSize) {
        this.context = context;
        this.itemSize = itemSize;
        inflater = LayoutInflater.from(context);
    }

    /**
     * @return 返回上下文
     */
    public Context getContext() {
        return context;
    }

    /**
     * 返回指定位置的群组用户
     */
    public GroupUserDto getGroupUser(int position) {
        // Expects position below getCount, so the list must already be set.
        return groupUsers.get(position);
    }

    /**
     * 更新数据
     */
    public void setGroupUsers(List<GroupUserDto> groupUsers) {
        this.groupUsers = groupUsers;
        notifyDataSetChanged();
    }

    /**
     * @return 返回群组用户总数
     */
    @Override
    public int getCount() {
        return groupUsers == null ? 0 : groupUsers.size();
    }

    /**
     * 返回指定位置的项
     */
    @Override
    public Object getItem(int position) {
        return getGroupUser(position);
    }

    /**
     * 返回项ID
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since no id is taken from the member.
        return position;
    }

    /**
     * 返回视图
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A cell is inflated only when no recycled view is offered; otherwise its stored holder is
        // reused, which avoids repeated view lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_member_list_view, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams((int) itemSize, (int) itemSize);
        holder.albumCardView.setLayoutParams(params);

        GroupUserDto groupUser = getGroupUser(position);
        holder.nameText.setText(groupUser.getNickName());

        ImageHelper.getInstance()
                .showImage(getContext(),
                        groupUser.getHeadImgUrl(),
                        R.mipmap.ic_app_launcher,
                        holder.albumImage);

        return convertView;
    }

    /**
     * 视图持有者
     */
    class ViewHolder {

        @ViewInject(R.id.album_cardview)
        CardView albumCardView;

        @ViewInject(R.id.album_img_iv)
        ImageView albumImage;

        @ViewInject(R.id.name_tv)
        TextView nameText;

        ViewHolder(View view) {
            // xUtils fills the annotated fields by finding their ids inside the inflated cell
            // view.
            x.view().inject(this, view);
        }
    }
}
