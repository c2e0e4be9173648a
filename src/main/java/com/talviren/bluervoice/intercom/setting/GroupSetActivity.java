/*
 * Shows one group passed in the launching Intent and lets the user change its avatar and name,
 * invite members or quit it. An avatar change goes from the uploader's file through an image
 * upload to modifyGroup; a name change goes from a dialog straight to modifyGroup. The headImgUrl
 * and groupName fields, and the group object, hold the last values the server accepted. Every
 * modify call sends both values, so editing one resends the other unchanged. The caller gets
 * result 107 after a quit, or 106 with the possibly edited group after back.
 */
package com.talviren.bluervoice.intercom.setting;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.utils.ImageUploader;
import com.talviren.bluervoice.utils.SelfInfoDialogUtils;
import com.talviren.bluervoice.utils.ToastUtil;
import com.talviren.bluervoice.utils.UpLoadImgUtil;
import com.talviren.bluervoice.view.CustomGridView;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.image.ImageHelper;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.dto.GroupDto;
import com.talviren.httplib.own.dto.GroupUserDto;
import com.talviren.httplib.own.response.ImgUrlResponse;
import com.talviren.httplib.own.response.MemberListResponse;

import java.io.File;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 群组设置界面
 */
@ContentView(R.layout.activity_group_set)
public class GroupSetActivity extends BaseActivity implements ImageUploader.OnImageResultListener {

    /**
     * The outer card whose margins and padding are subtracted when member cells are sized.
     */
    @ViewInject(R.id.group_cardview)
    CardView groupCard;

    //群头像
    @ViewInject(R.id.group_head_img_iv)
    ImageView headImage;

    //群组名称文本
    @ViewInject(R.id.group_name_tv)
    TextView nameText;

    //群组下的成员列表
    @ViewInject(R.id.group_member_gridview)
    CustomGridView memberGrid;

    //群资料
    private GroupDto group;

    //群组信息
    private String headImgUrl;
    private String groupName;

    //群成员网格适配器
    private GroupMemberGridAdapter memberAdapter;

    //头像上传器
    private UpLoadImgUtil uploader;

    private SelfInfoDialogUtils infoDialog = null;

    /**
     * 加载群组成员
     */
    private void loadMembers(long groupId) {
        // Nothing is requested unless checkLogin passes.
        if (UserManager.getInstance().checkLogin(this)) {
            HttpHelper.getDeviceRequest()
                    .fetchGroupMembers(UserManager.getInstance().getToken(), groupId, new ResultCallback<MemberListResponse>(this) {
                        @Override
                        public void onResultSuccess(MemberListResponse response) {
                            List<GroupUserDto> members = response.getGroupUserList();
                            // A null or empty reply leaves the grid showing whatever it already
                            // had.
                            if (members != null && !members.isEmpty()) {
                                memberAdapter.setGroupUsers(members);
                            }
                        }
                    });
        }
    }


    /**
     * 更新群组资料
     */
    private void updateGroupInfo(final String  headImgUrl,final String nameText) {
        if (UserManager.getInstance().checkLogin(this)) {

            HttpHelper.getDeviceRequest()
                    .modifyGroup(UserManager.getInstance().getToken(),
                            nameText,
                            headImgUrl,
                            group.getGroupId(),
                            new ResultCallback<BaseResponse>(this) {
                                @Override
                                public void onResultSuccess(BaseResponse response) {

                                    // Local state changes only after the server confirms, so a
                                    // failed request leaves the old name and avatar on screen.
                                    GroupSetActivity.this.headImgUrl = headImgUrl;
                                    GroupSetActivity.this.groupName = nameText;

                                    ImageHelper.getInstance()
                                            .showHeadImage(GroupSetActivity.this,
                                                    GroupSetActivity.this.headImgUrl,
                                                    R.mipmap.device_head_img_icon,
                                                    headImage);
                                    // The parameter nameText shadows the TextView field, so the
                                    // view has to be reached through GroupSetActivity.this.
                                    GroupSetActivity.this.nameText.setText(GroupSetActivity.this.groupName);

                                    // Writing the values back into group lets onBackPressed return
                                    // them to the caller.
                                    group.setGroupName(GroupSetActivity.this.groupName);
                                    group.setHeadImgUrl(GroupSetActivity.this.headImgUrl);
                                }
                            });
        }
    }

    /**
     * 头像文件上传
     */
    private void uploadHeadImage(File file) {
        // A null file is ignored and no request is made.
        if (file != null) {
            HttpHelper.getOtherRequest()
                    .uploadImage(file, new ResultCallback<ImgUrlResponse>(this) {
                        @Override
                        public void onResultSuccess(ImgUrlResponse response) {
                            String  headImgUrl= response.getUrl();
                            // The current groupName is sent along because modifyGroup always takes
                            // both fields.
                            updateGroupInfo(headImgUrl, groupName);
                        }
                    });
        }
    }

    /**
     * 从关联的Intent中读取群组资料
     *
     * @return 读取成功返回true，否则返回false
     */
    private boolean readGroupFromIntent(Intent intent) {
        // A missing extra yields null, which makes initContent close the screen.
        group = (GroupDto) intent.getSerializableExtra("com.talviren.bluervoice.EXTRA_GROUP_DTO");
        return group != null;
    }

