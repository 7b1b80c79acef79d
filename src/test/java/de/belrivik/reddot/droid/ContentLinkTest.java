/*
 * Each test opens the app on a shared link through AppHost, which resets the process, launches the
 * launcher activity with a VIEW intent and follows it to the link's screen. The test then taps
 * overlay or text-block buttons and checks the intent the app starts. next() takes intents one at
 * a time from the shadow application's queue of started activities, so calls must match the order
 * in which the app started them. Outside screens such as the browser, player, calendar, dialer and
 * maps are only inspected, never started.
 */
package de.belrivik.reddot.droid;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

import de.belrivik.reddot.droid.link.LinkType;

/** Sharing entries and pins, opening shared links, and the links content offers. */
@RunWith(RobolectricTestRunner.class)
public class ContentLinkTest {

    /** A product shares its text and link; its web link opens in the browser once confirmed. */
    @Test
    public void aProductSharesItsLinkAndOpensItsWebsiteOnceConfirmed() {
        // Returns the product screen once no progress bar shows, or after at most 5 seconds of
        // real time.
        Activity product = AppHost.startOnLink("http://share.awards.example/product/42035/");
        assertShares(product, "Kettle Brio", "Have a look at this product: http://share.awards.example/product/42035/");

        // The first of tapOverlay's two taps only slides the overlay open, so the dialog comes
        // from the second tap.
        AppHost.tapOverlay(product, "Website");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(product.getString(R.string.dialog_open_browser_text), shadowOf(dialog).getMessage().toString());
        // Cancelling starts nothing, so next() finds an empty queue; assertShares has already
        // taken the chooser intent.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.run(100);
        assertNull(next());
        // The overlay is still open from tapOverlay, so a single tap reaches the button.
        AppHost.tap(product, "Website");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        // The browser intent stays in the queue only; the product screen remains the shown
        // activity.
        Intent browser = next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://brio.example.com/", browser.getDataString());
    }

