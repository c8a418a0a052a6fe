/*
 * Checks that, with the stored gift lists cleared, CommonData's init and load fill the display
 * list and the five category lists in order from the gift XML shipped with the app. ids maps each
 * list to its gift ids, so order and membership compare as one string. A few fields of single
 * gifts are checked too: the first hot gift's name and price, a lucky gift's local type, and a hot
 * gift's gif type.
 */
package com.welvidor.natives.zcommon.chatroom;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.welvidor.natives.zcommon.CommonData;
import com.welvidor.natives.zcommon.chatroom.entity.GiftInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GiftLoaderTest {

    @Test
    public void builtInGiftXmlFillsTheGiftListsWhenNoListIsStored() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes at once, so the prefs are empty before loading, which is the
        // no-list-stored case under test.
        context.getSharedPreferences("giftLists", Context.MODE_PRIVATE).edit().clear().commit();

        // What CommonData.notifyGiftsLoaded does before the gift panel opens.
        CommonData.initGiftLists(context);
        CommonData.loadGiftLists(context);

        // The display list is the category lists joined in order: hot, lucky, interest, love,
        // luxury.
        assertEquals("[1921, 1106, 1503, 1512, 1628, 1808, 1957, 1973]", ids(CommonData.giftDisplayList).toString());
        assertEquals("[1921, 1106]", ids(CommonData.hotGifts).toString());
        assertEquals("[1503, 1512]", ids(CommonData.luckyGifts).toString());
        assertEquals("[1628]", ids(CommonData.interestGifts).toString());
        assertEquals("[1808]", ids(CommonData.loveGifts).toString());
        assertEquals("[1957, 1973]", ids(CommonData.luxuryGifts).toString());
        GiftInfo rose = CommonData.hotGifts.get(0);
        assertEquals("Rose", rose.getGiftName());
        assertEquals(100, rose.getGiftPrice());
        assertEquals(1, CommonData.luckyGifts.get(0).getGiftLocalType());
        assertEquals(1, CommonData.hotGifts.get(1).getGiftGifType());
    }

    private static List<Integer> ids(List<GiftInfo> gifts) {
        List<Integer> ids = new ArrayList<Integer>();
        for (GiftInfo gift : gifts) {
            ids.add(gift.getGiftId());
        }
        return ids;
    }
}
