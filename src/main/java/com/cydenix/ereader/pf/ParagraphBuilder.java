/*
 * Turns XHTML documents into a single list of paragraphs, one read call per spine document, with
 * each call adding to the same list in order. A pull parser walks the tags: block starts and ends,
 * br and media tags close the text gathered so far, and text inside head, script or style is
 * dropped. Image urls are the book path plus the path in the book, and video urls are the archive
 * path plus the root prefix plus that path. The open slider and the gathered text are fields, so
 * they carry from one tag event to the next.
 */
package com.cydenix.ereader.pf;

import android.util.Xml;

import com.cydenix.ereader.pz.MimeType;
import com.cydenix.ereader.pz.ZLTextParagraph;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Part of the reader-engine stand-in: turns a book's XHTML documents into paragraphs. Block
 * elements and br end a paragraph; img is an image; a div of class "slider" with data-width and
 * data-height holds the images of a slider (their title is the caption); video with source
 * children is a video.
 */
final class ParagraphBuilder {
    private final ArrayList<ZLTextParagraph> myParagraphs = new ArrayList<>();
    private final String myBookPath;
    private final String myArchivePath;
    private final String myRootPrefix;
    /**
     * Text gathered since the last paragraph ended.
     */
    private StringBuilder myText = new StringBuilder();
    private boolean myHeading;
    /**
     * The slider being filled. It is set at a div of class "slider" and cleared at the next div
     * end tag of any kind, so a div nested inside it closes it.
     */
    private Map<String, String> mySlider;

    /**
     * bookPath names the book in image urls; archivePath is the zip on disk, whose entries start
     * with rootPrefix.
     */
    ParagraphBuilder(String bookPath, String archivePath, String rootPrefix) {
        myBookPath = bookPath;
        myArchivePath = archivePath;
        myRootPrefix = rootPrefix;
    }

    ArrayList<ZLTextParagraph> getParagraphs() {
        return myParagraphs;
    }

    /** Adds the paragraphs of the document at contentPath, the path of the file in the book. */
    void read(InputStream stream, String contentPath) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        try {
            // Relaxed mode lets the parser accept loose HTML; when the parser does not support it,
            // parsing goes on in strict mode.
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
        } catch (Exception e) {
            // a strict parser reads well-formed books just as well
        }
        parser.setInput(stream, null);
        // Counts the head, script and style elements open at this point; text is kept only while
        // the count is zero.
        int skip = 0;
        Map<String, String> video = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // Text events have no name, which gives ""; names are lowercased, so IMG and img match
            // alike.
            String tag = parser.getName() == null ? "" : parser.getName().toLowerCase();
            if (event == XmlPullParser.START_TAG) {
                if (tag.equals("head") || tag.equals("script") || tag.equals("style")) {
                    skip++;
                } else if (isBlock(tag)) {
                    endParagraph();
                    // The heading flag is set after the previous paragraph is closed, so it
                    // applies to the text gathered up to the next paragraph end, where
                    // endParagraph clears it.
                    myHeading = tag.matches("h[1-6]");
                    if (tag.equals("div") && "slider".equals(parser.getAttributeValue(null, "class"))) {
                        mySlider = new HashMap<>();
                        // A slider missing these attributes gets 400 by 300.
                        mySlider.put("width", attribute(parser, "data-width", "400"));
                        mySlider.put("height", attribute(parser, "data-height", "300"));
                        mySlider.put("image_count", "0");
                    }
                } else if (tag.equals("br")) {
                    endParagraph();
                } else if (tag.equals("img")) {
                    endParagraph();
                    String path = resolve(contentPath, parser.getAttributeValue(null, "src"));
                    if (mySlider != null) {
                        // The count is kept as a string in the map, and images are numbered from
                        // 1: image_1 and title_1 belong to the first image.
                        int n = Integer.parseInt(mySlider.get("image_count")) + 1;
                        mySlider.put("image_count", String.valueOf(n));
                        // For example, "/sdcard/a.epub:OEBPS/img/x.png".
                        mySlider.put("image_" + n, myBookPath + ":" + path);
                        String title = parser.getAttributeValue(null, "title");
                        if (title != null)
                            mySlider.put("title_" + n, title);
                    } else {
                        myParagraphs.add(new ZLTextParagraph(ZLTextParagraph.Type.IMAGE, "", myBookPath + ":" + path, null));
                    }
                } else if (tag.equals("video")) {
                    endParagraph();
                    video = new HashMap<>();
                } else if (tag.equals("source") && video != null) {
                    // Sources are keyed by type, with MP4 as the default, so a later source of the
                    // same type replaces an earlier one.
                    video.put(attribute(parser, "type", MimeType.VIDEO_MP4.toString()),
                            myArchivePath + ":" + myRootPrefix + resolve(contentPath, parser.getAttributeValue(null, "src")));
                }
            } else if (event == XmlPullParser.END_TAG) {
                if (tag.equals("head") || tag.equals("script") || tag.equals("style")) {
                    skip--;
                } else if (tag.equals("video") && video != null) {
                    // The video paragraph is added at the end tag even when it has no sources.
                    myParagraphs.add(new ZLTextParagraph(ZLTextParagraph.Type.VIDEO, "", null, video));
                    video = null;
                } else if (tag.equals("div") && mySlider != null) {
                    // A slider without images adds no paragraph.
                    if (!mySlider.get("image_count").equals("0"))
                        myParagraphs.add(new ZLTextParagraph(ZLTextParagraph.Type.SLIDER, "", null, mySlider));
                    mySlider = null;
                } else if (isBlock(tag)) {
                    endParagraph();
                }
            } else if (event == XmlPullParser.TEXT && skip == 0) {
                // Runs of whitespace become one space; endParagraph trims the ends.
                myText.append(parser.getText().replaceAll("\\s+", " "));
            }
        }
        // Closes text left after the last block, so it does not join the next document's first
        // paragraph.
        endParagraph();
    }

    private static boolean isBlock(String tag) {
        // matches needs the whole name to fit, so "pre" or "div2" is not a block.
        return tag.matches("p|div|li|blockquote|h[1-6]");
    }

    private static String attribute(XmlPullParser parser, String name, String defaultValue) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? defaultValue : value;
    }

    private void endParagraph() {
        String text = myText.toString().trim();
        // Blank text adds no paragraph, but the buffer and the heading flag are still reset.
        if (!text.isEmpty())
            myParagraphs.add(new ZLTextParagraph(myHeading ? ZLTextParagraph.Type.HEADING : ZLTextParagraph.Type.TEXT, text, null, null));
        myText = new StringBuilder();
        myHeading = false;
    }

    /** The path in the book of href, as written in the document at contentPath. */
    static String resolve(String contentPath, String href) {
        if (href == null)
            return contentPath;
        // The leading "/" makes the path absolute so that relative links resolve, and getPath
        // decodes the %20 again before the slash is removed. "OEBPS/text/ch1.xhtml" with "../img/a
        // b.png" gives "OEBPS/img/a b.png". Other characters not allowed in a URI make URI.create
        // throw.
        return URI.create("/" + contentPath).resolve(href.replace(" ", "%20")).getPath().substring(1);
    }
}
