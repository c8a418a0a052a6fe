/*
 * A bottom tab built from XML. The two-argument constructor inflates an icon, name and count
 * layout into itself and reads a tab type and a tab style. For style 0 it hides the count and
 * picks the icon and label that match the type. Later setters change the text colors and the icon,
 * and the one-argument constructor leaves the view empty.
 */
package com.welvidor.natives.ivp.mainpage.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.zcommon.util.DensityUtils;

public class TabItem extends LinearLayout implements View.OnClickListener {

    private Activity activity;
    private View itemView;
    private ImageView iconView;
    private TextView nameView;
    private TextView countView;
    private final int index = 0;

    private int tabStyle;
    private int tabType;

    public TabItem(Context context) {
        super(context);
    }


    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context is cast to Activity, so inflating this view with a non-Activity context
        // throws ClassCastException.
        activity = (Activity) context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        itemView = inflater.inflate(R.layout.ivp_item_tab, this);

        iconView = (ImageView) itemView.findViewById(R.id.tab_iv);
        nameView = (TextView) itemView.findViewById(R.id.tab_tv_name);
        countView = (TextView) itemView.findViewById(R.id.tab_tv_count);

        // Read from ItemTab: the tab type and the tab style, both defaulting to 0.
        // The typed array is never recycled here.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ItemTab);

        tabType = typedArray.getInt(R.styleable.ItemTab_tabType, 0);

        tabStyle = typedArray.getInt(R.styleable.ItemTab_tabStyle, 0);

        initTab();

        // Only style 0 is handled; any other style leaves the inflated defaults, count included,
        // untouched. Types outside 0 to 4 also set nothing.
        switch (tabStyle) {
            case 0:
                countView.setVisibility(View.GONE);
                switch (tabType) {
                    case 0:
                        // For Live
                        iconView.setImageResource(R.drawable.ivp_btn_live_off);
                        nameView.setText(context.getResources().getString(R.string.tab_live));
                        break;
                    case 1:
                        // For Rank
                        iconView.setImageResource(R.drawable.ivp_btn_rank_off);
                        nameView.setText(context.getResources().getString(R.string.tab_rank));
                        break;
                    // Type 2 sets no label, uses the on image, and scales the icon to 85/98 of the
                    // size DensityUtils reports for the item view; for example, 98 becomes 85.
                    case 2:
                        // ForHost
                        float d = DensityUtils.getViewSize(itemView) * 85 / 98;
                        DensityUtils.setViewSize(iconView, (int) d, (int) d);
                        iconView.setImageResource(R.drawable.ivp_btn_host_on);
                        break;
                    case 3:
                        // For Found
                        iconView.setImageResource(R.drawable.ivp_btn_found_off);
                        nameView.setText(context.getResources().getString(R.string.tab_found));
                        break;
                    case 4:
                        // For Mine
                        iconView.setImageResource(R.drawable.ivp_btn_mine_off);
                        nameView.setText(context.getResources().getString(R.string.tab_mine));
                        break;
                }
                break;
        }
    }

    public void initTab() {
    }

    /**
     * The count is GONE for style 0, so this color only shows for other styles.
     */
    public void setCountTvColor(int color) {
        countView.setTextColor(color);
    }

    public void setNameTvColor(int color) {
        nameView.setTextColor(color);
    }

    /**
     * Replaces whatever icon the type switch chose.
     */
    public void setIv(int source) {
        iconView.setImageResource(source);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mainpage_bottom_host:
                break;
        }
    }

    /**
     * Requests focus for the name and count views, then registers the listener on the LinearLayout
     * itself.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        nameView.requestFocus();
        countView.requestFocus();
        super.setOnClickListener(l);
    }
}
