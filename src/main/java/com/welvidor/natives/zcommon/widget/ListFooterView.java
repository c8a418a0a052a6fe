/*
 * Footer row for a list: it inflates a footer layout, collapses or restores the content area by
 * changing its layout height, and shifts it through the bottom margin. setState switches between a
 * ready hint and a progress indicator. init must run before any other method, because every other
 * method reads the views that init looks up.
 */
package com.welvidor.natives.zcommon.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;

public class ListFooterView extends LinearLayout {

    /**
     * These are the state codes for setState. Any other value leaves both the hint and the
     * progress bar hidden.
     */
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    private Context context;

    private View contentView;
    private View progressBar;
    private TextView hintView;

    public ListFooterView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The layout is inflated with a null parent, so its XML root's layout params are dropped
        // and the params set below decide its size inside this footer.
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.ivp_common_xlistview_footer, null);
        addView(moreView);
        moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        contentView = moreView.findViewById(R.id.xlistview_footer_content);
        progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
        hintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
    }

    public void hideContent() {
        LayoutParams layoutParams = (LayoutParams) contentView.getLayoutParams();
        // A height of zero collapses the content area, but the footer view itself stays attached.
        layoutParams.height = 0;
        contentView.setLayoutParams(layoutParams);
    }

    public void showContent() {
        LayoutParams layoutParams = (LayoutParams) contentView.getLayoutParams();
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(layoutParams);
    }

    public int getBottomMargin() {
        return ((LayoutParams) contentView.getLayoutParams()).bottomMargin;
    }

    public void setBottomMargin(int height) {
        // Negative margins are ignored, and the current bottom margin is kept.
        if (height < 0)
            return;
        LayoutParams layoutParams = (LayoutParams) contentView.getLayoutParams();
        layoutParams.bottomMargin = height;
        contentView.setLayoutParams(layoutParams);
    }

    public void setState(int state) {
        hintView.setVisibility(View.GONE);
        progressBar.setVisibility(View.INVISIBLE);
        hintView.setVisibility(View.INVISIBLE);
        if (state == STATE_READY) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(R.string.xlistview_footer_hint_ready);
        } else if (state == STATE_LOADING) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
