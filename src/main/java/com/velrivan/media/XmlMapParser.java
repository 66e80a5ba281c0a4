/*
 * Reads a compiled XML resource, shaped as a map element holding entry elements with a key
 * attribute and text content, into a Map. The pull loop handles start tags, text and end tags in
 * order, and each entry is put when its end tag closes. Any exception returns null, including an
 * entry that appears before the map element, and the parser is closed on every exit.
 */
package com.velrivan.media;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.annotation.XmlRes;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class XmlMapParser {
    public static Map<String, String> loadXmlMap(Context context, @XmlRes int xmlResourceId) {
        Map<String, String> map = null;
        XmlResourceParser xmlParser = context.getResources().getXml(xmlResourceId);
        try {
            String entryKey = null;
            String entryValue = null;
            int event = xmlParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        Log.d("utils", "Start document");
                        break;
                    case XmlPullParser.START_TAG:
                        if (xmlParser.getName().equals("map")) {
                            // linked="true" gives a LinkedHashMap that keeps file order, and
                            // anything else gives a HashMap. A second map element would start a
                            // new, empty map.
                            boolean linked = xmlParser.getAttributeBooleanValue(null, "linked", false);
                            map = linked ? new LinkedHashMap<String, String>() : new HashMap<String, String>();
                        } else if (xmlParser.getName().equals("entry")) {
                            entryKey = xmlParser.getAttributeValue(null, "key");
                            // An entry without a key aborts the whole read and returns null.
                            if (entryKey == null) {
                                xmlParser.close();
                                return null;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlParser.getName().equals("entry")) {
                            // An entry without text stores null as its value, and a repeated key
                            // replaces the earlier value.
                            map.put(entryKey, entryValue);
                            entryKey = null;
                            entryValue = null;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if(entryKey!=null) {
                            entryValue = xmlParser.getText();
                        }
                        break;

                }
                event = xmlParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            map = null;
        }
        xmlParser.close();
        return map;
    }
}
