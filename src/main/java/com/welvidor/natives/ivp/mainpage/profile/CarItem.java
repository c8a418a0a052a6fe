package com.welvidor.natives.ivp.mainpage.profile;

import java.io.Serializable;

/**
 * One car the user owns: serial number, name, expiry text and whether it is the car in use.
 * Serializable because MainPageEntry holds a list of them.
 */
class CarItem implements Serializable {

    /**
     * carSn has package access, unlike the other fields, so classes in this package can read it
     * without the getter.
     */
    int carSn;
    private String carName;
    private String expireTime;
    private boolean isUse;

    CarItem(int carSn, String carName, String expireTime, boolean isUse) {
        this.carSn = carSn;
        this.carName = carName;
        this.expireTime = expireTime;
        this.isUse = isUse;
    }

    public int getCarSn() {
        return carSn;
    }

    public String getCarName() {
        return carName;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public boolean isUse() {
        return isUse;
    }

    /**
     * The in-use flag is the only field that can change after construction; name, serial number
     * and expiry stay as the constructor set them.
     */
    public void setUse(boolean isUse) {
        this.isUse = isUse;
    }
}
