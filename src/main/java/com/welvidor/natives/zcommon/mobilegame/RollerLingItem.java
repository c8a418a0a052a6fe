package com.welvidor.natives.zcommon.mobilegame;

/**
 * One row of the roller's "get more turns" list (request 308/309, data.list[]): the task type, its
 * progress and target, and its status (0 and 1 are shown, see RollerLingList).
 */
public class RollerLingItem {
    private int awardType;
    private int completedValue;
    private int id;
    private int nextValue;
    private int orderNo;
    private int status;
    private int userId;

    /**
     * All seven values are set together in this order. Swapping two int arguments still compiles
     * but puts values into the wrong fields.
     */
    public void setValues(int awardType, int completedValue, int id, int nextValue, int orderNo,
            int status, int userId) {
        this.awardType = awardType;
        this.completedValue = completedValue;
        this.id = id;
        this.nextValue = nextValue;
        this.orderNo = orderNo;
        this.status = status;
        this.userId = userId;
    }

    public int getAwardType() {
        return awardType;
    }

    /**
     * Progress is completedValue against nextValue. For example, 3 and 5 means three of five done.
     */
    public int getCompletedValue() {
        return completedValue;
    }

    public int getNextValue() {
        return nextValue;
    }

    public int getStatus() {
        return status;
    }

}
