/*
 * Binds each ProgramDto in items to a row that shows its title and its length through
 * DateStampUtils.formatDurationHms. It wires the row's rename and remove buttons to the
 * OnProgramCallBack set by the hosting screen, and taps are ignored while no callback is set. The
 * row holder finds its views through xUtils injection.
 */
package com.talviren.bluervoice.mine.radio.program;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.ListBaseAdapter;
import com.talviren.bluervoice.utils.DateStampUtils;
import com.talviren.httplib.own.dto.ProgramDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的节目列表适配器：每行显示节目名称和时长，带重命名和删除按钮，点击经 OnProgramCallBack 回报给页面。
 */
public class ProgramListAdapter extends ListBaseAdapter<ProgramDto> {

    private LayoutInflater inflater;
    private OnProgramCallBack programCallBack;

    /**
     * The context is used only to get the inflater.
     */
    ProgramListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching lets the row take its layout parameters
        // from the list.
        View view = inflater.inflate(R.layout.item_program_list_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Rows with another holder type are left untouched.
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            final ProgramDto program = items.get(position);
            if (program != null) {
                viewHolder.nameTv.setText(program.getTitle());
                viewHolder.timeTv.setText(DateStampUtils.formatDurationHms(program.getAudioLength()));
                // The listeners are set on every bind, so a recycled row reports the programme it
                // shows now.
                viewHolder.renameTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (programCallBack != null) {
                            // The position is the one from the latest bind; ProgramActivity later
                            // passes it to setItem or removeItem after the server answers.
                            programCallBack.onRenameProgram(position, program);
                        }
                    }
                });
                viewHolder.removeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (programCallBack != null) {
                            programCallBack.onRemoveProgram(position, program);
                        }
                    }
                });
            }
        }
    }

    void setProgramCallBack(OnProgramCallBack programCallBack) {
        this.programCallBack = programCallBack;
    }

    /**
     * Implemented by the screen that hosts the list.
     */
    interface OnProgramCallBack {
        /**
         * Receives the row position and the programme shown there when that row's rename button is
         * tapped.
         */
        void onRenameProgram(int position, ProgramDto program);

        /**
         * Takes the same arguments as onRenameProgram, for the remove button.
         */
        void onRemoveProgram(int position, ProgramDto program);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.program_name_tv)
        TextView nameTv;
        @ViewInject(R.id.program_time_tv)
        TextView timeTv;
        @ViewInject(R.id.rename_tv)
        TextView renameTv;
        @ViewInject(R.id.remove_tv)
        TextView removeTv;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the @ViewInject fields from itemView, which has to happen before any bind
            // reads them.
            x.view().inject(this, itemView);
        }
    }
}
