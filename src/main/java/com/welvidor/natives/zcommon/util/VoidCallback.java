package com.welvidor.natives.zcommon.util;

/**
 * A no-argument, no-result action run through perform.
 */
public interface VoidCallback {
	public abstract void perform();
}
