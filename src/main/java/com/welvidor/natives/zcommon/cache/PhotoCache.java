package com.welvidor.natives.zcommon.cache;

/**
 * Cache of the photos picked for sending. The send-picture screen keeps one but stores nothing
 * in it yet.
 */
public class PhotoCache {
}