    /**
     * 显示群组信息
     */
    private void showGroupInfo() {

        groupName = group.getGroupName();
        headImgUrl = group.getHeadImgUrl();

        ImageHelper.getInstance()
                .showHeadImage(this, headImgUrl, R.mipmap.device_head_img_icon, headImage);

        nameText.setText(groupName);
    }

    /**
     * 计算布局并配置群成员网格
     */
    private void setupMemberGrid() {
        // Cell size is the screen width minus the card's horizontal margins and padding, then
        // minus the grid's, then minus five spacings, divided by five columns. For example: a
        // width of 1080, with card margins 16+16 and padding 8+8, gives 1032. Grid padding 12+12
        // gives 1008. A spacing of 10 takes off 50, leaving 958. Integer division gives 958/5 =
        // 191 pixels.
        int width = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

        ViewGroup.MarginLayoutParams gcp = (ViewGroup.MarginLayoutParams) groupCard.getLayoutParams();
        int cardWidth = width -
                (gcp.leftMargin + gcp.rightMargin + groupCard.getPaddingLeft() + groupCard.getPaddingRight());

        ViewGroup.MarginLayoutParams gridp = (ViewGroup.MarginLayoutParams) memberGrid.getLayoutParams();
        int gridWidth = cardWidth -
                (gridp.leftMargin + gridp.rightMargin + memberGrid.getPaddingLeft() + memberGrid.getPaddingRight());

        int requestedSpacing = memberGrid.getRequestedHorizontalSpacing() * 5;
        gridWidth -= requestedSpacing;

        memberAdapter = new GroupMemberGridAdapter(this, gridWidth / 5);
        memberGrid.setAdapter(memberAdapter);
    }

    /**
     * xUtils binds these four clickable ids to this handler.
     */
    @Event({R.id.group_head_img_rlt, R.id.group_name_rlt, R.id.invite_member_tv,R.id.group_delete_cv})
    private void onClickEvent(View view) {
                switch (view.getId()) {
                    case R.id.group_head_img_rlt://群照片设置
                        // showAtBottom is given the tapped row; the image it produces later
                        // reaches onImageReady.
                        uploader.showAtBottom(view);
                            break;
                    case R.id.group_name_rlt://群名称设置
                        // The dialog is shown on every tap, with its edit field prefilled with the
                        // current name and the cursor placed at the end.
                        final EditText nickNameEdit = (EditText) infoDialog.showDialog(R.layout.dialog_nickname).findViewById(R.id.nick_name_et);
                        nickNameEdit.setText(groupName);
                        nickNameEdit.setSelection(nickNameEdit.getText().length());
                        infoDialog.setOnConfirmListener(new SelfInfoDialogUtils.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // This local groupName shadows the field; the field changes only
                                // once the server accepts the new name.
                                String  groupName = nickNameEdit.getText().toString().trim();
                                // A name that is blank after trimming shows a toast and keeps the
                                // dialog open.
                                if(TextUtils.isEmpty(groupName)||"".equals(groupName)){
                                    ToastUtil.show(GroupSetActivity.this,
                                            GroupSetActivity.this.getResources().getString(R.string.profile_please_input_nickname));
                                }else {
                                    infoDialog.dismiss();
                                    updateGroupInfo(headImgUrl,groupName);
                                }
                            }
                        });
                            break;
                    case R.id.invite_member_tv://邀请成员
                        // Request code 0; onActivityResult hands this result to the uploader like
                        // any other.
                        launchActivityForResult(InviteActivity.class,
                                new Intent().putExtra("com.talviren.bluervoice.EXTRA_GROUP_ID", group.getGroupId()),
                                0);
                            break;
                    case R.id.group_delete_cv://删除并退出群
                        deleteGroup();
                            break;
                    default:
                            break;
                }

    }

    /**
     * 删除并退出群
     */
    private void deleteGroup(){
        if
                (UserManager.getInstance().checkLogin(this)) {
            HttpHelper.getDeviceRequest()
                    .quitGroup(UserManager.getInstance().getToken(),
                            group.getGroupId(),
                            new ResultCallback<BaseResponse>(this) {
                                @Override
                                public void onResultSuccess(BaseResponse response) {
                                    // Result 107 tells the caller the user left the group, as
                                    // distinct from the 106 sent on back.
                                    setResult(107);
                                    finish();
                                }
                            });
        }
    }

    @Override
    public void onIntentReady(Intent intent, int requestCode) {
        // Intents from the uploader are started here so that their results return through
        // onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onImageReady(File file) {
        uploadHeadImage(file);
        return false;
    }

    @Override
    public void initContent() {

        // Order matters: the group must be read before the views use it, and the grid adapter must
        // exist before the reply to loadMembers calls setGroupUsers.
        titleView.setText(getResources().getString(R.string.intercom_setting_frinds_circle));
        rhythmView.setVisibility(View.GONE);
        // Without a group, the screen closes before any view is filled.
        if (!readGroupFromIntent(getIntent())) {
            finish();
        } else {
            uploader = new UpLoadImgUtil(this);
            uploader.setImageResultListener(this);
            infoDialog = new SelfInfoDialogUtils(this);
            showGroupInfo();
            setupMemberGrid();
            loadMembers(group.getGroupId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is offered to the uploader first, whatever its request code.
        uploader.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // Back always returns 106 with the current group, edited or not, instead of running the
        // default back handling.
        Intent intent = new Intent();
        intent.putExtra("com.talviren.bluervoice.EXTRA_GROUP_DTO", group);
        setResult(106, intent);
        finish();
    }


}
