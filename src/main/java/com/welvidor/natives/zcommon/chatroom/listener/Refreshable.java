/*
 * Single-method contract for objects that can be refreshed.
 */
package com.welvidor.natives.zcommon.chatroom.listener;

public interface Refreshable {
	public void refresh();
}
