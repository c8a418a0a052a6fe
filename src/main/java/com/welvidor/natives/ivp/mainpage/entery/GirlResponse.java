/*
 * Pairs a flat list of GirlBean entries, emceeUsers, with one GirlUserBean that groups further
 * GirlBean lists. Both are stored and returned by reference and are null until set, and toString
 * nests their own toString output.
 */
package com.welvidor.natives.ivp.mainpage.entery;

import java.util.List;

public class GirlResponse {
    private List<GirlBean> emceeUsers;
    private GirlUserBean user;

    public List<GirlBean> getEmceeUsers() {
        return emceeUsers;
    }

    public GirlUserBean getUser() {
        return user;
    }

    public void setEmceeUsers(List<GirlBean> emceeUsers) {
        this.emceeUsers = emceeUsers;
    }

    public void setUser(GirlUserBean user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "GirlResponse{" +
                "emceeUsers=" + emceeUsers +
                ", user=" + user +
                '}';
    }
}
