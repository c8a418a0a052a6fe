package com.welvidor.natives.zcommon.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;

/**
 * The private chat's overflow menu: follow or unfollow (menu_cancelFocuse), block
 * (menu_addBaduser) and report (menu_reportBadUser). A tap closes the menu and hands the item's
 * view, by its id, to the click listener.
 */
public class OverflowMenu extends PopupWindow implements View.OnClickListener {

    private final View.OnClickListener listener;
    private final TextView followItem;

    public OverflowMenu(Activity activity, View.OnClickListener listener) {
        // Inflated with no parent, so the window size comes only from the two WRAP_CONTENT
        // arguments.
        super(LayoutInflater.from(activity).inflate(R.layout.ivp_h7b_overflow_menu, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.listener = listener;
        View content = getContentView();
        // Kept in a field so setFollowState can change its text after construction.
        followItem = (TextView) content.findViewById(R.id.menu_cancelFocuse);
        followItem.setOnClickListener(this);
        content.findViewById(R.id.menu_addBaduser).setOnClickListener(this);
        content.findViewById(R.id.menu_reportBadUser).setOnClickListener(this);
        // A background lets a touch outside or the back key close the menu.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * 1: the user follows the peer, so the item unfollows; otherwise it follows.
     */
    public void setFollowState(int followState) {
        // Any value other than 1, including 0, shows the follow text.
        followItem.setText(followState == 1 ? R.string.imi_follow_cancel_attention
                : R.string.imi_follow_do_attention);
    }

    @Override
    public void onClick(View v) {
        // The menu is closed before the listener runs, whatever the listener then does.
        dismiss();
        // The listener must tell the items apart by v.getId(): menu_cancelFocuse, menu_addBaduser
        // or menu_reportBadUser.
        listener.onClick(v);
    }
}
