package com.welvidor.natives.zcommon.pages;

/**
 * What a screen holding the hall page hands it through HallPage.setParams; the page keeps it and
 * calls nothing on it.
 */
public interface HallPageListener {
}
