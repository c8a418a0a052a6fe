/*
 * Maps a prize position from 0 to 9 to the matching egg prize drawable resource id.
 */
package com.welvidor.natives.zcommon.util;

import com.welvidor.natives.ivp.R;

/**
 * 按序号返回蛋奖品图片，未知序号返回 -1
 */
public class EggPrizeIcons {

    /**
     * Each position 0 to 9 has its own drawable; position 3, for example, gives
     * ivp_common_egg_prize_3.
     */
    public static int getEggPrizeIcon(int position) {
        switch (position) {
            case 0:
                return R.drawable.ivp_common_egg_prize_0;
            case 1:
                return R.drawable.ivp_common_egg_prize_1;
            case 2:
                return R.drawable.ivp_common_egg_prize_2;
            case 3:
                return R.drawable.ivp_common_egg_prize_3;
            case 4:
                return R.drawable.ivp_common_egg_prize_4;
            case 5:
                return R.drawable.ivp_common_egg_prize_5;
            case 6:
                return R.drawable.ivp_common_egg_prize_6;
            case 7:
                return R.drawable.ivp_common_egg_prize_7;
            case 8:
                return R.drawable.ivp_common_egg_prize_8;
            case 9:
                return R.drawable.ivp_common_egg_prize_9;
        }
        // Negative positions and any above 9 fall through the switch to this -1, which is not a
        // usable resource id.
        return -1;
    }
}
