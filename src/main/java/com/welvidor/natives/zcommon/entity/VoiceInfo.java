/*
 * Holds one voice item: audio duration, subject, reward, add time and audio url, as plain fields
 * with accessors.
 */
package com.welvidor.natives.zcommon.entity;

public class VoiceInfo {
    /**
     * audioTime and reward are ints and addTime is a String; no unit or format is fixed here, so
     * callers decide how to read them.
     */
    private int audioTime;
    private String subject;
    private int reward;
    private String addTime;
    private String audioUrl;

    public String getAddTime() {
        return addTime;
    }

    public int getAudioTime() {
        return audioTime;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public int getReward() {
        return reward;
    }

    public String getSubject() {
        return subject;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setAudioTime(int audioTime) {
        this.audioTime = audioTime;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
