/*
 * Callback for clicks on a host item or an audience member.
 */
package com.welvidor.natives.ivp.mainpage.listener;

public interface ItemClickListener {
	void itemHostClick(String pId);
	void itemAudienceClick(int pAudienceId, String pAudienceName);
}
