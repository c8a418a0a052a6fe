/*
 * Callback for reporting that the hall tab at a position changed.
 */
package com.welvidor.natives.ivp.mainpage.listener;

public interface HallTabListener {
	void onHallTabChanged(int pos);
}
