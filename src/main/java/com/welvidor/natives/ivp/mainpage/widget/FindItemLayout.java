package com.welvidor.natives.ivp.mainpage.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;

/**
 * Compound item row: inflates the find-item layout into itself and applies text, left icon and
 * optional top and bottom divider lines from XML attributes.
 */
public class FindItemLayout extends FrameLayout {

    /**
     * Built from code this way, nothing is inflated, so the item has no text, icon or lines.
     */
    public FindItemLayout(Context context) {
        super(context);
    }

    public FindItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FindItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attributes are read by index into the FindItemLayout styleable: 0 icon, 1 text, 2 top
        // line, 3 bottom line; changing the attribute declaration order changes what each index
        // returns.
        TypedArray tya = context.obtainStyledAttributes(attrs,
                R.styleable.FindItemLayout, defStyle, 0);

        String itemText = tya.getString(1);
        Drawable iconDrawable = tya
                .getDrawable(0);
        Boolean isShowTopLine = tya.getBoolean(
                2, false);
        Boolean isShowBottomLine = tya.getBoolean(
                3, false);

        View itemView = inflate(context, R.layout.ivp_main_activity_find_item,
                this);
        TextView itemTextView = (TextView) itemView
                .findViewById(R.id.item_text);
        View topLine = itemView.findViewById(R.id.top_line);
        View bottomLine = itemView.findViewById(R.id.bottom_line_long);

        itemTextView.setText(itemText); // 设置分类项文字

        itemTextView.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null,
                null, null); // 设置图标

        topLine.setVisibility(isShowTopLine ? View.VISIBLE : View.GONE); // 设置是否显示上边线
        bottomLine.setVisibility(isShowBottomLine ? View.VISIBLE : View.GONE); // 设置是否显示下边线
        // Recycled only after every value has been read, since the typed array must not be used
        // afterwards.
        tya.recycle();
    }
}
