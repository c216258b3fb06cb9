package com.welvinia.channelapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {
    private static ByteArrayInputStream xml(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void categoriesGetTheirKindAndHiddenTitlesAreLeftOut() throws Exception {
        // The nested <extra><deep> and the <note> are not categories and must be skipped whole.
        List<Category> categories = new CategoryXmlParser().parse(xml("<response>"
                + "<category id=\"1\"><title>Find</title><search>1</search><extra><deep>x</deep></extra></category>"
                + "<category id=\"2\"><title>Us</title><about>1</about><description>We</description></category>"
                + "<category id=\"3\"><title>Staff Only</title></category>"
                + "<category id=\"4\"><title>More</title><subcategories>1</subcategories><search>0</search></category>"
                + "<category id=\"5\"><title>Live</title><liveplayout>12</liveplayout><hlsurl>h</hlsurl><hlspreroll>p</hlspreroll></category>"
                + "<category id=\"6\"><title>Odd</title><liveplayout>soon</liveplayout><subcategories>0</subcategories></category>"
                + "<note>skipped</note></response>"));
        // Category 3 is dropped, so from here index 2 is "More", 3 is "Live" and 4 is "Odd".
        assertEquals("[Find, Us, More, Live, Odd]", categories.toString());
        assertEquals(Category.Type.SEARCH, categories.get(0).getType());
        assertEquals(Category.Type.ABOUT, categories.get(1).getType());
        assertEquals("We", categories.get(1).getDescription());
        assertTrue(categories.get(2).hasSubcategories());
        // A <search> of 0 does not make a category SEARCH.
        assertEquals(Category.Type.STANDARD, categories.get(2).getType());
        assertEquals(12L, categories.get(3).getScheduleId());
        assertEquals("h", categories.get(3).getHLSUrl());
        assertEquals("p", categories.get(3).getHLSPreRoll());
        // A <liveplayout> that is not a number gives 0 rather than failing the parse.
        assertEquals(0L, categories.get(4).getScheduleId());
        assertFalse(categories.get(4).hasSubcategories());
    }

    @Test
    public void videosGetTheirAccessAspectAndTrailer() throws Exception {
        List<Video> videos = new VideoXmlParser().parse(xml("<response>"
                + "<video id=\"a\"><title>A</title><dar>16:9</dar><live>1</live><freebehavior>hide</freebehavior>"
                + "<subscriberbehavior>allow</subscriberbehavior><unknown><x/></unknown>"
                + "<trailer id=\"t\"><title>T</title><url>u</url></trailer><captions>c</captions></video>"
                + "<video id=\"b\"><title></title><dar>wide</dar><live>0</live><freebehavior>disallow</freebehavior></video>"
                + "<video id=\"c\"><dar>4:x</dar></video>"
                + "</response>"));
        Video a = videos.get(0);
        // "16:9" is read as the ratio 16 / 9, about 1.7778.
        assertEquals(16f / 9f, a.getDar(), 0.0001);
        assertTrue(a.getLive());
        // <freebehavior> applies to non-subscribers and <subscriberbehavior> to subscribers.
        assertEquals(Video.Access.HIDE, a.getAccess(SubscriptionUtil.Status.NOT_SUBSCRIBED));
        assertEquals(Video.Access.ALLOW, a.getAccess(SubscriptionUtil.Status.SUBSCRIBED));
        assertEquals("T", a.getTrailer().getTitle());
        assertEquals("u", a.getTrailer().getUrl());
        // Captions given after the nested <trailer> still belong to the video.
        assertEquals("c", a.getCaptions());

        Video b = videos.get(1);
        // An empty <title> gives "", not null.
        assertEquals("", b.getTitle());
        assertTrue(Float.isNaN(b.getDar()));
        assertFalse(b.getLive());
        assertEquals(Video.Access.DISALLOW, b.getFreeAccess());
        // With no <subscriberbehavior>, subscribers get ALLOW_WITH_ADS.
        assertEquals(Video.Access.ALLOW_WITH_ADS, b.getSubscriberAccess());
        // Both "wide" and "4:x" give NaN.
        assertTrue(Float.isNaN(videos.get(2).getDar()));
    }
}
