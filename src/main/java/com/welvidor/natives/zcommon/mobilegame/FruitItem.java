/*
 * Holds one fruit machine prize row for FruitAdapter: the gift id that picks its icon, the count
 * shown as x N, and the price shown in 金豆.
 */
package com.welvidor.natives.zcommon.mobilegame;

public class FruitItem {
    private int giftId;
    private int count;
    private int price;

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

}
