/*
 * Binds a list of DeviceDto rows into swipeable list items, each showing the device image, name
 * and an online or offline label, with edit and delete actions. onCreateViewHolder inflates the
 * row layout, and the ViewHolder fills its views through xUtils injection. onBindViewHolder then
 * reads the entry at the position from the inherited items list. Edit and delete taps go to the
 * OnEditCallBack set by setEditCallBack, but only while the row's swipe layout is open, so taps on
 * a closed row do nothing.
 */
package com.talviren.bluervoice.mine.device;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.ListBaseAdapter;
import com.talviren.bluervoice.view.recyclerview.SwipeItemLayout;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.dto.DeviceDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DeviceRecyclerAdapter extends ListBaseAdapter<DeviceDto> {
    /**
     * Holds the views of one row. The annotated fields stay null until the injection call in the
     * constructor fills them from itemView.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.editor_tv)
        TextView editTv;
        @ViewInject(R.id.delete_tv)
        TextView deleteTv;
        @ViewInject(R.id.device_img_iv)
        ImageView deviceImgIv;
        @ViewInject(R.id.device_name_tv)
        TextView deviceNameTv;

        @ViewInject(R.id.device_status_tv)
        TextView deviceStatusTv;


        public ViewHolder(View itemView) {
            super(itemView);
            // Must run before any bind, because onBindViewHolder uses the injected fields
            // directly.
            x.view().inject(this, itemView);
        }
    }

    /**
     * Receives edit and delete taps. While it is null, both actions are ignored.
     */
    private OnEditCallBack editCallBack;
    public Context context;

    /**
     * Package-private, so only classes in this package can build the adapter. The context is kept
     * for image loading and string lookups during binding.
     */
    DeviceRecyclerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated root must be a SwipeItemLayout, because onBindViewHolder casts itemView
        // to it. The parent is passed with attachToRoot false so the RecyclerView can attach the
        // view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_list_view, parent, false);
        RecyclerView.ViewHolder item = new ViewHolder(view);
        return item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // A holder of any other type is left untouched.
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            final SwipeItemLayout swipeLayout = (SwipeItemLayout) viewHolder.itemView;
            // Null entries in items are skipped, which leaves the recycled views showing
            // whatever they last held.
            final DeviceDto device = items.get(position);
            if (device != null) {
                viewHolder.editTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The isOpen check means the action fires only after the row has been
                        // swiped open. The callback gets the position captured when this row was
                        // bound, not one looked up at tap time.
                        if (editCallBack != null && swipeLayout.isOpen()) {
                            editCallBack.onEditDevice(position, device);
                        }
                    }
                });
                viewHolder.deleteTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editCallBack != null && swipeLayout.isOpen()) {
                            // Only the device id is passed on for deletion, together with the
                            // bind-time position.
                            editCallBack.onDeleteDevice(position, device.getDeviceId());
                        }
                    }
                });

                ImageHelper.getInstance().loadImage(getContext(), device.getImgUrl(), 0, viewHolder.deviceImgIv);
                String deviceName = device.getDeviceName();
                // A null or empty name falls back to a fixed default label, so the row never shows
                // blank text.
                viewHolder.deviceNameTv.setText(deviceName != null && !TextUtils.isEmpty(deviceName) ? deviceName : "我的设备");

                // A status of "0" is the online case. Any other value, null included, shows the
                // offline label. The selected flag is true only for online, so state-based styling
                // on the view can tell the two cases apart.
                if ("0".equals(device.getIsOnline())) {
                    viewHolder.deviceStatusTv.setText(getContext().getResources().getString(R.string.mine_toys_status_online));
                    viewHolder.deviceStatusTv.setSelected(true);
                } else {
                    viewHolder.deviceStatusTv.setText(getContext().getResources().getString(R.string.mine_toys_status_unline));
                    viewHolder.deviceStatusTv.setSelected(false);
                }
            }
        }
    }


    /**
     * Replaces any earlier callback. Passing null turns off both actions.
     */
    void setEditCallBack(OnEditCallBack editCallBack) {
        this.editCallBack = editCallBack;
    }

    /**
     * Delete receives only the device id, while edit receives the whole DTO. Both also get the row
     * position from bind time.
     */
    interface OnEditCallBack {
        void onDeleteDevice(int position, int deviceId);

        void onEditDevice(int position, DeviceDto device);
    }

    public Context getContext() {
        return context;
    }
}