    /** A project shares its link, plays its clip in the YouTube player and embeds its stream. */
    @Test
    public void aProjectPlaysItsClipAndShowsItsEmbeddedPage() {
        Activity project = AppHost.startOnLink("http://share.awards.example/project/52001/");
        assertShares(project, "Harbour Festival Identity", "Have a look at this project: http://share.awards.example/project/52001/");

        AppHost.tapOverlay(project, "Film");
        // The player is never started here, so the project screen stays in front and its "Live
        // stream" text can still be tapped.
        Intent player = next();
        assertEquals("com.google.android.youtube.api.StandalonePlayerActivity.START", player.getAction());
        assertEquals("b2C3d4E5f6G", player.getStringExtra("video_id"));

        AppHost.tap(project, "Live stream");
        // The web screen belongs to the app, so follow() starts it from the queued intent, unlike
        // the player.
        Activity web = AppHost.follow();
        AppHost.settle(web, 5000);
        assertEquals(asList("Web", "https://stream.example.org/embed/harbour"), AppHost.texts(web));
        // The WebView is the container's first child; the shadow records the URL given to loadUrl.
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.webview_container_content_default)).getChildAt(0);
        assertEquals("https://stream.example.org/embed/harbour", shadowOf(page).getLastLoadedUrl());
    }

    /** An event's page shares itself, adds the event to the calendar and shows its place on a map. */
    @Test
    public void anEventSharesItselfAndGoesToTheCalendarAndTheMap() {
        Activity pin = AppHost.startOnLink("http://share.awards.example/pinDetails/10202/");
        assertShares(pin, "Award Ceremony Berlin", "Have a look at this place: http://share.awards.example/pinDetails/10202/");

        // Buttons are found by the label of their text block, which here is the event's time
        // range.
        button(pin, "2030-09-14 19:00:00 - 2030-09-14 23:00:00").performClick();
        Intent calendar = next();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals("Award Ceremony Berlin", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // The expected value is the local date-time read at UTC: 2030-09-14T19:00 becomes the
        // epoch milliseconds of that instant in UTC, so the assertion holds whatever time zone the
        // test runs in.
        assertEquals(utc("2030-09-14T19:00:00"), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(utc("2030-09-14T23:00:00"), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("Germany, Berlin", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertEquals("The winners of the year on stage.", calendar.getStringExtra(CalendarContract.Events.DESCRIPTION));

        button(pin, "Award Ceremony Berlin").performClick();
        // The query carries the pin's coordinates and its name, with spaces encoded as '+'.
        assertEquals("geo:0,0?q=52.5163,13.3777(Award+Ceremony+Berlin)", next().getDataString());
    }

    /**
     * A manufacturer reached from a product, which it cannot share or bookmark, dials its number
     * and shows its showroom on a map.
     */
    @Test
    public void aManufacturerDialsAndShowsItsShowroom() {
        Activity product = AppHost.startOnLink("http://share.awards.example/product/42036/");
        AppHost.tapOverlay(product, "Fjell Möbel GmbH");
        // The manufacturer screen is an activity of the app, so it is followed and settled before
        // its bars are checked.
        Activity manufacturer = AppHost.follow();
        AppHost.settle(manufacturer, 5000);
        assertFalse(manufacturer.findViewById(R.id.redbar_share).isShown());
        assertFalse(manufacturer.findViewById(R.id.redbar_bookmark).isShown());

        button(manufacturer, "Fjell Möbel GmbH").performClick();
        Intent dial = next();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:+47 22 555 0199", dial.getDataString());
        button(manufacturer, "Showroom").performClick();
        assertEquals("geo:0,0?q=52.5002,13.412(Showroom+Lindgren)", next().getDataString());
    }

    /** A shared link starts the app on its entry, over the start screen. */
    @Test
    public void aSharedLinkStartsTheAppOnItsEntry() {
        Activity main = AppHost.startToMain("http://share.awards.example/concept/62002/");
        Activity concept = AppHost.follow();
        // The link type is read from the starting intent, which exists before the screen loads, so
        // it is checked before settle.
        assertEquals(LinkType.CONCEPT_DC, concept.getIntent().getSerializableExtra(DetailActivity.KEY_LINK_TYPE));
        AppHost.settle(concept, 5000);
        assertEquals(asList("Folding Scooter Origami", "Mobility"), AppHost.texts(concept).subList(0, 2));
        // back() finishes the concept screen and resumes the main screen, which was stopped
        // beneath it.
        AppHost.back(concept, main);
        assertEquals("Home", AppHost.texts(main).get(0));
    }

    /** A shared link to an entry the server does not know shows that loading failed. */
    @Test
    public void aSharedLinkToAnUnknownEntryOffersToRetry() {
        Activity product = AppHost.startOnLink("http://share.awards.example/product/99999/");
        // The unknown entry leaves only the error text and the retry button; no entry content is
        // shown.
        assertEquals(asList(product.getString(R.string.preload_error), "Retry"), AppHost.texts(product));
    }

    /** The share button offers the chooser for a plain text with the entry's title as subject. */
    private static void assertShares(Activity detail, String subject, String text) {
        detail.findViewById(R.id.redbar_share).performClick();
        // The share tap queues a chooser intent, so this assertion must come before any later tap
        // that starts an activity.
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(detail.getString(R.string.share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The actual SEND intent sits inside the chooser as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(subject, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The button of the text block with the label. */
    private static View button(Activity detail, String label) {
        // Only touchable views are scanned; each button's parent is taken as the row that holds
        // its label.
        for (View view : detail.getWindow().getDecorView().getTouchables()) {
            View row = (View) view.getParent();
            if (view.getId() == R.id.frag_content_textblock_btn
                    && label.equals(((android.widget.TextView) row.findViewById(R.id.frag_content_textblock_label)).getText().toString())) {
                return view;
            }
        }
        // Reached when no touchable button on the screen sits beside a label with that exact text.
        throw new AssertionError("no button for " + label);
    }

    /**
     * Removes and returns the oldest activity intent the app started, or null when the queue is
     * empty.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static long utc(String time) {
        return LocalDateTime.parse(time).toInstant(ZoneOffset.UTC).toEpochMilli();
    }
}
