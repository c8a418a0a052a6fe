/*
 * Builds one list-style row from XML attributes. The three-argument constructor reads a text, an
 * optional left icon and two line flags, inflates a fixed item layout into itself, and then
 * applies those values to the inflated views. All of this work happens once, at construction, and
 * nothing updates the row later.
 */
package com.welvidor.natives.ivp.mainpage.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;

public class FindItemLayout extends FrameLayout {

    /**
     * Code-only construction reads no attributes and inflates nothing, so a row made this way
     * stays empty.
     */
    public FindItemLayout(Context context) {
        super(context);
    }

    public FindItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FindItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attributes are read by their FindItemLayout styleable indices: icon, text, top line and
        // bottom line.
        TypedArray tya = context.obtainStyledAttributes(attrs,
                R.styleable.FindItemLayout, defStyle, 0);

        String itemText = tya.getString(R.styleable.FindItemLayout_text);
        Drawable iconDrawable = tya
                .getDrawable(R.styleable.FindItemLayout_icon);
        Boolean isShowTopLine = tya.getBoolean(
                R.styleable.FindItemLayout_topLine, false);
        Boolean isShowBottomLine = tya.getBoolean(
                R.styleable.FindItemLayout_bottomLine, false);

        // Passing this as the root attaches the inflated layout to the frame and returns the
        // frame, so the lookups below search inside it.
        View itemView = inflate(context, R.layout.ivp_main_activity_find_item,
                this);
        TextView itemTextView = (TextView) itemView
                .findViewById(R.id.item_text);
        View topLine = itemView.findViewById(R.id.top_line);
        View bottomLine = itemView.findViewById(R.id.bottom_line_long);

        itemTextView.setText(itemText); // 设置分类项文字

        itemTextView.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null,
                null, null); // 设置图标

        // A divider whose flag is absent defaults to GONE, so it takes up no space rather than
        // only being hidden.
        topLine.setVisibility(isShowTopLine ? View.VISIBLE : View.GONE); // 设置是否显示上边线
        bottomLine.setVisibility(isShowBottomLine ? View.VISIBLE : View.GONE); // 设置是否显示下边线
        // Recycling comes last, after every value has been copied out of the typed array.
        tya.recycle();
    }
}
