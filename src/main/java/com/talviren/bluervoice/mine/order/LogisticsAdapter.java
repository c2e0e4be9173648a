/*
 * ListView adapter for logistics traces: each row shows a trace's station text and time, plus one
 * of three marker layouts chosen by its position. setTraces replaces the whole list and notifies
 * the view; until a list is set, the count is zero. Rows are recycled through a ViewHolder kept in
 * the row's tag, whose fields xUtils injects.
 */
package com.talviren.bluervoice.mine.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.httplib.own.dto.TracesDto;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LogisticsAdapter extends BaseAdapter {

    private List<TracesDto> traces;

    private LayoutInflater inflater;

    /**
     * No bounds check: callers pass positions below getCount, so traces is non-null whenever this
     * runs.
     */
    public TracesDto getTrace(int position) {
        return traces.get(position);
    }

    public void setTraces(List<TracesDto>traces) {
        // Stores the caller's list itself; the notify call makes the list view ask again for the
        // count and the rows.
        this.traces = traces;

        notifyDataSetChanged();
    }

    LogisticsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return (traces == null) ? 0 : traces.size();
    }

    @Override
    public Object getItem(int i) {
        return getTrace(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new row is inflated and gets its holder as a tag once; recycled rows reuse the tag and
        // skip injection.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_logistics_list_view,
                    viewGroup, false);

            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final TracesDto trace = getTrace(i);
        // A null entry skips binding, and the row is returned as inflated or as recycled.
        if (trace != null) {
            // The first row gets the start marker, the last row the end marker, and all others the
            // middle one. Because i == 0 is checked first, a one-item list shows only the start
            // marker; with two items, row 0 gets start and row 1 gets end.
            if (i == 0) {
                viewHolder.startLayout.setVisibility(View.VISIBLE);
                viewHolder.middleLayout.setVisibility(View.GONE);
                viewHolder.endLayout.setVisibility(View.GONE);
            } else if (i == getCount() - 1) {
                viewHolder.startLayout.setVisibility(View.GONE);
                viewHolder.middleLayout.setVisibility(View.GONE);
                viewHolder.endLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.startLayout.setVisibility(View.GONE);
                viewHolder.middleLayout.setVisibility(View.VISIBLE);
                viewHolder.endLayout.setVisibility(View.GONE);
            }

            viewHolder.infoTv.setText(trace.getAcceptStation());
            viewHolder.timeTv.setText(trace.getAcceptTime());
        }

        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.start_lyt)
        View startLayout;
        @ViewInject(R.id.middle_lyt)
        View middleLayout;
        @ViewInject(R.id.end_lyt)
        View endLayout;
        @ViewInject(R.id.info_tv)
        TextView infoTv;
        @ViewInject(R.id.time_tv)
        TextView timeTv;

        ViewHolder(View itemView) {
            // Fills the five annotated fields from the row view.
            x.view().inject(this, itemView);
        }
    }
}
