/*
 * Loads a gift catalogue from an app asset by passing the opened stream to GiftXmlParser and then
 * caching its category lists in fields. load() must run before any getter, otherwise every getter
 * returns null.
 */
package com.welvidor.natives.zcommon.chatroom;

import android.content.Context;

import com.welvidor.natives.zcommon.chatroom.entity.GiftInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class GiftLoader {
    private List<GiftInfo> allGifts;
    private List<GiftInfo> otherGifts;
    private List<GiftInfo> category1Gifts;
    private List<GiftInfo> category2Gifts;
    private List<GiftInfo> category3Gifts;
    private List<GiftInfo> category4Gifts;
    private List<GiftInfo> category5Gifts;
    private GiftXmlParser giftParser;
    
    private String assetPath;
    private Context context;
    
    /**
     * The file name is used as the asset path unchanged.
     */
    public GiftLoader(Context context, String file) {
    	this.context = context;
    	assetPath = file;
	}
    
    /**
     * If the asset cannot be opened, the exception is only printed and a null stream goes on to
     * the parser. Its parse() catches the resulting failure, so the getters then return the
     * parser's freshly made, empty lists.
     */
    public void load() {
    	InputStream io = null;
		try {
			io = context.getAssets().open(assetPath);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		giftParser = new GiftXmlParser();
		giftParser.parse(io);
		
		allGifts = giftParser.getAllGifts();
		otherGifts = giftParser.getOtherGifts();
		category1Gifts = giftParser.getCategory1Gifts();
		category2Gifts = giftParser.getCategory2Gifts();
		category3Gifts = giftParser.getCategory3Gifts();
		category4Gifts = giftParser.getCategory4Gifts();
		category5Gifts = giftParser.getCategory5Gifts();
	}
    
    public List<GiftInfo> getAllGifts() {
        return allGifts;
    }

	public List<GiftInfo> getOtherGifts() {
		return otherGifts;
	}

	public List<GiftInfo> getCategory1Gifts() {
		return category1Gifts;
	}

	public List<GiftInfo> getCategory2Gifts() {
		return category2Gifts;
	}

	public List<GiftInfo> getCategory3Gifts() {
		return category3Gifts;
	}

	public List<GiftInfo> getCategory4Gifts() {
		return category4Gifts;
	}

	public List<GiftInfo> getCategory5Gifts() {
		return category5Gifts;
	}
}
