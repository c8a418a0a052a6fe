package com.welvidor.natives.ivp.mobilelive.gift.callback;

/**
 * 给礼物组件提供文字的接口
 * 
 */
public interface GiftTextProvider {

    /**
     * 根据数值返回要显示的文字内容
     * 
     * @param userId
     * @return show text
     */
    String findHeadUrlById(int userId);
}
