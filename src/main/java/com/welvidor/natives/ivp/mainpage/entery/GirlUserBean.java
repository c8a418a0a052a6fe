/*
 * Groups GirlBean entries into four separate lists whose names differ only by a numeric suffix.
 * Each setter stores the list reference it is given and each getter returns it, so a list that was
 * never set is null.
 */
package com.welvidor.natives.ivp.mainpage.entery;

import java.util.List;

public class GirlUserBean {
    /**
     * An entry placed in one of the four lists is not copied into any other, and toString prints
     * all four in declaration order.
     */
    private List<GirlBean> users1944 ;
    private List<GirlBean> users1945;
    private List<GirlBean> users1946;
    private List<GirlBean> users1947;

    public List<GirlBean> getUsers1944() {
        return users1944;
    }

    public List<GirlBean> getUsers1945() {
        return users1945;
    }

    public List<GirlBean> getUsers1946() {
        return users1946;
    }

    public List<GirlBean> getUsers1947() {
        return users1947;
    }

    public void setUsers1944(List<GirlBean> users1944) {
        this.users1944 = users1944;
    }

    public void setUsers1945(List<GirlBean> users1945) {
        this.users1945 = users1945;
    }

    public void setUsers1946(List<GirlBean> users1946) {
        this.users1946 = users1946;
    }

    public void setUsers1947(List<GirlBean> users1947) {
        this.users1947 = users1947;
    }

    @Override
    public String toString() {
        return "GirlUserBean{" +
                "users1944=" + users1944 +
                ", users1945=" + users1945 +
                ", users1946=" + users1946 +
                ", users1947=" + users1947 +
                '}';
    }
}
