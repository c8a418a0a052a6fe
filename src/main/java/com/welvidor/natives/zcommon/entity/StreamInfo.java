/*
 * Holds one stream's owner id, nickname, stream name and position, all strings; the only
 * constructor takes all four, so no empty instance can be built, and the setters allow later
 * changes.
 */
package com.welvidor.natives.zcommon.entity;

public class StreamInfo {

	private String userId;

	private String nickName;

	private String streamName;

	private String streamPosition;

	
	/**
	 * Arguments come in userId, nickName, streamName, streamPosition order; swapping two of them
	 * compiles silently because all are String.
	 */
	public StreamInfo(String userId, String nickName, String streamName, String streamPosition) {
		this.setNickName(nickName);
		this.setStreamName(streamName);
		this.setUserId(userId);
		this.setStreamPosition(streamPosition);
	}

	public String getNickName() {
		return nickName;
	}

	public String getStreamName() {
		return streamName;
	}

	public String getStreamPosition() {
		return streamPosition;
	}

	public String getUserId() {
		return userId;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setStreamName(String streamName) {
		this.streamName = streamName;
	}

	public void setStreamPosition(String streamPosition) {
		this.streamPosition = streamPosition;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
