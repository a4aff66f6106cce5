/*
 * Shows a chain of fade-in splash images, then opens either the privacy agreement screen or the
 * game activity. Each image fades from transparent to opaque over two seconds. When the fade ends,
 * the next drawable name is built from the base name and a counter, and the chain stops at the
 * first name that has no drawable. The layout, view and images are all looked up by name at
 * runtime, so they come from the host app's resources.
 */
package com.fast.mixsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.fast.mixsdk.utils.SharedPrefUtils;

public class SplashPage extends Activity {
    private static final String SPLASH_IMAGE = "fast_splash_img", SPLASH_LAYOUT = "fast_splash";
    ImageView mImage = null;
    private int index = 0;
    private String defaultName = "fast_splash";
    /**
     * Starts equal to the base name, so the sequence is fast_splash, fast_splash1, fast_splash2
     * and so on.
     */
    private String imageName = SPLASH_LAYOUT;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier(SPLASH_LAYOUT, "layout", getPackageName()));
        mImage = findViewById(getResources().getIdentifier(SPLASH_IMAGE, "id", getPackageName()));
        appendAnimation();
    }

    private void appendAnimation() {
        // 设置渐显动画,由透明变为不透明
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(0);
        alphaAnimation.setDuration(2000);
        // 启动动画
        mImage.setBackgroundResource(this.getResources().getIdentifier(this.imageName, "drawable", this.getPackageName()));
        mImage.setAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //动画开始
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //动画结束时 开始执行下一张图片的动画
                index++;
                imageName = defaultName + index;
                // 没有更多的圖片就跳转到游戏
                if (SplashPage.this.getResources().getIdentifier(imageName, "drawable", getPackageName()) != 0) {
                    appendAnimation();
                } else {
                    startGameActivity();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // 动画重复
            }
        });
    }

    private void startGameActivity() {
        try {
            boolean isAgreed = SharedPrefUtils.getInstance().getBoolean("IS_AGREE_PRIVACY_AGR");
            String privacyInfo = FastMixSDK.getInstance().getSDKParams().getString("privacyInfo");
            Intent intent;
            // The agreement screen opens only when the agreement has not been accepted and
            // privacyInfo is non-empty. Otherwise the game class is loaded by the name held in the
            // Fast_Game_Activity string.
            if (!isAgreed && (privacyInfo != null && !privacyInfo.isEmpty())) {
                Log.i("EvvoNor", "privacy agreement is existence and not Agreed");
                intent = new Intent(SplashPage.this, PrivacyAgrActivity.class);
            } else {
                Log.i("EvvoNor", "privacy agreement is not existence or Agreed");
                Class gameActivity = Class.forName(getResources().getString(getResources().getIdentifier("Fast_Game_Activity", "string", getPackageName())));
                intent = new Intent(SplashPage.this, gameActivity);
            }
            startActivity(intent);
            finish();
        } catch (Exception e) {
            // Any failure, such as an unknown class name, is only printed, and the splash stays
            // open without finishing.
            e.printStackTrace();
        }
    }
}
