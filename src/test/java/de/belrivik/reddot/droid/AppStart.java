package de.belrivik.reddot.droid;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app from its launcher icon under Robolectric, against the stand-in content
 * server, and follows it from screen to screen, printing each screen's activity and texts. A
 * first start runs through the tutorial with its next button. The labels given in the property
 * "menu" (comma-separated, e.g. -Dmenu=World,Map) are then tapped one after another in the side
 * menu. Not a test: run it with `mvn -q test -Dtest=AppStart [-Dmenu=...]`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        AppHost.freshProcess();
        Activity screen = AppHost.launch(null);
        print(screen);
        do {
            screen = AppHost.follow();
            AppHost.settle(screen, 5000);
            print(screen);
            if (screen instanceof TutorialActivity) {
                View next = screen.findViewById(R.id.frag_tutorials_pager_btn_next);
                while (next.isShown()) {
                    next.performClick();
                    AppHost.settle(screen, 5000);
                    print(screen);
                }
            }
        } while (screen instanceof TutorialActivity);

        for (String label : System.getProperty("menu", "").split(",")) {
            if (!label.trim().isEmpty()) {
                System.out.println("-- tap menu " + label.trim());
                AppHost.tapMenu(screen, label.trim());
                AppHost.settle(screen, 5000);
                print(screen);
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", AppHost.texts(activity)));
    }
}
