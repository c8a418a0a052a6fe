/*
 * Holds a room user's id, nickname, level, contribution, rich level, vip level, seal, follow and
 * authentication flags and mic permission. Some accessors do not mirror field names: getId and
 * setId use userId, getVip and setVip use ivp, and hasAttend and hasMic read the flags.
 */
package com.welvidor.natives.zcommon.entity;

public class RoomUserInfo {
    /**
     * 用户编号
     */
    private int userId;
    /**
     * 用户昵称
     */
    private String nickname;
    /**
     * 用户等级
     */
    private int level;
    /**
     * 用户贡献值
     */
    private int consume;
    /**
     * 富豪等级
     */
    private int richLevel;
    /**
     * VIP 等级
     */
    private int ivp;
    /**
     * 封号
     **/
    private int seal;
    /**
     * 是否已经关注
     **/
    private boolean hasAttend;
    /**
     * 是否已经真人认证
     **/
    private boolean hasAuthen;
    /**
     * 是否有连麦权限
     **/
    private Boolean hasMic;


    public int getConsume() {
        return consume;
    }

    /**
     * hasAttend and hasAuthen are primitive booleans, so they read false until set.
     */
    public boolean hasAttend() {
        return hasAttend;
    }

    public boolean isHasAuthen() {
        return hasAuthen;
    }

    public int getId() {
        return userId;
    }


    public int getLevel() {
        return level;
    }


    public String getNickname() {
        return nickname;
    }


    public int getRichLevel() {
        return richLevel;
    }

    public int getSeal() {
        return seal;
    }


    public int getVip() {
        return ivp;
    }

    /**
     * Returns the boxed Boolean, which stays null until setHasMic is called; unboxing it directly
     * in a condition then throws NullPointerException.
     */
    public Boolean hasMic() {
        return hasMic;
    }

    public void setConsume(int consume) {
        this.consume = consume;
    }

    public void setHasAttend(boolean hasAttend) {
        this.hasAttend = hasAttend;
    }

    public void setHasAuthen(boolean hasAuthen) {
        this.hasAuthen = hasAuthen;
    }

    public void setHasMic(Boolean hasMic) {
        this.hasMic = hasMic;
    }

    public void setId(int userId) {
        this.userId = userId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRichLevel(int richLevel) {
        this.richLevel = richLevel;
    }

    public void setSeal(int seal) {
        this.seal = seal;
    }

    /**
     * The parameter is stored in ivp, the same field getVip returns.
     */
    public void setVip(int ivp) {
        this.ivp = ivp;
    }
}
