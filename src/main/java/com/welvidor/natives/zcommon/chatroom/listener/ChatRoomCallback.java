/*
 * Callback contract with a reset hook and a PopupView setter.
 */
package com.welvidor.natives.zcommon.chatroom.listener;

import com.welvidor.natives.zcommon.widget.PopupView;

public interface ChatRoomCallback {
	public void reset();
	public void setView(PopupView popupView);
}
