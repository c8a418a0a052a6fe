package com.welvidor.natives.zcommon.entity;

/**
 * One prize cell of the roller game: gift id, name and count text (empty strings for a blank cell).
 */
public class RollerGiftInfo {

    private int id;
    private String name;
    /**
     * The count is text rather than a number, so a blank cell can hold an empty string.
     */
    private String num;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
