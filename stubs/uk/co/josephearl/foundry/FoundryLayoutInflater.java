/*
 * Stand-in for Foundry's FoundryLayoutInflater, written for this project because no registry
 * serves the library. It inflates layouts as the platform's phone inflater does, finding plain
 * tags such as <LinearLayout> in android.widget, android.webkit and android.app, and a clone keeps
 * the factories. Typefaces from the layout's attributes are not applied.
 */
package uk.co.josephearl.foundry;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

public class FoundryLayoutInflater extends LayoutInflater {

    private static final String[] CLASS_PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

    /**
     * The context may be an activity that is still being attached and hands out this inflater as
     * its layout inflater service, so nothing here asks the context for that service.
     */
    public FoundryLayoutInflater(Context context) {
        super(context);
    }

    protected FoundryLayoutInflater(LayoutInflater original, Context newContext) {
        super(original, newContext);
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        return new FoundryLayoutInflater(this, newContext);
    }

    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        for (String prefix : CLASS_PREFIXES) {
            try {
                View view = createView(name, prefix, attrs);
                if (view != null) {
                    return view;
                }
            } catch (ClassNotFoundException e) {
                // Tries the next package.
            }
        }
        return super.onCreateView(name, attrs);
    }
}
