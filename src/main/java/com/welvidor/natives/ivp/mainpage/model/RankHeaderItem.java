/*
 * Holds one header tab's selected flag, which RankHeaderAdapter clears and sets in selectHeader
 * and reads when it binds a title's color.
 */
package com.welvidor.natives.ivp.mainpage.model;

public class RankHeaderItem {

    private boolean selected = false;

    public RankHeaderItem(boolean selected) {
        this.selected = selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
