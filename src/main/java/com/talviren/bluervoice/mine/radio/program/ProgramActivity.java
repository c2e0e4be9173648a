/*
 * Lists the programmes of one radio, given by the EXTRA_RADIO_ID extra, in pages of pageSize, and
 * lets the user upload, rename and remove them. Pull-to-refresh and load-more both go through
 * loadPrograms, which tracks where the next page starts in offset and keeps only its latest
 * request in pendingRequest. An upload passes through the system audio picker, onActivityResult,
 * copyToCache and a name dialog before uploadProgram, and then the list reloads. Rename and remove
 * start from the adapter's row buttons and ask for confirmation in a dialog from dialogUtils. On
 * success they change the row in place instead of reloading.
 */
package com.talviren.bluervoice.mine.radio.program;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.refresh.MyRefresh;
import com.talviren.bluervoice.utils.SelfInfoDialogUtils;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.ProgramDto;
import com.talviren.httplib.own.response.ProgramListResponse;
import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.xutils.common.Callback.Cancelable;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的节目：主播电台的节目列表，可上传音频节目、重命名和删除节目。由 RadioActivity 带
 * EXTRA_RADIO_ID 打开。
 */
@ContentView(R.layout.activity_program)
public class ProgramActivity extends BaseActivity implements ProgramListAdapter.OnProgramCallBack {

    /**
     * Matched in onActivityResult to tell the audio picker's answer from other results.
     */
    private static final int REQUEST_PICK_AUDIO = 120;

    @ViewInject(R.id.program_rcv)
    LRecyclerView recyclerView;

    @ViewInject(R.id.empty_view)
    View emptyView;

    @ViewInject(R.id.empty_tips_tv)
    TextView emptyTipsTv;

    private int radioId;
    /**
     * Index of the first programme to ask for next. It is 0 on refresh, then the adapter's row
     * count after each page and after each removal.
     */
    private int offset = 0;
    /**
     * A page shorter than this, or an empty one, means the server has no more programmes.
     */
    private final int pageSize = 20;
    private ProgramListAdapter adapter;
    private LRecyclerViewAdapter recyclerAdapter;
    /**
     * Holds only the list request; the upload, rename and remove requests are never stored here,
     * so they are not cancelled.
     */
    private Cancelable pendingRequest = null;
    private SelfInfoDialogUtils dialogUtils;

    /**
     * 读取节目列表
     */
    private void loadPrograms(final boolean isRefresh) {
        // Drops an earlier list request that is still running, so a late page from it cannot be
        // added after this one, as when a refresh starts during a load-more.
        cancelPendingRequest();
        if (UserManager.getInstance().checkLogin(this)) {
            // Set before the request is built, so a refresh always asks for the first page.
            if (isRefresh) offset = 0;
            pendingRequest = HttpHelper.getRadioRequest().getProgramList(UserManager.getInstance().getToken(), radioId,
                    offset, pageSize, new ResultCallback<ProgramListResponse>(this) {
                        @Override
                        public boolean onResultStart() {
                            return true;
                        }

                        @Override
                        public void onResultFinished(boolean success) {
                            super.onResultFinished(success);
                            // Runs after success and after failure alike, so the refresh header or
                            // load-more footer always stops.
                            recyclerView.refreshComplete(pageSize);
                        }

                        @Override
                        public void onResultSuccess(ProgramListResponse response) {
                            List<ProgramDto> list = response.getProgramList();
                            if (list != null && !list.isEmpty()) {
                                if (isRefresh) {
                                    adapter.setData(list);
                                } else {
                                    adapter.addData(list);
                                }
                                // Counting the rows keeps paging in step. A first page of 20 gives
                                // offset 20; a next page of 7 gives 27 rows and offset 27, and
                                // because 7 is under 20 it marks the end.
                                offset = adapter.getData().size();
                                recyclerAdapter.notifyDataSetChanged();
                                if (list.size() < pageSize) {
                                    recyclerView.setNoMore(true);
                                }
                            } else {
                                // An empty first page also clears rows left from before, such as
                                // the last programme just removed.
                                if (isRefresh) {
                                    adapter.clearData();
                                    recyclerAdapter.notifyDataSetChanged();
                                }
                                recyclerView.setNoMore(true);
                            }
                        }
                    });
        } else {
            // No request is sent without a login, so the refresh indicator is stopped here instead
            // of in onResultFinished.
            recyclerView.refreshComplete(pageSize);
        }
    }

