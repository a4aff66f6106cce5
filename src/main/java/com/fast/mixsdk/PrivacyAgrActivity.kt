/*
 * Decides at launch whether the user still has to accept the privacy agreement. A stored flag is
 * checked first: if it is true, the game activity is started straight away and this activity
 * closes. If not, a PrivacyAgrDialog shows the page given by the "privacyInfo" SDK parameter, with
 * title and button texts also taken from the SDK parameters. The dialog's callbacks store the
 * user's choice, and only agreement starts the game activity.
 */
package com.fast.mixsdk

import android.content.Intent
import android.util.Log
import android.view.View
import com.fast.mixsdk.dialog.PrivacyAgrDialog
import com.fast.mixsdk.supers.FastSuperActivity
import com.fast.mixsdk.utils.ResourceUtil
import com.fast.mixsdk.utils.SharedPrefUtils

class PrivacyAgrActivity : FastSuperActivity() {

    override fun initView() {
        // Only the dialog callbacks below write this flag, so once the user agrees, every later
        // launch skips the dialog.
        val isAgreePrivacyAgr = SharedPrefUtils.getInstance().getBoolean("IS_AGREE_PRIVACY_AGR")
        if (isAgreePrivacyAgr) {
            gotoUnityActivity()
            finish()
            return
        }

        val privacyInfo = FastMixSDK.getInstance().sdkParams.getString("privacyInfo")
        val tittle = FastMixSDK.getInstance().sdkParams.getString("PRIVACY_TITTLE")
        val agreeBtnText = FastMixSDK.getInstance().sdkParams.getString("PRIVACY_AGREE_BTN_TEXT")
        val deniedBtnText = FastMixSDK.getInstance().sdkParams.getString("PRIVACY_DENIED_BTN_TEXT")

        // The !! throws if the SDK parameters have no "privacyInfo" entry; a blank value is
        // allowed and makes the dialog load its bundled asset page instead.
        val dialog = PrivacyAgrDialog(this, privacyInfo!!, object : PrivacyAgrDialog.CallBack {
            override fun onAgree() {
                gotoUnityActivity()
                SharedPrefUtils.getInstance().put("IS_AGREE_PRIVACY_AGR", true)
                Log.i("EvvoNor", "Privacy Agreement is agreed")
                finish()
            }

            override fun onDenied() {
                // Denial stores false and finishes without starting the game, so the dialog
                // appears again on the next launch.
                SharedPrefUtils.getInstance().put("IS_AGREE_PRIVACY_AGR", false)
                Log.i("EvvoNor", "Privacy Agreement is denied")
                finish()
            }
        })
        dialog.show()
        // This must come after show(), because the dialog finds its views in onCreate, which the
        // first show() triggers; calling it earlier would touch uninitialized lateinit views.
        dialog.setTittleAndBtnText(tittle, agreeBtnText, deniedBtnText)
    }

    override fun initData() {

    }

    override fun initListener() {

    }

    override fun onClick(v: View?) {}

    override fun getLayoutByView(): Nothing? {
        return null
    }

    override fun getLayoutById(): Int {
        return ResourceUtil.getLayoutId(
            this,
            "fast_mixsdk_activity_privacy_agr"
        )
    }

    /**
     * The game activity's class name comes from the string resource "Fast_Game_Activity" and is
     * loaded by reflection. Any failure, such as a missing resource or an unknown class, is only
     * printed, so the caller still finishes with nothing launched.
     */
    private fun gotoUnityActivity() {
        try {
            val unityActivityStr = resources.getString(
                resources.getIdentifier(
                    "Fast_Game_Activity",
                    "string", packageName
                )
            )
            val clazz = Class.forName(unityActivityStr)
            startActivity(Intent(mContext, clazz))
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }
}
