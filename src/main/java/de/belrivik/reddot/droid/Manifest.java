/*
 * Permission name constants for cloud-to-device messaging and maps receiving.
 */
package de.belrivik.reddot.droid;

/** Permissions information. */
public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "de.belrivik.reddot.droid.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "de.belrivik.reddot.droid.permission.MAPS_RECEIVE";
    }

}
