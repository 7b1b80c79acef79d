/*
 * Robolectric test that checks what happens to a page's fragment when another page replaces it.
 * The fragment object itself stays reachable and is the same instance again after going back. Its
 * view-bound private fields are null while it is away, and its data fields keep their objects.
 * Private fields are read by reflection through field, and the current page through content.
 */
package de.belrivik.reddot.droid;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;

import de.belrivik.reddot.droid.competition.CompetitionFragment;
import de.belrivik.reddot.droid.maps.RedMapsFragment;

/**
 * A page left for another one keeps its fragment on the back stack but loses its view: the fields
 * marked ClearOnDestroyView go with it, the others stay.
 */
@RunWith(RobolectricTestRunner.class)
public class RedBaseFragmentTest {

    @Test
    public void leavingAPageClearsItsMarkedFieldsAndKeepsTheOthers() {
        Activity main = AppHost.startToMain();
        AppHost.tapMenu(main, "Product Design");
        AppHost.settle(main, 5000);
        // The competition fragment is kept in a local variable so its fields can still be
        // inspected after Map has replaced it in the content container.
        Fragment competition = content(main);
        assertTrue(competition instanceof CompetitionFragment);
        assertNotNull(field(competition, "mPager"));
        Object categories = field(competition, "mCategoriesVO");
        assertNotNull(categories);

        AppHost.tapMenu(main, "Map");
        AppHost.settle(main, 5000);
        Fragment map = content(main);
        assertTrue(map instanceof RedMapsFragment);
        // While Map is shown, the view fields of the old fragment are null, but its categories
        // object is the identical instance it held before.
        assertNull(field(competition, "mPager"));
        assertNull(field(competition, "mViewRoot"));
        assertNull(field(competition, "mPagerAdapter"));
        assertSame(categories, field(competition, "mCategoriesVO"));

        // A soft-cleared field keeps its collection (emptied by its clear()) instead of null.
        ArrayList<?> ids = (ArrayList<?>) field(map, "mCurrentIds");
        AppHost.tapMenu(main, "World");
        AppHost.settle(main, 5000);
        assertSame(ids, field(map, "mCurrentIds"));

        // Back on the first page its view and the cleared fields are built again.
        main.onBackPressed();
        AppHost.settle(main, 5000);
        main.onBackPressed();
        AppHost.settle(main, 5000);
        assertSame(competition, content(main));
        assertNotNull(field(competition, "mPager"));
        assertTrue(AppHost.texts(main).contains("Living and bedrooms"));
    }

    private static Fragment content(Activity main) {
        // Returns whatever fragment currently occupies the main content container of the support
        // fragment manager.
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_container_content_default);
    }

    private static Object field(Object object, String name) {
        // Walks from the object's own class up through its superclasses, because getDeclaredField
        // only sees fields declared on that exact class. The first match is read, and if no class
        // declares the name an IllegalArgumentException is thrown.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }
}
