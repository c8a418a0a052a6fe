/*
 * Describes one gift offered in the chat room through plain fields with getters and setters. These
 * cover its id, name, price, icon file and animation path, its category, display and GIF types,
 * treasure, package and store data, the rich and VIP levels stored with it, and a list of
 * sub-items. The class implements Serializable, so Java serialization writes a whole gift,
 * including that item list.
 */
package com.welvidor.natives.zcommon.chatroom.entity;

import com.welvidor.natives.zcommon.entity.EntityInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
* @description: 礼物实体类
 */
public class GiftInfo extends EntityInfo implements Serializable {

	/**
	 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding,
	 * removing or retyping any field therefore makes copies serialized earlier fail to read.
	 */
	private int displayType;	// 展示类型
	private String fileName;	// 礼物图标名
	private int giftCategoryType;	// 礼物分类
	private int giftGifType;	// 礼物GIF类型
	private int giftId;				// 礼物种类ID
	private int giftLocalNum;		// 本地礼物个数
	private int giftLocalType;	// 本地礼物类型
	private String giftName;			// 礼物名称
	private String giftPath;		// 礼物动画路径
	private int giftPrice;			// 礼物价格
	private boolean isTreasure;		// 是否是个宝物
	/**
	 * Java serialization writes this list along with the gift, so each element must itself be
	 * serializable at run time, or writing throws NotSerializableException.
	 */
	private ArrayList<GiftItemInfo> items;	// 礼物子项集合
	private int packageType;	// 包裹类型
	private int richLevel;	// 财富等级
	private int storeNum;		// 礼物商城数量
	private int storeType;		// 商城礼物类型
	private int treasureId;		// 宝物ID
	private int vipLevel;		// VIP等级
	
	public int getDisplayType() {
		return displayType;
	}
	public String getFileName() {
		return fileName;
	}
	public int getGiftCategoryType() {
		return giftCategoryType;
	}
	public int getGiftGifType() {
		return giftGifType;
	}
	public int getGiftId() {
		return giftId;
	}
	public int getGiftLocalNum() {
		return giftLocalNum;
	}
	public int getGiftLocalType() {
		return giftLocalType;
	}
	public String getGiftName() {
		return giftName;
	}
	public String getGiftPath() {
		return giftPath;
	}
	public int getGiftPrice() {
		return giftPrice;
	}
	public boolean getIsTreasure() {
		return isTreasure;
	}
	/**
	 * Returns the stored list itself, not a copy, so changes a caller makes show up in this gift.
	 */
	public ArrayList<GiftItemInfo> getItems() {
		return items;
	}
	public int getPackageType() {
		return packageType;
	}
	public int getRichLevel() {
		return richLevel;
	}
	public int getStoreNum() {
		return storeNum;
	}
	public int getStoreType() {
		return storeType;
	}
	public int getTreasureId() {
		return treasureId;
	}
	public int getVipLevel() {
		return vipLevel;
	}
	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setGiftCategoryType(int giftCategoryType) {
		this.giftCategoryType = giftCategoryType;
	}
	public void setGiftGifType(int giftGifType) {
		this.giftGifType = giftGifType;
	}
	public void setGiftId(int giftId) {
		this.giftId = giftId;
	}
	public void setGiftLocalNum(int giftLocalNum) {
		this.giftLocalNum = giftLocalNum;
	}
	public void setGiftLocalType(int giftLocalType) {
		this.giftLocalType = giftLocalType;
	}
	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}
	public void setGiftPath(String giftPath) {
		this.giftPath = giftPath;
	}
	public void setGiftPrice(int giftPrice) {
		this.giftPrice = giftPrice;
	}
	public void setIsTreasure(boolean isTreasure) {
		this.isTreasure = isTreasure;
	}
	/**
	 * Keeps the caller's list reference, so later changes to that list are seen here; null is
	 * accepted.
	 */
	public void setItems(ArrayList<GiftItemInfo> items) {
		this.items = items;
	}
	public void setPackageType(int packageType) {
		this.packageType = packageType;
	}
	public void setRichLevel(int richLevel) {
		this.richLevel = richLevel;
	}
	public void setStoreNum(int storeNum) {
		this.storeNum = storeNum;
	}
	public void setStoreType(int storeType) {
		this.storeType = storeType;
	}
	public void setTreasureId(int treasureId) {
		this.treasureId = treasureId;
	}
	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	


}
