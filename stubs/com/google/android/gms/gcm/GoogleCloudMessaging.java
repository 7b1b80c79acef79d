/*
 * Stand-in for Google Play services' GoogleCloudMessaging, written for this project because no
 * registry serves the library.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
