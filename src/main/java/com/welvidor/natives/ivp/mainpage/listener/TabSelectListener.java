/*
 * Callback for reporting which tab index was selected.
 */
package com.welvidor.natives.ivp.mainpage.listener;

public interface TabSelectListener {
	void onTabSelected(int pIndex);
}
