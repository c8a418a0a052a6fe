package com.welvidor.natives.zcommon.util;

/**
 * Player of the greeting card recordings. The recordings screen keeps one but plays nothing
 * through it yet.
 */
public class AudioPlayer {
}
