/*
 * Carries one entry of a fans ranking board as decoded from a response. It records the user's id,
 * nickname, avatar, VIP and level, the entry's rank position and score, and which board the entry
 * belongs to, all in plain fields with getters and setters.
 */
package com.welvidor.natives.zcommon.chatroom.entity;

/**
 * 
* @description: 粉丝榜
 */
public class FansRankResponseInfo {

	private String avatar;	// 头像
	private int level;	// 用户等级
	private String nickName;	// 用户昵称
	private int rankIndex;	// 榜上排名
	/**
	 * The score is a long, so totals above the int range fit without overflow.
	 */
	private long score;	// 分数
	private int type;	// 区别四个榜
	private String userId;	// 用户Id
	private int vip;	// 用户Vip
	
	
	public String getAvatar() {
		return avatar;
	}
	public int getLevel() {
		return level;
	}
	public String getNickName() {
		return nickName;
	}
	public int getRankIndex() {
		return rankIndex;
	}
	public long getScore() {
		return score;
	}
	public int getType() {
		return type;
	}
	public String getUserId() {
		return userId;
	}
	public int getVip() {
		return vip;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public void setRankIndex(int rankIndex) {
		this.rankIndex = rankIndex;
	}
	public void setScore(long score) {
		this.score = score;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setVip(int vip) {
		this.vip = vip;
	}
	@Override
	public String toString() {
		// The text leaves out rankIndex, so logs show an entry's score but not its position.
		return "FansRankResponseInfo{" +
				"type=" + type +
				", userId='" + userId + '\'' +
				", avatar='" + avatar + '\'' +
				", nickName='" + nickName + '\'' +
				", vip=" + vip +
				", level=" + level +
				", score=" + score +
				'}';
	}
}
