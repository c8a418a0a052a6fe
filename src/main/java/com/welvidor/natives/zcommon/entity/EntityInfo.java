package com.welvidor.natives.zcommon.entity;

import java.io.Serializable;

/**
 * Base of the list entities (audiences, gifts, package items). Serializable so that its subclasses
 * can go into a Bundle.
 */
public class EntityInfo implements Serializable {

    /**
     * 0 until set. Subclasses use it as their own key.
     */
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
