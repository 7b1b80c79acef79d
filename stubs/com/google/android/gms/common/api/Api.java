/*
 * Stand-in for Google Play services' Api, written for this project because no registry serves
 * the library: the token of a service that a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api {
}
