/*
 * SAX handler that builds the cross-promo ad list from XML, matching elements by local name.
 * characters collects text, and each end tag applies the trimmed buffer to title, iconUrl or
 * promoLink, or adds the current ad on an ad end tag, then empties the buffer. A start ad tag
 * begins a fresh object, so fields never carry over between ads. getCrossPromoOfferWall returns
 * the list itself after parsing.
 */
package com.rallelio.hockeywallpapers.utils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlContentHandler extends DefaultHandler {


    private List<CrossPromoAd> mCrossPromoOfferWall = new ArrayList<>();
    private CrossPromoAd crossPromoAd = new CrossPromoAd();
    private StringBuilder mStringBuilder = new StringBuilder();


    public List<CrossPromoAd> getCrossPromoOfferWall() {
        return mCrossPromoOfferWall;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equals("ad")) {
            crossPromoAd = new CrossPromoAd();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        switch (localName) {
            case "ad":
                mCrossPromoOfferWall.add(crossPromoAd);
                break;
            case "title":
                crossPromoAd.setTitle(mStringBuilder.toString().trim());
                break;
            case "iconUrl":
                crossPromoAd.setIconUrl(mStringBuilder.toString().trim());
                break;
            case "promoLink":
                crossPromoAd.setPromoLink(mStringBuilder.toString().trim());
                break;

        }

        // Clearing on every end tag means each field sees only the text gathered since the
        // previous end tag, and the trim removes the whitespace between tags.
        mStringBuilder.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        mStringBuilder.append(ch, start, length);
    }
}
