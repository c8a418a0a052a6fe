/*
 * Reads gift entries from XML with SAX and sorts them into lists by category number. parse()
 * matches "entry" elements under a "gift" root in the Atom namespace. It fills a GiftInfo from
 * each entry's attributes when the element starts and files it when the element ends, with
 * currentGift carrying the gift between the two callbacks. The static parse helper does the actual
 * reading, and MassGiftParser uses it too. The getters return null until parse() has run.
 */
package com.welvidor.natives.zcommon.chatroom;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.welvidor.natives.zcommon.chatroom.entity.GiftInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class GiftXmlParser {
    /**
     * Set by the start callback and read by the end callback of the same entry, so it only holds a
     * meaningful value while one entry is open.
     */
    private GiftInfo currentGift;
    private List<GiftInfo> allGifts;
    private List<GiftInfo> otherGifts;
    private List<GiftInfo> category1Gifts;
    private List<GiftInfo> category2Gifts;
    private List<GiftInfo> category3Gifts;
    private List<GiftInfo> category4Gifts;
    private List<GiftInfo> category5Gifts;

    private String rootTag = "gift";
    private String entryTag = "entry";
    
	public List<GiftInfo> getCategory1Gifts() {
		return category1Gifts;
	}

	/**
	 * Fresh lists are made on every call, so a second parse() drops the earlier results instead of
	 * adding to them.
	 */
	public void parse(InputStream in) {
        allGifts = new ArrayList<GiftInfo>();
        otherGifts = new ArrayList<GiftInfo>();
        category1Gifts = new ArrayList<GiftInfo>();
        category2Gifts = new ArrayList<GiftInfo>();
        category3Gifts = new ArrayList<GiftInfo>();
        category4Gifts = new ArrayList<GiftInfo>();
        category5Gifts = new ArrayList<GiftInfo>();
        // Elements are seen only when both the namespace URI and the local name match, so a
        // document whose root lacks the Atom namespace yields no gifts.
        RootElement root = new RootElement("http://www.w3.org/2005/Atom", rootTag);
        Element gifts = root.getChild("http://www.w3.org/2005/Atom", entryTag);

        gifts.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
            	currentGift = new GiftInfo();
            	String id = attributes.getValue("id");
            	String name = attributes.getValue("name");
            	String price = attributes.getValue("price");
            	String type = attributes.getValue("type");
            	String ctype = attributes.getValue("categoryType");
            	// Integer.parseInt throws NumberFormatException when an attribute is missing or
            	// not a number. That exception ends the whole parse and is caught below, which
            	// keeps only the entries already filed.
            	int giftType = Integer.parseInt(attributes.getValue("giftType"));
            	currentGift.setGiftId(Integer.parseInt(id));
            	currentGift.setGiftName(name);
            	currentGift.setGiftPrice(Integer.parseInt(price));
            	currentGift.setGiftLocalType(Integer.parseInt(type));
            	// Every parsed gift gets display type 1, whatever the XML holds.
            	currentGift.setDisplayType(1);
            	currentGift.setGiftCategoryType(Integer.parseInt(ctype));
            	currentGift.setGiftGifType(giftType);
            }
        });

        gifts.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
            	// Only category types 1 to 5 are kept; any other value returns early, so that gift
            	// lands in no list, not even allGifts. For example, categoryType="3" adds the gift
            	// to category3Gifts and then to allGifts, while "7" drops it.
            	switch (currentGift.getGiftCategoryType()) {
            	case 1:
            		category1Gifts.add(currentGift);
            		break;
            	case 2:
            		category2Gifts.add(currentGift);
            		break;
            	case 3:
            		category3Gifts.add(currentGift);
            		break;
            	case 4:
            		category4Gifts.add(currentGift);
            		break;
            	case 5:
            		category5Gifts.add(currentGift);
            		break;
            	default:
            		return;
            	}
            	allGifts.add(currentGift);
            }
        });


        try {
            parse(in, root.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses UTF-8 XML into the handler with a javax.xml SAX reader: android.util.Xml's reader is
     * native (Expat), which the JVM the app runs on here does not have.
     */
    static void parse(InputStream in, ContentHandler handler) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness is needed because the android.sax elements match on namespace URI
        // plus local name.
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        InputSource source = new InputSource(in);
        source.setEncoding("UTF-8");
        reader.parse(source);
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

	public List<GiftInfo> getAllGifts() {
		return allGifts;
	}

	public List<GiftInfo> getOtherGifts() {
		return otherGifts;
	}
	
}
