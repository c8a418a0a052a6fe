package com.welvidor.natives.ivp.mainpage.entery;

/**
 * One user of this week's top list for a gift, filled by Gson from the rank reply. isLive is 1 for
 * a host now live, 0 otherwise.
 */
public class ThisWeekTopUserBean {
    private String avatar;
    /**
     * count stays as the text of the reply; it is shown as given and never parsed to a number
     * here.
     */
    private String count;
    private int isLive;
    private int level;
    private String nickname;
    private String roomId;
    private int userId;

    public String getAvatar() {
        return avatar;
    }

    public String getCount() {
        return count;
    }

    public int getIsLive() {
        return isLive;
    }

    public int getLevel() {
        return level;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getUserId() {
        return userId;
    }
}
