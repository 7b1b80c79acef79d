/*
 * Round-trips share links. LinkBuilder.getLink builds a link from a LinkType and an id, and
 * parseShareLink splits it back into the type and the id as a string. parseShareLink returns null
 * for an empty link or one that has only the type segment and no id.
 */
package de.belrivik.reddot.droid.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkBuilderTest {

    @Test
    public void aBuiltShareLinkParsesBackToItsTypeAndId() {
        String link = LinkBuilder.getLink(LinkType.PRODUCT_PD, 42);
        assertEquals("http://share.awards.example/product/42/", link);

        Pair<LinkType, String> parsed = LinkBuilder.parseShareLink(link);
        assertEquals(LinkType.PRODUCT_PD, parsed.first);
        assertEquals("42", parsed.second);
    }

    @Test
    public void emptyOrSingleSegmentLinksGiveNoPair() {
        assertNull(LinkBuilder.parseShareLink(""));
        assertNull(LinkBuilder.parseShareLink("http://share.awards.example/product/"));
    }
}
