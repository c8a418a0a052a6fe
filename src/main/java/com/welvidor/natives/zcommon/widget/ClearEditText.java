/*
 * EditText that shows a clear icon as its right compound drawable while it has focus and holds
 * text, and empties the field when that icon is tapped. Focus changes and text changes both drive
 * setClearIconVisible. The stored focus flag keeps edits made without focus from showing the icon.
 */
package com.welvidor.natives.zcommon.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.welvidor.natives.ivp.R;

/** 自定义输入控件EditText */
public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {

	/**
	 * Taken from the right drawable given in XML, or a built-in default otherwise; it is kept here
	 * because hiding the icon removes it from the view's compound drawables.
	 */
	private Drawable clearIcon;

	private boolean hasFocus;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 of getCompoundDrawables is the right-hand drawable, in the order left, top,
		// right, bottom.
		clearIcon = getCompoundDrawables()[2];

		if (clearIcon == null) {
			clearIcon = getResources().getDrawable(R.drawable.ivp_common_textfield_clear);
		}

		// setCompoundDrawables, unlike the IntrinsicBounds variant, needs bounds set beforehand,
		// or the icon would draw at zero size.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

		setClearIconVisible(false);
		// The view is its own focus listener, so a caller's setOnFocusChangeListener would replace
		// it and stop the focus-driven icon updates.
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (hasFocus) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFocus = hasFocus;
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The right slot is non-null only while the icon is shown, so a tap where the hidden
			// icon would be does nothing.
			if (getCompoundDrawables()[2] != null) {
				// A tap counts when it falls between the right edge of the text area and the inner
				// edge of the right padding; with width 400, total right padding 60 and right
				// padding 10, x must lie in (340, 390).
				boolean touchable =
						event.getX() > (getWidth() - getTotalPaddingRight()) && event.getX() < (getWidth()
								- getPaddingRight());
				if (touchable) {
					this.setText("");
				}
			}
		}
		// The event still goes on to EditText, so focus and cursor handling happen as usual.
		return super.onTouchEvent(event);
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? clearIcon : null;
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

}
