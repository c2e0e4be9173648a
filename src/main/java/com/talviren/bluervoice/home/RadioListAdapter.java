/*
 * Supplies up to three radio rows to a list view from a list given to setRadios, which also
 * triggers a redraw. getCount fixes the row count at three when the list is missing or longer, so
 * a short or missing list still yields three rows, with the extra ones inflated but not filled.
 * getView reuses rows through a tagged holder injected by xUtils and fills in cover, title, anchor
 * line and a relative update time.
 */
package com.talviren.bluervoice.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.utils.DateStampUtils;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.dto.RadioDto;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RadioListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<RadioDto> radios;

    public RadioListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public RadioDto getRadio(int position) {
        return radios == null ? null : radios.get(position);
    }

    public void setRadios(List<RadioDto> radios) {
        this.radios = radios;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list or more than three radios gives 3, otherwise the size: 2 → 2, 5 → 3.
        return radios == null || radios.size() > 3 ? 3 : radios.size();
    }

    @Override
    public Object getItem(int position) {
        return getRadio(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_radio_list_view, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Rows past the list's end are not filled, so a reused view keeps the text and image it
        // last showed.
        if (radios != null && position < radios.size()) {
            RadioDto radio = radios.get(position);
            ImageHelper.getInstance().loadImage(getContext(), radio.getCoverImgUrl(), R.mipmap.home_radio_icon, holder.radioImage);
            holder.radioTitle.setText(radio.getTitle());
            // A null anchor is replaced by an empty string before it fills the radio_auther format
            // argument.
            holder.radioName.setText(getContext().getResources().getString(R.string.radio_auther, radio.getAnchor() == null ? "" : radio.getAnchor()));
            holder.radioTime.setText(DateStampUtils.formatRelative(radio.getUpdateTime()));
        }

        return convertView;
    }

    class ViewHolder {

        @ViewInject(R.id.radio_img_iv)
        ImageView radioImage;

        @ViewInject(R.id.radio_title_tv)
        TextView radioTitle;

        @ViewInject(R.id.radio_name_tv)
        TextView radioName;

        @ViewInject(R.id.radio_time_tv)
        TextView radioTime;

        ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
