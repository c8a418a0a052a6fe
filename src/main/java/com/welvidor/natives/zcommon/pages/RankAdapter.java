/*
 * Shows the rank page's normalRanks array, read live from the page, with one reused ImageView per
 * row instead of an inflated layout. The constructor writes the fallback size into the page as the
 * row box, so the adapter must exist before row images are scaled.
 */
package com.welvidor.natives.zcommon.pages;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.IvpWealthActivity;
import com.welvidor.natives.zcommon.entity.RankEntity;

/**
 * The rank page's rows: one image per rank of the rank index, the full screen width wide and a
 * quarter of it high (the box RankPage.scaleBitmap stretches row images to). A tap opens that
 * rank (IvpWealthActivity with its "rankCode").
 */
public class RankAdapter extends BaseAdapter {

    private final RankPage page;

    public RankAdapter(RankPage page) {
        this.page = page;
        // On a 1080 px wide screen the row box is 1080 by 270; integer division drops any
        // remainder.
        page.fallbackWidth = CommonData.screenWidth;
        page.fallbackHeight = CommonData.screenWidth / 4;
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows.
        return page.normalRanks == null ? 0 : page.normalRanks.length;
    }

    @Override
    public Object getItem(int position) {
        return page.normalRanks[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are bare ImageViews, so the recycled view is cast directly.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(page.activity);
            imageView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, page.fallbackHeight));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        final RankEntity entity = page.normalRanks[position];
        // Cleared first so a reused row does not show the previous rank's image while the new one
        // loads.
        imageView.setImageDrawable(null);
        page.loadImage(imageView, entity.getImgUrl(), false);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(page.activity, IvpWealthActivity.class);
                intent.putExtra("rankCode", entity.getRankCode());
                page.activity.startActivity(intent);
            }
        });
        return imageView;
    }
}
