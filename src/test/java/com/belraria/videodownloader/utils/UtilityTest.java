/*
 * Checks Utility's link helpers against fixed URLs: which hosts count as supported, reel and
 * stories detection, null input, removal of a username segment, and building an Instagram embed
 * URL.
 */
package com.belraria.videodownloader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    private static final String POST = "https://www.instagram.com/p/ABC/";

    @Test
    public void linkKinds() {
        assertTrue(Utility.isSupportUrl(POST));
        assertTrue(Utility.isSupportUrl("https://fb.watch/x1/"));
        assertTrue(Utility.isSupportUrl("https://www.facebook.com/u/videos/1/"));
        assertFalse(Utility.isSupportUrl("https://example.com/p/ABC/"));
        assertFalse(Utility.isSupportUrl(null));
        assertTrue(Utility.isReelUrl("https://www.instagram.com/reel/ABC/"));
        assertFalse(Utility.isReelUrl(POST));
        assertTrue(Utility.isStoriesUrl("https://www.instagram.com/stories/someone/123/"));
        assertFalse(Utility.isStoriesUrl(null));
        // The username segment before /p/ is dropped and the query string is kept; a profile link
        // with no post path comes back unchanged.
        assertEquals(POST + "?x=1", Utility.trimUserName("https://www.instagram.com/someone/p/ABC/?x=1"));
        assertEquals("https://www.instagram.com/someone/", Utility.trimUserName("https://www.instagram.com/someone/"));
    }

    @Test
    public void embedUrlIsTheEmbedPageOnce() {
        String embed = POST + "embed/?x=1";
        // The three inputs differ in the trailing slash and in already being in embed form, yet
        // all give the same URL, so embedUrl never appends embed/ twice.
        assertEquals(embed, Utility.embedUrl(POST + "?x=1"));
        assertEquals(embed, Utility.embedUrl("https://www.instagram.com/p/ABC?x=1"));
        assertEquals(embed, Utility.embedUrl(embed));
        assertTrue(Utility.isInsEmbedUrl(embed));
    }
}
