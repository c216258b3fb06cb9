/*
 * Turns a category XML response into a list of Category objects using a pull parser. parse sets up
 * the parser and closes the stream; readResponse walks the children of the response element;
 * readCategory reads each category's child elements into a builder. Unknown elements are skipped
 * whole. Search categories are dropped on TV devices, and so is any category whose title is in the
 * hidden-titles resource array.
 */
package com.welvinia.channelapp;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CategoryXmlParser {
    /**
     * With a null namespace, require does not check the element's namespace.
     */
    private static final String ns = null;
    /**
     * Filled from resources on first use and then reused by every parser instance.
     */
    private static Set<String> hiddenCategoryTitleSet;

    public List<Category> parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding itself.
            parser.setInput(in, null);
            parser.nextTag();
            return readResponse(parser);
        } finally {
            in.close();
        }
    }

    private static Set<String> getHiddenCategoryTitleSet() {
        if (hiddenCategoryTitleSet == null) {
            String[] titles = ChannelApplication.getContext().getResources().getStringArray(R.array.category_hidden_titles);
            hiddenCategoryTitleSet = new HashSet<String>(Arrays.asList(titles));
        }
        return hiddenCategoryTitleSet;
    }

    private List<Category> readResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Category> entries = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, ns, "response");
        // Nested elements are consumed by readCategory or skip, so the next END_TAG the loop meets
        // closes the response element. Text and other events are ignored.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("category")) {
                Category category = readCategory(parser);
                // Filtered entries are already fully read, so continue leaves the parser after the
                // category element.
                if ((category.getType() == Category.Type.SEARCH && Util.isTV(ChannelApplication.getContext()))
                        || getHiddenCategoryTitleSet().contains(category.getTitle())) {
                    continue;
                }

                entries.add(category);
            } else {
                XmlUtil.skip(parser);
            }
        }
        return entries;
    }

    private Category readCategory(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "category");
        // If the id attribute is missing, the id becomes null instead of "".
        Category.Builder builder = new Category.Builder().id(parser.getAttributeValue(null, "id"));
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("title")) {
                builder.title(XmlUtil.readTextTag(parser));
            }

            // OPTIONALS
            else if (name.equals("subtitle")) {
                builder.subtitle(XmlUtil.readTextTag(parser));
            }

            else if (name.equals("description")) {
                builder.description(XmlUtil.readTextTag(parser));
            }

            else if (name.equals("image")) {
                builder.image(XmlUtil.readTextTag(parser));
            }

            else if (name.equals("hlsurl")) {
                builder.hlsUrl(XmlUtil.readTextTag(parser));
            }

            else if (name.equals("hlspreroll")) {
                builder.hlsPreRoll(XmlUtil.readTextTag(parser));
            }

            else if (name.equals("weburl")) {
                builder.webUrl(XmlUtil.readTextTag(parser));
            }

            else if (name.equals("search")) {
                String searchValue = XmlUtil.readTextTag(parser);

                // Any value other than "0", including "", sets SEARCH. If both search and about
                // are set, the later element wins because each overwrites the type.
                if (!"0".equals(searchValue)) {
                    builder.type(Category.Type.SEARCH);
                }
            }

            else if (name.equals("subcategories")) {
                String subcategoriesValue = XmlUtil.readTextTag(parser);
                // Only an exact "0" makes the flag false.
                builder.subcategories(!"0".equals(subcategoriesValue));
            }

            else if (name.equals("about")) {
                String aboutValue = XmlUtil.readTextTag(parser);
                if (!"0".equals(aboutValue)) {
                    builder.type(Category.Type.ABOUT);
                }
            }

            else if (name.equals("liveplayout")) {
                try {
                    // The text is read before parsing, so the parser has already moved past the
                    // element even when parsing fails.
                    long scheduleId = Long.parseLong(XmlUtil.readTextTag(parser));
                    builder.scheduleId(scheduleId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    // An unparsable value becomes 0, which means no schedule.
                    builder.scheduleId(0L);
                }
            } else {
                XmlUtil.skip(parser);
            }
        }
        return builder.create();
    }
}
