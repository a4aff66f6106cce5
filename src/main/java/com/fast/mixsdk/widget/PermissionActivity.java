/*
 * Shows a blocking screen that keeps asking for the permissions in the launch parameter
 * "permissions" until all of them are granted. refreshUI narrows that list to the denied ones and
 * splits them into those the system can still prompt for, which the confirm button requests, and
 * those that must be enabled in the app's settings, which the settings button opens.
 * Runtime-request results and the return from the settings page both re-check the state. The
 * screen finishes only when nothing is denied, and both finishing paths report GO_SETTINGS_PAGE to
 * FastMixSDK.onActivityResult. The cancel button is hidden and back is ignored, so the user is
 * offered no other way out.
 */
package com.fast.mixsdk.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fast.mixsdk.FastMixSDK;
import com.fast.mixsdk.supers.FastSuperActivity;
import com.fast.mixsdk.utils.PermissionUtil;
import com.fast.mixsdk.utils.ResourceUtil;
import com.fast.mixsdk.utils.ScreenUtil;

import java.util.HashMap;

/**
 * 权限提示界面
 */
public class PermissionActivity extends FastSuperActivity {

    private TextView mTitle;
    private TextView mTips;
    private Button mCancel;
    private Button mConfirm;
    private View mBlack;
    private Button mSettings;

    /**
     * Built from a header in refreshUI, extended line by line in refreshTips, then shown in mTips.
     */
    private String mTipsContent;

    //需要请求的权限
    public static String[] permissions;

    //可再次弹出请求的权限与需要去设置界面开启的权限
    private String[] shouldShow;
    /**
     * shouldNotShow holds denied permissions that the system will no longer prompt for, so they
     * have to be enabled in settings. Both arrays are replaced on every refreshUI.
     */
    private String[] shouldNotShow;

    public PermissionActivity(){
        shouldShow = null;
        shouldNotShow = null;
    }

    @Override
    protected void initView() {
        View view = getView("fast_root_permission_activity");
        ScreenUtil.calculateViewSize(this);
        ScreenUtil.autoScaleView(this, view);
        mTitle = (TextView) getView("fast_permission_title_tv");
        mTips = (TextView) getView("fast_permission_tips_tv");
        mCancel = (Button) getView("fast_permission_cancel_bt");
        mConfirm = (Button) getView("fast_permission_confirm_bt");
        mBlack = getView("fast_permission_button_black");
        mSettings = (Button) getView("fast_permission_settings_bt");
        // Cancel and its divider are hidden each time the views are built, so the request cannot
        // be dismissed.
        forcedPermissions();
    }

    @Override
    protected void initData() {

        // refreshUI runs before the button labels are set and may finish the activity straight
        // away when nothing is denied.
        refreshUI();
        mTitle.setText(getStringById("fast_permission_title"));
        mCancel.setText(getStringById("fast_permission_cancel_button"));
        mConfirm.setText(getStringById("fast_permission_confirm_button"));
        mSettings.setText(getStringById("fast_permission_settings_button"));
    }

    private void refreshUI() {

        //过滤出当前未授予的权限
        permissions = PermissionUtil.getPermissions(mParams.getString("permissions"));

        // Overwrites the shared static field with only the denied entries; onActivityResult later
        // checks this narrowed list.
        permissions = PermissionUtil.getPermissionsDenied(this, permissions);

        //检查当前应用权限状态，分类
        HashMap<String, String[]> map = PermissionUtil.checkPermissionState(this, permissions);

        shouldShow = map.get(PermissionUtil.shouldShow);

        shouldNotShow = map.get(PermissionUtil.shouldNotShow);


        // The promptable group takes priority. The settings-only group is not shown until no
        // permission remains that the system can still prompt for.
        if (shouldShow.length > 0) {

            mTipsContent = "《" + FastMixSDK.getInstance().getGameName() + "》\n需要以下权限才能正常运行，请通过权限请求！\n";
            refreshTips(shouldShow);
            mTips.setText(mTipsContent);
            mSettings.setVisibility(View.GONE);
            mConfirm.setVisibility(View.VISIBLE);

        } else if (shouldNotShow.length > 0) {

            mTipsContent = "《" + FastMixSDK.getInstance().getGameName() + "》\n需要以下权限才能正常运行，请前往设置界面开启！\n";
            refreshTips(shouldNotShow);
            mTips.setText(mTipsContent);
            mSettings.setVisibility(View.VISIBLE);
            mConfirm.setVisibility(View.GONE);

        } else {
            //所有权限都已授予
            finish();
            // finish() comes first, then GO_SETTINGS_PAGE with RESULT_OK is reported to the SDK,
            // the same code the settings screen returns with.
            FastMixSDK.getInstance().onActivityResult(PermissionUtil.GO_SETTINGS_PAGE, Activity.RESULT_OK, null);
        }

    }



