package com.welvidor.natives.zcommon.chatroom.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextEllipsizerTest {

    @Test
    public void keepsTheFirstCharactersUpToTheLengthAndMarksTheCut() {
        // The cut keeps the first 6 characters and adds "..." beyond them, so "Alexandria" becomes
        // 9 characters.
        assertEquals("Alexan...", TextEllipsizer.ellipsize("Alexandria", 6));
        // Text that fits is left whole: short text at once, text of exactly the length after
        // counting.
        assertEquals("Al", TextEllipsizer.ellipsize("Al", 6));
        assertEquals("Alexan", TextEllipsizer.ellipsize("Alexan", 6));
    }
}
