/*
 * Holds one chat-room viewer's display data as a mutable bean that extends EntityInfo: a nickname,
 * an avatar URL, a real-name verification flag and four integer ranks. Each field has a plain
 * getter and setter with no checks, so any field never set stays null, false or zero.
 */
package com.welvidor.natives.zcommon.chatroom.entity;

import com.welvidor.natives.zcommon.entity.EntityInfo;

/**
 * 
* @Title: AudienceInfo.java
* @Description: 观众实体类,继承基本实体类
 */
public class AudienceInfo extends EntityInfo{

	private String name;//观众昵称
	private String avatarUrl;//观众头像url
	private boolean isHasAuthen;//是否实名认证
	private int level;//观众等级
	private int richLevel;
	private int seal;
	private int vip;

	public String getAvatarUrl() {
		return avatarUrl;
	}
	/**
	 * The flag's accessors are named getIsHasAuthen and setIsHasAuthen rather than isHasAuthen, so
	 * callers must use those exact names.
	 */
	public boolean getIsHasAuthen() {
		return isHasAuthen;
	}
	public int getLevel() {
		return level;
	}
	public String getName() {
		return name;
	}
	public int getRichLevel() {
		return richLevel;
	}
	public int getSeal() {
		return seal;
	}
	public int getVip() {
		return vip;
	}
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	public void setIsHasAuthen(boolean isHasAuthen) {
		this.isHasAuthen = isHasAuthen;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setRichLevel(int richLevel) {
		this.richLevel = richLevel;
	}
	public void setSeal(int seal) {
		this.seal = seal;
	}
	public void setVip(int vip) {
		this.vip = vip;
	}
	
	
}
