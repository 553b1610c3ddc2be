/*
 * Parses a string-resource XML file into a key-to-text map with a pull parser, undoing the
 * resource escapes in each value. The File overload opens the file, passes the stream to the
 * stream overload and closes it afterwards. Neither overload throws. Callers get an empty or
 * partial map instead of an exception.
 */
package com.fennovel.app.common;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a language file in the Android resource form, {@code <string name="k">v</string>}, into a
 * map of key to text.
 */
public class XmlUtils {

    public static Map<String, String> xmlToMap(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return xmlToMap(in);
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when the file cannot be opened: the answer is an empty map, not null.
            return new HashMap<String, String>();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** Entries read before a parse error are kept. The stream is not closed. */
    public static Map<String, String> xmlToMap(InputStream in) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            String key = null;
            StringBuilder text = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // Text collects only between a string start tag and its end tag, because text is
                // null elsewhere. Several text events inside one element are joined.
                if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
                    key = parser.getAttributeValue(null, "name");
                    text = new StringBuilder();
                } else if (event == XmlPullParser.TEXT && text != null) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG && "string".equals(parser.getName())) {
                    // A string element without a name attribute is dropped.
                    if (key != null) {
                        map.put(key, unescape(text.toString()));
                    }
                    key = null;
                    text = null;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /** Undoes the resource escapes \n, \' and \". */
    private static String unescape(String s) {
        // Example: the raw text It\'s becomes It's.
        return s.replace("\\n", "\n").replace("\\'", "'").replace("\\\"", "\"");
    }
}