    @Override
    protected void initListener() {
        mCancel.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mSettings.setOnClickListener(this);
    }


    /**
     * 处理强制请求的权限
     * */
    private void forcedPermissions(){

        mCancel.setVisibility(View.GONE);
        mBlack.setVisibility(View.GONE);
    }

    /**
     * 动态更新提示消息
     * */
    private void refreshTips(String[] shouldPermissions) {

        // Numbering counts only permissions that have a non-empty message. With three permissions
        // where only the second and third have messages, the lines read 1、… and 2、…. The local
        // permissions shadows the static field and holds the raw parameter string.
        int tipNum = 1;
        String permissions = mParams.getString("permissions");
        for (int i = 0; i < shouldPermissions.length; i++) {
            String message = PermissionUtil.getMessage(permissions,shouldPermissions[i]);

            if (!TextUtils.isEmpty(message)){

                mTipsContent += tipNum + "、" + message + "\n";
                tipNum++;
            }

        }


        // If tipNum is still 1, no permission produced a message, so the header and its empty list
        // are replaced by a generic prompt.
        if (tipNum == 1){

            mTipsContent = "《" + FastMixSDK.getInstance().getGameName() + "》\n需要所申请的权限才能正常运行，请通过权限请求！\n";
        }

    }

    @Override
    public void onClick(View v) {
        // Views are matched by resource name through ResourceUtil, so the names here must match
        // those used in initView.
        int id = v.getId();
        if (id == ResourceUtil.getViewId(mContext, "fast_permission_cancel_bt")){

            //取消按钮不做处理

        } else if (id == ResourceUtil.getViewId(mContext, "fast_permission_settings_bt")){

            //跳转系统设置
            Intent intent = new Intent();
            // Opens this app's system details page, where the settings-only permissions can be
            // switched on.
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:" + mContext.getPackageName()));

            // GO_SETTINGS_PAGE brings the result back to onActivityResult below.
            mContext.startActivityForResult(intent,PermissionUtil.GO_SETTINGS_PAGE);

        } else if (id == ResourceUtil.getViewId(mContext, "fast_permission_confirm_bt")){
            //权限申请
            PermissionUtil.requestPermission(mContext, shouldShow,PermissionUtil.ALL_PERMISSION);


        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch while the screen is open rebuilds the views and re-reads the permission list,
        // so the prompt reflects the new state.
        initView();
        initData();
    }


    //从系统设置界面返回时检查权限是否已全部授予
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored. The SDK is told about the return from settings whether
        // or not every permission is now granted.
        if (requestCode == PermissionUtil.GO_SETTINGS_PAGE){
            //权限设置界面返回
            if (PermissionUtil.checkPermission(this, permissions)) {
                //所有权限都已授予
                finish();
            }
            FastMixSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Requests started by the confirm button come back with ALL_PERMISSION. refreshUI then
        // re-sorts whatever is still denied, moving it to the settings group if needed, or
        // finishes when everything is granted.
        if (requestCode == PermissionUtil.ALL_PERMISSION){
            refreshUI();
        }
    }


    @Override
    public int getLayoutById() {

        return ResourceUtil.getLayoutId(this, "fast_mixsdk_activity_permission");
    }

    @Override
    public View getLayoutByView() {
        return null;
    }

    @Override
    public void onBackPressed() {
       //无任何事件，屏蔽返回键
    }
}
