/*
 * Parses the stream with Android's XML pull parser, collects each start tag's attributes into a
 * ZLStringMap, and offers the tag name and map to startElementHandler. A subclass overrides that
 * handler and returns true to stop reading early. Any parse or I/O exception is caught and turned
 * into a false result.
 */
package com.cydenix.ereader.pz;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/** Reads an XML document and hands each start tag to startElementHandler until it answers true. */
public abstract class ZLXMLReaderAdapter {

    /**
     * By default no tag stops the loop, so every start tag in the document is visited.
     */
    public boolean startElementHandler(String tag, ZLStringMap attributes) {
        return false;
    }

    /** False when the document can't be read. */
    public boolean readQuietly(InputStream stream) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG)
                    continue;
                ZLStringMap attributes = new ZLStringMap();
                for (int i = 0; i < parser.getAttributeCount(); i++)
                    attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                if (startElementHandler(parser.getName(), attributes))
                    break;
            }
            // Also reached after a handler asked to stop early, so true does not mean the whole
            // document was read.
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
