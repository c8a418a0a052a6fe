/*
 * Caps an EditText at maxLength units by deleting characters just before the cursor until the text
 * fits, and shows the optional button only while the field is not empty. The constructor does not
 * register the watcher, so it must be added to the EditText separately. While it trims, it
 * detaches itself so its own deletions do not re-enter afterTextChanged.
 */
package com.welvidor.natives.zcommon.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 输入文本超过指定字节数后，禁止继续输入。 实现方式：在实例化，文本改变后，检查并删除超出的文字。
 * 为避免循环调用，在修改文本内容时，移除自身监听。
 */
public class ByteLimitWatcher implements TextWatcher {
	private int maxLength;

	private boolean hasWideChars;

	private boolean countChars;

	private EditText editText;

	private TextView counterView;

	private Button button;

	public ByteLimitWatcher(EditText editText, Button button) {
		this.editText = editText;
		this.button = button;
		counterView = null;
		maxLength = 0;
		hasWideChars = false;
		countChars = false;
	}

	/**
	 * ASCII 1–126 costs 1 and any other char costs 2, but once a wide char appears every char
	 * costs 2: "ab中" gives 1, 2, then doubled to 4, plus 2 = 6.
	 */
	private int countLength(CharSequence charSequence) {
		hasWideChars = false;
		if (!countChars) {
			int newLength = 0;
			for (int i = 0; i < charSequence.length(); i++) {
				char c = charSequence.charAt(i);
				if (c > 0 && c < 127) {
					if (hasWideChars) {
						newLength += 2;
					} else {
						newLength += 1;
					}
				} else {
					if (!hasWideChars) {
						newLength *= 2;
						hasWideChars = true;
					}
					newLength += 2;
				}
			}
			return newLength;
		} else {
			return charSequence.length();
		}
	}

	private void updateCounter() {
		if (counterView != null) {
			// hasWideChars comes from the last countLength, and with wide chars each char costs 2,
			// so maxLength 20 shows "n/10".
			if (hasWideChars && !countChars) {
				counterView.setText(editText.getText().toString().length()
						+ "/" + (maxLength / 2));
			} else {
				counterView.setText(editText.getText().toString().length()
						+ "/" + maxLength);
			}
		}
	}

	public void setMaxLength(int len) {
		this.maxLength = len;
	}

	public void setCounterView(TextView v) {
		this.counterView = v;
		updateCounter();
	}

	@Override
	public void afterTextChanged(Editable editable) {
		if (editText.length() != 0) {
			if (button != null) {
				button.setVisibility(View.VISIBLE);
			}
		} else {
			if (button != null) {
				button.setVisibility(View.GONE);
			}
		}

		// maxLength 0, the default, skips both trimming and counter updates.
		if (maxLength > 0) {
			// 获得光标位置。
			int selEndIndex = editText.getSelectionEnd();

			// 移除监听，避免循环调用。
			editText.removeTextChangedListener(this);

			// 删除超出的字符。
			while (countLength(editable.toString()) > maxLength
					&& selEndIndex > 0) {
				// Deleting backwards from the cursor removes the newest input first; trimming
				// stops at the start of the text even if it is still over the limit.
				editable.delete(selEndIndex - 1, selEndIndex);
				selEndIndex--;
			}

			// 恢复光标位置，并添加监听。
			editText.setSelection(selEndIndex);
			editText.addTextChangedListener(this);

			updateCounter();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		;
	}
}
