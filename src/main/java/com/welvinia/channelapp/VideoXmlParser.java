/*
 * Reads an XML playlist into a list of Video objects with Android's pull parser. parse moves to
 * the root element and passes it to readResponse, which builds one Video per video child and hands
 * every other child to XmlUtil.skip. readVideo fills a Video.Builder from the id attribute and the
 * child text elements, and recurses for a nested trailer. The input stream is closed when parsing
 * ends, whether it returns or throws.
 */
package com.welvinia.channelapp;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VideoXmlParser {

    /**
     * Null namespace makes require skip the namespace check, which fits because namespace
     * processing is switched off in parse.
     */
    private static final String ns = null;
    /**
     * Keys are the exact element text, so any other spelling or letter case looks up to null.
     */
    private static final Map<String, Video.Access> videoAccessMap = new HashMap<>();

    static {
        videoAccessMap.put("allow", Video.Access.ALLOW);
        videoAccessMap.put("allow_ads", Video.Access.ALLOW_WITH_ADS);
        videoAccessMap.put("disallow", Video.Access.DISALLOW);
        videoAccessMap.put("hide", Video.Access.HIDE);
    }

    public List<Video> parse(InputStream inputStream) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            // Advances to the first start tag so readResponse can require it to be response; any
            // other root element throws XmlPullParserException.
            parser.nextTag();
            return readResponse(parser);
        } finally {
            inputStream.close();
        }
    }

    private List<Video> readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Video> playlist = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, "response");
        // The loop ends at the first END_TAG at this level, so each branch must leave the parser
        // on its child's end tag, or that tag would end the loop early.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if (name.equals("video")) {
                playlist.add(readVideo(parser));
            } else {
                XmlUtil.skip(parser);
            }
        }

        return playlist;
    }

    private Video readVideo(XmlPullParser parser) throws XmlPullParserException, IOException {
        Video.Builder builder = new Video.Builder();
        // Both access levels default to ALLOW_WITH_ADS and change only if their element appears; a
        // missing id attribute gives a null id.
        builder.id(parser.getAttributeValue(null, "id"))
               .freeAccess(Video.Access.ALLOW_WITH_ADS)
               .subscriberAccess(Video.Access.ALLOW_WITH_ADS);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("title")) {
                builder.title(XmlUtil.readTextTag(parser));
            } else if (name.equals("subtitle")) {
                builder.subtitle(XmlUtil.readTextTag(parser));
            } else if (name.equals("description")) {
                builder.description(XmlUtil.readTextTag(parser));
            } else if (name.equals("image")) {
                builder.image(XmlUtil.readTextTag(parser));
            } else if (name.equals("url")) {
                builder.url(XmlUtil.readTextTag(parser));
            } else if (name.equals("captions")) {
                builder.captions(XmlUtil.readTextTag(parser));
            } else if (name.equals("duration")) {
                builder.duration(XmlUtil.readTextTag(parser));
            } else if (name.equals("preroll")) {
                builder.preRoll(XmlUtil.readTextTag(parser));
            } else if (name.equals("dar")) {
                // Ratio is written as width:height, so 16:9 gives 16/9 ≈ 1.778. Text without
                // exactly one colon, or with a part that is not a number, gives NaN, and 4:0 gives
                // Infinity from float division.
                String[] parts = XmlUtil.readTextTag(parser).split(":");
                if (parts.length == 2) {
                    try {
                        builder.dar(Float.parseFloat(parts[0]) / Float.parseFloat(parts[1]));
                    } catch (NumberFormatException e) { builder.dar(Float.NaN); }
                } else {
                    builder.dar(Float.NaN);
                }
            } else if (name.equals("freebehavior")) {
                // Unmapped text passes null to the builder and replaces the default set above.
                builder.freeAccess(videoAccessMap.get(XmlUtil.readTextTag(parser)));
            } else if (name.equals("subscriberbehavior")) {
                builder.subscriberAccess(videoAccessMap.get(XmlUtil.readTextTag(parser)));
            } else if (name.equals("live")) {
                // Only the exact text 0 yields false.
                builder.live(!"0".equals(XmlUtil.readTextTag(parser)));
            } else if (name.equals("midrollcuepoints")) {
                builder.midrollCuePoints(XmlUtil.readTextTag(parser));
            } else if (name.equals("trailer")) {
                // The trailer is parsed as a complete nested video with its own defaults, and
                // parsing resumes with the parent's remaining children.
                builder.trailer(readVideo(parser));
            } else {
                XmlUtil.skip(parser);
            }
        }

        return builder.create();
    }
}
