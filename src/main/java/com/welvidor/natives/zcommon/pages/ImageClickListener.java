package com.welvidor.natives.zcommon.pages;

import android.content.Intent;
import android.view.View;

import com.welvidor.natives.zcommon.IvpWebViewActivity;

/**
 * A tap on the rank page's activity banner opens the activity's page.
 */
public class ImageClickListener implements View.OnClickListener {

    private final RankPage page;

    public ImageClickListener(RankPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(page.activity, IvpWebViewActivity.class);
        // No "title" extra is sent, unlike the activity centre. actUrl is read at tap time.
        intent.putExtra("actUrl", page.actUrl);
        page.activity.startActivity(intent);
    }
}
