package com.welvidor.natives.zcommon;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.pay.ChargeRouter;
import com.welvidor.natives.zcommon.image.ImageLoader;
import com.welvidor.natives.zcommon.ui.DialogBuilder;

/**
 * Base of the pay, login, family and mobile live screens. onCreate calls initWindow, then the
 * layout hooks initContentView, setupLayout and inflateLayout, then the view hooks initViews and
 * initView, then doEvent; a screen overrides the ones it uses. The screen is its views' click
 * listener.
 */
public class AbsSupportActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        // A screen sets its content view in whichever of these three hooks it overrides; all three
        // run before initViews looks views up.
        initContentView();
        setupLayout();
        inflateLayout();
        initViews();
        initView();
        // Last, so it can use the views found by initViews and initView.
        doEvent();
    }

    public void initWindow() {
    }

    public void initContentView() {
    }

    public void setupLayout() {
    }

    public void inflateLayout() {
    }

    public void initViews() {
    }

    public void initView() {
    }

    public void doEvent() {
    }

    @Override
    public void onClick(View v) {
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Read from CommonData on each call; nothing is cached here.
     */
    public int getUid() {
        return CommonData.getUid(this);
    }

    public CommonData.UserInfo getUserInfo() {
        return CommonData.getUserInfo(this);
    }

    /**
     * Opens the login screen.
     */
    public void doLogin() {
        // Uses BaseActivity's login intent, so both bases open the same login screen.
        startActivity(BaseActivity.getLoginIntent(this));
    }

    /**
     * Opens the login screen; its result comes back to onActivityResult with requestCode.
     */
    public void doLogin(int requestCode) {
        startActivityForResult(BaseActivity.getLoginIntent(this), requestCode);
    }

    /**
     * Opens the charge screens; roomId is the room the user charges from ("" outside a room).
     */
    public void doPay(String roomId) {
        new ChargeRouter(this, 0).startCharge(roomId);
    }

    /**
     * Tells the user the balance is too low and offers to charge from room roomId.
     */
    public void showBalancePromtDlg(final String roomId) {
        // Cancel only closes the dialog; OK opens the charge screens for roomId.
        new DialogBuilder.Builder(this).setTitle(R.string.imi_const_tip_tip)
                .setMessage(R.string.imi_const_tip_charge)
                .setPositiveButton(R.string.imi_common_button_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doPay(roomId);
                            }
                        })
                .setNegativeButton(R.string.imi_common_button_cancel, null).create().show();
    }

    public void loadImageFromUrl(ImageView imageView, String url) {
        ImageLoader.bindWithOptions(imageView, url, ImageLoader.defaultOptions);
    }
}
