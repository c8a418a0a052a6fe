/*
 * Shows a popup with an award icon that pulses and a row of images under it, one for each decimal
 * digit of a prize amount. show picks the layout by type: 1 shows the money icon, both word images
 * and the digits of f, and 2 shows another icon and one fixed image. The views and animations are
 * built once in the constructor and reused by each call to show.
 */
package com.welvidor.natives.zcommon.chatroom.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.util.DebugLog;
import com.welvidor.natives.zcommon.util.EggPrizeIcons;

public class EggNumPopup {
    public PopupWindow popup;
    /**
     * Scales from 1.0 to 1.3 about the view's centre in 300 ms and back; with a repeat count of
     * Integer.MAX_VALUE it keeps pulsing until cancelled.
     */
    public ScaleAnimation scaleAnim;
    ScaleAnimation pulseAnim;
    AnimationSet animSet;
    LinearLayout contentView, eggLinear, eggNumLayout;
    ImageView awardIcon, firstWord, secondWord;

    public EggNumPopup(Context context, int width, int height) {
        super();
        contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ivp_common_eggs_num, null);
        popup = new PopupWindow(contentView, width, height);
        awardIcon = (ImageView) contentView.findViewById(R.id.img_award);
        firstWord = (ImageView) contentView.findViewById(R.id.first_word);
        secondWord = (ImageView) contentView.findViewById(R.id.second_word);
        eggLinear = (LinearLayout) contentView.findViewById(R.id.egg_linear);
        eggNumLayout = (LinearLayout) contentView.findViewById(R.id.ll_egg_num);

        // true makes the set's children share the set's interpolator.
        animSet = new AnimationSet(true);
        scaleAnim = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(300);
        scaleAnim.setRepeatMode(Animation.REVERSE);
        scaleAnim.setRepeatCount(Integer.MAX_VALUE);

        pulseAnim = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        pulseAnim.setDuration(300);
        pulseAnim.setRepeatMode(Animation.REVERSE);
        pulseAnim.setRepeatCount(Integer.MAX_VALUE);

        animSet.setFillAfter(true);
        animSet.addAnimation(scaleAnim);
        animSet.addAnimation(pulseAnim);

        animSet.startNow();
    }

    /**
     * Splits f into decimal digits and maps each through EggPrizeIcons, skipping digits that
     * return -1; 305 gives three lookups for 3, 0 and 5. For a negative f the leading '-' makes
     * Integer.parseInt throw NumberFormatException.
     */
    private void showNumber(int f, Activity activity) {
        final int id = f;
        final Activity act = activity;
        activity.runOnUiThread(new Runnable() {

            public void run() {

                // Earlier digit images are removed first, so each call shows only the new number.
                eggNumLayout.removeAllViews();
                String s = "" + id;
                char ch;
                int num;
                for (int i = 0; i < s.length(); i++) {
                    ch = s.charAt(i);
                    num = Integer.parseInt("" + ch);

                    int prizeIcon = EggPrizeIcons.getEggPrizeIcon(num);
                    if (prizeIcon != -1) {
                        addNumberImage(act, prizeIcon);
                    }

                }

            }
        });

    }

    /**
     * Each image wraps its drawable and sits 5 raw pixels below the one before; the margin is not
     * scaled by density.
     */
    private void addNumberImage(Context c, int drawableId) {
        ImageView img = new ImageView(c);
        img.setImageResource(drawableId);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = 5;
        img.setLayoutParams(params);
        eggNumLayout.addView(img);
    }

    public void show(Activity activity, int type, int f) {
        // Type 0 shows nothing; a type other than 0, 1 or 2 shows the popup with whatever content
        // the last call left.
        if (type == 0)
            return;
        if (type == 1) {
            firstWord.setVisibility(View.VISIBLE);
            secondWord.setVisibility(View.VISIBLE);
            awardIcon.setBackgroundResource(R.drawable.ivp_money_small);
            showNumber(f, activity);
        } else if (type == 2) {
            firstWord.setVisibility(View.GONE);
            secondWord.setVisibility(View.GONE);
            awardIcon.setBackgroundResource(R.drawable.ivp_moto_small);
            // Type 2 ignores f and shows the single fixed image.
            eggNumLayout.removeAllViews();
            addNumberImage(activity, R.drawable.ivp_get_fllmoto);
        }
        try {
            DebugLog.error("EggNumPopup", "show pop window");
            // Gravity.CENTER is also passed as the x and y offsets, so the popup is shifted from
            // the exact centre by that value. The activity's window is the anchor: the popup's
            // own content is not attached to any window.
            popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, Gravity.CENTER,
                    Gravity.CENTER);
        } catch (Exception e) {
            DebugLog.error("EggNumPopup", "exception ****");
            e.printStackTrace();
        }
        // Cancelling first makes each call restart the pulse from scale 1.0.
        scaleAnim.cancel();
        awardIcon.startAnimation(scaleAnim);

    }
}
