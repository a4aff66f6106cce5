/*
 * Base activity for the SDK's screens, and the click listener for its own widgets. onCreate stores
 * the activity and the SDK params from FastMixSDK, then sets the content view before the three
 * init hooks run. Subclasses supply either a ready View or a layout id. getView and getStringById
 * resolve resources by name through ResourceUtil.
 */
package com.fast.mixsdk.supers;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.fast.mixsdk.FastMixSDK;
import com.fast.mixsdk.model.FastSDKParams;
import com.fast.mixsdk.utils.ResourceUtil;

/**
 * SDK 界面基类: 设置布局后依次调用 initView、initData、initListener。
 */
public abstract class FastSuperActivity extends Activity implements View.OnClickListener {

    protected Activity mContext;
    protected FastSDKParams mParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Read once here, so a subclass sees the params FastMixSDK held when the activity was
        // created.
        mParams = FastMixSDK.getInstance().getSDKParams();
        // A view from getLayoutByView() wins; otherwise the layout id is used.
        View layout = getLayoutByView();
        if (layout != null) {
            setContentView(layout);
        } else {
            setContentView(getLayoutById());
        }
        // These run after setContentView so that getView, which uses findViewById, can find the
        // layout's widgets.
        initView();
        initData();
        initListener();
    }

    /**
     * 按名称查找当前布局中的控件
     */
    public View getView(String name) {
        return findViewById(ResourceUtil.getViewId(this, name));
    }

    /**
     * 按名称读取字符串资源
     */
    public String getStringById(String name) {
        return getString(ResourceUtil.getStringId(this, name));
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    public abstract int getLayoutById();

    public abstract View getLayoutByView();
}
