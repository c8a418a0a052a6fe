/*
 * Keeps selection state while gifts are sent in a row: the chosen gift and its count, the selected
 * View, whether a gift is selected, the page index, the receiving users and liansongTime. Values
 * are stored as given, and setGiftSelected also writes the new flag to the Android log on each
 * call.
 */
package com.welvidor.natives.zcommon.chatroom.entity;

import android.util.Log;
import android.view.View;

import java.io.Serializable;
import java.util.List;

/**
 * 
* @description: 连送礼物の 礼物 view信息
 */
public class SendGiftInfo implements Serializable{
	
	
	/**
	 * The count is kept as a String, so callers must parse it before any arithmetic and handle
	 * text that is not a number.
	 */
	private String currentSelectedNum;	// 当前礼物数量
	private View currentSelectedView;	// 当前选中view
	/**
	 * Starts false, so a new instance reports no selection until setGiftSelected(true) is called.
	 */
	private boolean giftSelected = false;	// 是否选中礼物
	private GiftInfo currentGift;			// 当前礼物
	private int pageIndex;				// 当前页数
	private List<GiftUserInfo> listGiftUser;	//礼物接受人
	private int liansongTime;			//连送礼物的时间
	
	
	public GiftInfo getCurrentGift() {
		return currentGift;
	}
	public String getCurrentSelectedNum() {
		return currentSelectedNum;
	}
	public View getCurrentSelectedView() {
		return currentSelectedView;
	}
	public boolean getGiftSelected() {
		return giftSelected;
	}


	public int getLiansongTime() {
		return liansongTime;
	}
	public List<GiftUserInfo> getListGiftUser() {
		return listGiftUser;
	}
	public int getPageIndex() {
		return pageIndex;
	}
	public void setCurrentGift(GiftInfo currentGift) {
		this.currentGift = currentGift;
	}
	public void setCurrentSelectedNum(String currentSelectedNum) {
		this.currentSelectedNum = currentSelectedNum;
	}
	public void setCurrentSelectedView(View currentSelectedView) {
		this.currentSelectedView = currentSelectedView;
	}	
	public void setGiftSelected(boolean giftSelected) {
		this.giftSelected = giftSelected;
		Log.i("AAAA", "AAA setGiftSelected is :" + this.giftSelected);
	}


	public void setLiansongTime(int liansongTime) {
		this.liansongTime = liansongTime;
	}
	public void setListGiftUser(List<GiftUserInfo> listGiftUser) {
		this.listGiftUser = listGiftUser;
	}
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	
	
	
	
}