    /**
     * 上传节目：type "1" 为仅会员收听，"0" 为免费（同 ProgramDto.isFree）
     */
    private void uploadProgram(File programFile, String name, String type) {
        if (UserManager.getInstance().checkLogin(this)) {
            HttpHelper.getRadioRequest().uploadProgram(UserManager.getInstance().getToken(), programFile, name, type,
                    new ResultCallback<ProgramListResponse>(this) {
                        @Override
                        public boolean onResultStart() {
                            return true;
                        }

                        @Override
                        public void onResultSuccess(ProgramListResponse response) {
                            showToastResource(R.string.program_upload_success_tips);
                            // Starts a pull-to-refresh, whose listener reloads from the first
                            // page, so the new programme shows up.
                            recyclerView.refresh();
                        }
                    });
        }
    }

    /**
     * 重命名节目，保留节目原来的收费类型
     */
    private void renameProgram(final int position, final ProgramDto program, final String name) {
        if (UserManager.getInstance().checkLogin(this)) {
            HttpHelper.getRadioRequest().editProgram(UserManager.getInstance().getToken(), program.getProgramId(), name,
                    program.getIsFree(), new ResultCallback<BaseResponse>(this) {
                        @Override
                        public void onResultSuccess(BaseResponse response) {
                            // The same ProgramDto the row holds is changed in place, and the list
                            // is not fetched again.
                            program.setTitle(name);
                            adapter.setItem(position, program);
                            recyclerAdapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    /**
     * 删除节目
     */
    private void removeProgram(final int position, ProgramDto program) {
        if (UserManager.getInstance().checkLogin(this)) {
            HttpHelper.getRadioRequest().removeProgram(UserManager.getInstance().getToken(), program.getProgramId(),
                    new ResultCallback<BaseResponse>(this) {
                        @Override
                        public void onResultSuccess(BaseResponse response) {
                            adapter.removeItem(position);
                            // Recounting after the removal keeps load-more from skipping a
                            // programme. With 20 rows loaded, removing one sets offset to 19,
                            // which is where the server's old 21st programme now sits.
                            offset = adapter.getData().size();
                            recyclerAdapter.notifyDataSetChanged();
                            showToastResource(R.string.program_remove_success_tips);
                        }
                    });
        }
    }

    /**
     * 选好音频后输入节目名称（默认取文件名），确认后上传
     */
    private void showUploadDialog(final File programFile) {
        View view = dialogUtils.showDialog(R.layout.dialog_program_name);
        ((TextView) view.findViewById(R.id.dialog_title_tv)).setText(getResources().getString(R.string.program_upload));
        final EditText nameEt = (EditText) view.findViewById(R.id.program_name_et);
        final CheckBox vipCb = (CheckBox) view.findViewById(R.id.program_vip_cb);
        vipCb.setVisibility(View.VISIBLE);
        String fileName = programFile.getName();
        int dot = fileName.lastIndexOf('.');
        // The default name is the file name without its last extension, so talk.show.mp3 gives
        // talk.show. A name with no dot, or whose only dot is its first character such as .mp3, is
        // kept whole.
        nameEt.setText(dot > 0 ? fileName.substring(0, dot) : fileName);
        // Puts the cursor after the text so the user can edit from the end.
        nameEt.setSelection(nameEt.getText().length());
        dialogUtils.setOnConfirmListener(new SelfInfoDialogUtils.OnConfirmListener() {
            @Override
            public void onConfirm() {
                String name = nameEt.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToastResource(R.string.program_please_input_name);
                } else {
                    dialogUtils.dismiss();
                    // A checked box sends "1" for members only, and an unchecked one sends "0" for
                    // free.
                    uploadProgram(programFile, name, vipCb.isChecked() ? "1" : "0");
                }
            }
        });
    }

    /**
     * Copies the picked audio into the cache folder, since the upload takes a File and the picker
     * hands back a content Uri. Returns null if it cannot be read.
     */
    private File copyToCache(Uri uri) {
        String fileName = null;
        // Asks the provider for the display name; when it gives none, the last path segment of the
        // Uri is used instead.
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                fileName = cursor.getString(0);
            }
            cursor.close();
        }
        if (fileName == null || TextUtils.isEmpty(fileName)) {
            fileName = uri.getLastPathSegment();
        }
        // Only the last part of the name is kept, so a name such as a/b.mp3 still lands directly
        // in the cache folder as b.mp3. A later pick with the same name overwrites it.
        File file = new File(getCacheDir(), new File(fileName).getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int length;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed whether the copy succeeded or not; each is null only if it
            // was never opened.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Event(R.id.upload_tv)
    private void onUploadEvent(View view) {
        // The openable category asks only for items that can be read as a stream, which
        // copyToCache needs.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Starting fails when no app can pick audio, and the user then gets a toast instead of a
        // crash.
        try {
            startActivityForResult(intent, REQUEST_PICK_AUDIO);
        } catch (Exception e) {
            e.printStackTrace();
            showToastResource(R.string.program_no_picker_tips);
        }
    }

    @Event(R.id.empty_view)
    private void onEmptyEvent(View view) {
        // Tapping the empty view retries the first page.
        loadPrograms(true);
    }

    @Override
    public void onRenameProgram(final int position, final ProgramDto program) {
        // Shares the name layout with upload, but here the members-only box is not made visible
        // and the field starts with the current title.
        View view = dialogUtils.showDialog(R.layout.dialog_program_name);
        ((TextView) view.findViewById(R.id.dialog_title_tv)).setText(getResources().getString(R.string.program_rename));
        final EditText nameEt = (EditText) view.findViewById(R.id.program_name_et);
        nameEt.setText(program.getTitle());
        nameEt.setSelection(nameEt.getText().length());
        dialogUtils.setOnConfirmListener(new SelfInfoDialogUtils.OnConfirmListener() {
            @Override
            public void onConfirm() {
                String name = nameEt.getText().toString().trim();
                // A name made only of spaces trims to empty, so the toast shows and the dialog
                // stays open.
                if (TextUtils.isEmpty(name)) {
                    showToastResource(R.string.program_please_input_name);
                } else {
                    dialogUtils.dismiss();
                    renameProgram(position, program, name);
                }
            }
        });
    }

    @Override
    public void onRemoveProgram(final int position, final ProgramDto program) {
        // The confirmation text names the programme through the program_remove_tips format string.
        View view = dialogUtils.showDialog(R.layout.dialog_program_remove);
        ((TextView) view.findViewById(R.id.dialog_content_tv)).setText(
                getResources().getString(R.string.program_remove_tips, program.getTitle()));
        dialogUtils.setOnConfirmListener(new SelfInfoDialogUtils.OnConfirmListener() {
            @Override
            public void onConfirm() {
                dialogUtils.dismiss();
                removeProgram(position, program);
            }
        });
    }

    /**
     * 初始化列表
     */
    private void setupRecyclerView() {
        recyclerView.setEmptyView(emptyView);
        recyclerView.setRefreshHeader(new MyRefresh(this));

        adapter = new ProgramListAdapter(this);
        adapter.setProgramCallBack(this);
        // The list shows this wrapper around adapter, which is why data changes elsewhere are
        // announced on recyclerAdapter.
        recyclerAdapter = new LRecyclerViewAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.dp_066)
                .setColorResource(R.color.line_color)
                .build();
        recyclerView.addItemDecoration(divider);

        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPrograms(true);
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPrograms(false);
            }
        });

        // Triggers the refresh listener above for the first load as soon as the list is set up.
        recyclerView.refresh();
    }

    private void cancelPendingRequest() {
        // The field is cleared only when a request was actually cancelled here.
        if (pendingRequest != null && !pendingRequest.isCancelled()) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.radio_mine_program));
        rhythmView.setVisibility(View.GONE);
        emptyTipsTv.setText(getResources().getString(R.string.program_empty_tips));
        dialogUtils = new SelfInfoDialogUtils(this);
        // A value of -1 means the extra is missing, and the screen then closes without building
        // the list.
        radioId = getIntent().getIntExtra("com.talviren.bluervoice.EXTRA_RADIO_ID", -1);
        if (radioId == -1) {
            finish();
        } else {
            setupRecyclerView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from the audio picker that carries a Uri is handled.
        if (requestCode == REQUEST_PICK_AUDIO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The copy is made before the name dialog opens, so the dialog already has the File to
            // upload and its name.
            File programFile = copyToCache(data.getData());
            if (programFile == null) {
                showToastResource(R.string.program_read_file_failed_tips);
            } else {
                showUploadDialog(programFile);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a list load still in flight as the screen goes away.
        cancelPendingRequest();
        super.onDestroy();
    }
}
