/*
 * Holds the drawable ids of the chat emotion icons in one fixed array, looked up by index.
 */
package com.welvidor.natives.zcommon.chatroom;

import com.welvidor.natives.ivp.R;

/**
 * The emotion icons of the private chat panel, in the order of R.array.emoji_images, so the index
 * of an icon is also its index in ChatEmojiHelper.emojiPlaceholders.
 */
public class EmotionResources {

    /**
     * 46 entries, indices 0 to 45; any other index throws ArrayIndexOutOfBoundsException. The
     * drawable suffixes skip 15 and 23, so from index 15 on the index no longer equals the suffix:
     * index 14 is roller_14, index 15 is roller_16 and index 22 is roller_24. Adding or removing
     * an icon shifts every later index, so the emoji image array and the placeholder list must
     * change at the same place.
     */
    public static final int[] emotions = {
            R.drawable.ivp_common_roller_0,
            R.drawable.ivp_common_roller_1,
            R.drawable.ivp_common_roller_2,
            R.drawable.ivp_common_roller_3,
            R.drawable.ivp_common_roller_4,
            R.drawable.ivp_common_roller_5,
            R.drawable.ivp_common_roller_6,
            R.drawable.ivp_common_roller_7,
            R.drawable.ivp_common_roller_8,
            R.drawable.ivp_common_roller_9,
            R.drawable.ivp_common_roller_10,
            R.drawable.ivp_common_roller_11,
            R.drawable.ivp_common_roller_12,
            R.drawable.ivp_common_roller_13,
            R.drawable.ivp_common_roller_14,
            R.drawable.ivp_common_roller_16,
            R.drawable.ivp_common_roller_17,
            R.drawable.ivp_common_roller_18,
            R.drawable.ivp_common_roller_19,
            R.drawable.ivp_common_roller_20,
            R.drawable.ivp_common_roller_21,
            R.drawable.ivp_common_roller_22,
            R.drawable.ivp_common_roller_24,
            R.drawable.ivp_common_roller_25,
            R.drawable.ivp_common_roller_26,
            R.drawable.ivp_common_roller_27,
            R.drawable.ivp_common_roller_28,
            R.drawable.ivp_common_roller_29,
            R.drawable.ivp_common_roller_30,
            R.drawable.ivp_common_roller_31,
            R.drawable.ivp_common_roller_32,
            R.drawable.ivp_common_roller_33,
            R.drawable.ivp_common_roller_34,
            R.drawable.ivp_common_roller_35,
            R.drawable.ivp_common_roller_36,
            R.drawable.ivp_common_roller_37,
            R.drawable.ivp_common_roller_38,
            R.drawable.ivp_common_roller_39,
            R.drawable.ivp_common_roller_40,
            R.drawable.ivp_common_roller_41,
            R.drawable.ivp_common_roller_42,
            R.drawable.ivp_common_roller_43,
            R.drawable.ivp_common_roller_44,
            R.drawable.ivp_common_roller_45,
            R.drawable.ivp_common_roller_46,
            R.drawable.ivp_common_roller_47
    };
}
