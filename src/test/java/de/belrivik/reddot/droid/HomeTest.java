/*
 * Robolectric tests of the main screen: the slideshow and its red bar titles, panning the slide by
 * accelerometer readings, the overlay menu, the world wheel and its teaser, the titles of honour
 * and the imprint's confirmation before the browser opens. The Before method pauses the
 * Choreographer, so frames advance only through frame(), which draws the decor view and moves both
 * the looper clock and the wall clock. Overlay buttons are found by text among the overlay's
 * touchables. info, teaser and confirm take the activity each action starts from the shadow
 * application's queue of started activities. Sensor tests add a shadow accelerometer before the
 * main activity starts.
 */
package de.belrivik.reddot.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import de.belrivik.reddot.droid.data.vo.world.WorldItemVO;
import de.belrivik.reddot.droid.link.LinkType;
import de.belrivik.reddot.droid.overlay.OverlayItemView;

/** Home slideshow with its overlay and INFO button, the world view, titles of honour and the imprint. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void framesFollowTheClock() {
        // The slideshow pans its image on every frame while a sensor reports, so frames come
        // only as the clock moves, as on a display.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void homeShowsTheSlidesWithTheirTitlesAndTheOverlayOpensItsSections() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before startToMain, so the sensor manager already lists it
        // when the main activity starts.
        shadowOf(sensors).addSensor(accelerometer);
        Activity main = AppHost.startToMain();
        ViewPager pager = main.findViewById(R.id.frag_slideshow_pager);
        // The pager has three slides. The loop checks the first two; the third, a design concept,
        // is used by infoOpensTheDetailsOfTheSlideShown.
        assertEquals(3, pager.getAdapter().getCount());
        // Each row holds the headline, the subline and the expected colour of the image's top-left
        // pixel.
        String[][] slides = {{"Kettle Brio", "Best of the Best in kitchens", "#1b4f72"}, {"Harbour Festival Identity", "Grand Prix", "#d35400"}};
        for (int slide = 0; slide < 2; slide++) {
            pager.setCurrentItem(slide);
            // Forty frames pass before each sensor reading, 16 ms apiece, so about 640 ms on both
            // clocks.
            for (int step = 0; step < 40; step++) {
                frame(main);
            }
            // The reading is x=0.5, y=0.5, z=9.8: gravity almost straight down the z axis, so the
            // device is nearly flat with a slight tilt.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0.5f, 0.5f, 9.8f}).build());
            assertEquals(slides[slide][0], text(main, R.id.redbar_headline));
            assertEquals(slides[slide][1], text(main, R.id.redbar_subline));
            // Only the slide shown keeps its image.
            ImageView[] image = new ImageView[1];
            // The one-element array lets the lambda keep the image it found. shownImage also fails
            // if more than one page has a drawable.
            AppHost.waitFor(() -> (image[0] = shownImage(pager)) != null);
            assertEquals(Color.parseColor(slides[slide][2]), ((BitmapDrawable) image[0].getDrawable()).getBitmap().getPixel(0, 0));
        }

        ViewGroup overlay = main.findViewById(R.id.main_container_overlay);
        StringBuilder labels = new StringBuilder();
        // getTouchables gives the buttons in overlay order. Each label is followed by '|', the
        // last one too, as the expected string shows.
        for (View button : overlay.getTouchables()) {
            labels.append(((OverlayItemView) button).getText()).append('|');
        }
        assertEquals("Product Design|Communication Design|Design Concepts|Map|World|", labels.toString());
        // A touch beside the buttons closes the overlay, and a tap on a closed button only opens it.
        MotionEvent beside = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 300, 0);
        ((ViewGroup) overlay.getChildAt(0)).dispatchTouchEvent(beside);
        AppHost.run(1000);
        overlayButton(main, "World").performClick();
        AppHost.run(1000);
        // The headline still shows the second slide, which proves the first tap on World only
        // opened the overlay.
        assertEquals("Harbour Festival Identity", text(main, R.id.redbar_headline));
        overlayButton(main, "World").performClick();
        AppHost.settle(main, 2000);
        assertEquals("World", text(main, R.id.redbar_headline));

        // After going back, a single tap on Product Design opens its section.
        main.onBackPressed();
        AppHost.run(1000);
        overlayButton(main, "Product Design").performClick();
        AppHost.settle(main, 2000);
        assertEquals("Product Design", text(main, R.id.redbar_headline));
    }

    @Test
    public void infoOpensTheDetailsOfTheSlideShown() {
        Activity main = AppHost.startToMain();
        Intent detail = info(main);
        // The first slide links to product 42035 by link type PRODUCT_PD.
        assertEquals(LinkType.PRODUCT_PD, detail.getSerializableExtra("key_link_type"));
        // The id extra has to be an Integer, because the literal is boxed for the comparison.
        assertEquals(42035, detail.getSerializableExtra("key_link_id"));

        ((ViewPager) main.findViewById(R.id.frag_slideshow_pager)).setCurrentItem(2);
        AppHost.run(500);
        detail = info(main);
        assertEquals(LinkType.CONCEPT_DC, detail.getSerializableExtra("key_link_type"));
        assertEquals(62002, detail.getSerializableExtra("key_link_id"));
        Activity page = AppHost.start(detail);
        AppHost.settle(page, 3000);
        assertTrue(AppHost.texts(page).contains("Folding Scooter Origami"));
    }

    @Test
    public void theWorldTeaserOpensTheItemTurnedToTheFront() {
        Activity main = AppHost.startToMain();
        AppHost.tapMenu(main, "World");
        AppHost.settle(main, 3000);
        View world = main.findViewById(R.id.frag_world_view);
        // One frame is drawn before the teaser is read.
        frame(main);
        assertEquals("Design on four floors", text(main, R.id.frag_world_teaser_subline));
        // The teaser's intent carries the whole WorldItemVO as its detail data.
        assertEquals("The museum", ((WorldItemVO) teaser(main).getSerializableExtra("key_detail_data")).label);

        // Turn the wheel by a third, the angle between two of its three items, and hold it there
        // before letting go, so it does not spin on.
        touch(world, MotionEvent.ACTION_DOWN, 0);
        // Move angles are min(step, 10)·π/15. At step 10 that reaches 10π/15 = 2π/3, and steps
        // 11–40 repeat the same angle, so the finger stays still for thirty frames.
        for (int step = 1; step <= 40; step++) {
            frame(main);
            touch(world, MotionEvent.ACTION_MOVE, Math.min(step, 10) * Math.PI / 15);
        }
        // The finger lifts at the last move's angle, so it leaves without speed.
        touch(world, MotionEvent.ACTION_UP, Math.PI * 2 / 3);
        // Sixty frames, roughly 960 ms, let the wheel settle on the item now at the front.
        for (int step = 0; step < 60; step++) {
            frame(main);
        }
        assertEquals("Three competitions", text(main, R.id.frag_world_teaser_subline));
        Intent detail = teaser(main);
        assertEquals("The competitions", ((WorldItemVO) detail.getSerializableExtra("key_detail_data")).label);
        Activity page = AppHost.start(detail);
        AppHost.settle(page, 2000);
        assertTrue(AppHost.texts(page).contains("Entries"));
    }

    @Test
    public void titlesOfHonourShowTheirContent() {
        Activity main = AppHost.startToMain();
        AppHost.tapMenu(main, "Titles of Honour");
        AppHost.settle(main, 3000);
        assertEquals("Titles of honour", text(main, R.id.redbar_headline));
        assertEquals("2015", text(main, R.id.redbar_subline));
        assertTrue(AppHost.texts(main).containsAll(java.util.Arrays.asList("The best of the year",
                "Design Team of the Year", "Agency of the Year", "Junior Prize")));
    }

    @Test
    public void imprintLinksOpenTheBrowserOnlyAfterConfirming() {
        Activity main = AppHost.startToMain();
        AppHost.tapMenu(main, "Imprint");
        AppHost.settle(main, 2000);
        WebView page = (WebView) ((ViewGroup) main.findViewById(R.id.main_container_content_default)).getChildAt(0);
        // The imprint is the English page from the app's assets, loaded into the first child of
        // the content container.
        assertEquals("file:///android_asset/html/imprint/index_en.html", shadowOf(page).getLastLoadedUrl());

        // The overlay starts closed: the first tap only opens it.
        overlayButton(main, "App developer").performClick();
        AppHost.run(1000);
        assertNull(ShadowDialog.getLatestDialog());
        overlayButton(main, "App developer").performClick();
        // Cancelling starts nothing, so confirm gives null.
        assertNull(confirm(main, DialogInterface.BUTTON_NEGATIVE));
        overlayButton(main, "App developer").performClick();
        // Confirming starts an intent whose data is the developer URL.
        assertEquals("http://www.developer.example/", confirm(main, DialogInterface.BUTTON_POSITIVE).getDataString());
        // Once the overlay is open, a single tap on another button shows the dialog.
        overlayButton(main, "Award website").performClick();
        Intent browser = confirm(main, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.award.example/", browser.getDataString());
    }

    /** Answers the confirm dialog and gives the activity that was started then, if any. */
    private static Intent confirm(Activity main, int button) {
        AppHost.run(100);
        // getLatestDialog gives the most recent dialog, so every call here checks the one the last
        // tap opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("This link will open in your browser.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        AppHost.run(100);
        // getNextStartedActivity takes the intent off the queue, so each call sees only what this
        // answer started, or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent info(Activity main) {
        // A tap on INFO starts the detail page. The intent is taken off the queue here, and the
        // caller starts it if it needs the page.
        main.findViewById(R.id.redbar_info).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // With default 0, a missing type extra fails the check instead of matching by chance.
        assertEquals(7, detail.getIntExtra("key_detail_type", 0));
        assertTrue(detail.getBooleanExtra("key_detail_autoscroll", false));
        return detail;
    }

    /** Taps the teaser and gives the detail page it opens. */
    private static Intent teaser(Activity main) {
        main.findViewById(R.id.frag_world_teaser_layout).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Teasers open detail type 1, whereas the slides' INFO button opens type 7.
        assertEquals(1, detail.getIntExtra("key_detail_type", 0));
        return detail;
    }

    /**
     * Scans only the pages the pager keeps as children, not every item in the adapter. It returns
     * null while no page has a drawable, so waitFor keeps trying, and it fails if two pages have
     * one.
     */
    private static ImageView shownImage(ViewPager pager) {
        ImageView shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView image = pager.getChildAt(i).findViewById(R.id.frag_slideshowpage_imageView);
            if (image.getDrawable() != null) {
                assertNull(shown);
                shown = image;
            }
        }
        return shown;
    }

    /**
     * Gives the first overlay button whose text equals the label. If none matches, it throws
     * IllegalArgumentException naming the label.
     */
    private static View overlayButton(Activity main, String label) {
        for (View button : main.findViewById(R.id.main_container_overlay).getTouchables()) {
            if (label.equals(((OverlayItemView) button).getText())) {
                return button;
            }
        }
        throw new IllegalArgumentException("no overlay button " + label);
    }

    /**
     * Draws the screen once, as the display does for each frame, and lets a frame's time pass on
     * the looper's clock and on the wall clock, which the world view times its frames by.
     */
    private static void frame(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // The bitmap is the size of the decor view. Bitmap.createBitmap throws
        // IllegalArgumentException if the width or height is 0, so the window must already be laid
        // out.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        AppHost.run(16);
        try {
            // The sleep moves the wall clock by the same 16 ms. Because the helper cannot throw a
            // checked exception, an interrupt is wrapped in IllegalStateException.
            Thread.sleep(16);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Touches the view at the given angle around its centre. */
    private static void touch(View view, int action, double angle) {
        // The point lies 100 px from the view's centre. Angle 0 gives (w/2+100, h/2) and π/2 gives
        // (w/2, h/2+100), which is below the centre because screen y grows downward. w/2 and h/2
        // are integer divisions.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                (float) (view.getWidth() / 2 + 100 * Math.cos(angle)), (float) (view.getHeight() / 2 + 100 * Math.sin(angle)), 0);
        view.dispatchTouchEvent(event);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Back from a slide's details, the slide pans with the tilted device again. */
    @Test
    public void theSlidePansAgainAfterAReturnFromItsDetails() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Activity main = AppHost.startToMain();
        ViewPager pager = main.findViewById(R.id.frag_slideshow_pager);
        ImageView[] shown = new ImageView[1];
        AppHost.waitFor(() -> (shown[0] = shownImage(pager)) != null);
        // The reference is kept so the same ImageView is checked after coming back from the
        // details.
        ImageView image = shown[0];
        // Sensor readings and frames take turns, so the pan is both updated and drawn before the
        // details open.
        for (int step = 0; step < 20; step++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0.5f, 0.5f, 9.8f}).build());
            frame(main);
        }
        Activity detail = AppHost.start(info(main));
        AppHost.settle(detail, 3000);
        AppHost.back(detail, main);

        // Clearing the flag here means only redraws after the return count.
        shadowOf(image).clearWasInvalidated();
        for (int step = 0; step < 20; step++) {
            // A different tilt, -4, 3, 8, so panning after the return has to move the image to a
            // new place.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {-4f, 3f, 8f}).build());
            frame(main);
        }
        assertTrue(shadowOf(image).wasInvalidated());
    }

    /** The globe is drawn at the world view's centre, scaled to the configured diameter. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGlobeSitsAtTheCentreOfTheWorldView() {
        Activity main = AppHost.startToMain();
        AppHost.tapMenu(main, "World");
        AppHost.settle(main, 5000);
        View world = main.findViewById(R.id.frag_world_view);
        Bitmap drawn = Bitmap.createBitmap(world.getWidth(), world.getHeight(), Bitmap.Config.ARGB_8888);
        world.draw(new Canvas(drawn));
        // The point lies at the horizontal centre and 40% of the height; for a 1000 px tall view
        // that is y = 400.
        assertEquals(Color.parseColor("#1e88e5"), drawn.getPixel(world.getWidth() / 2, (int) (world.getHeight() * 0.4f)));
    }
}
