/*
 * Holds asset-relative paths of four JSON files as string constants; the class has no behaviour of
 * its own.
 */
package de.belrivik.reddot.droid.asset;

public class AssetPath {

    public static final String JSON_DEVICES = "json/settings_devices.json";
    public static final String JSON_TUTORIAL = "json/tutorial.json";
    public static final String JSON_MENU = "json/menu.json";
    public static final String JSON_DEBUG_DETAIL = "json/debug_detail.json";
}
