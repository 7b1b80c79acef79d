package de.belrivik.reddot.droid.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

/**
 * Resolves a place name, or the device's last known position, to an Address with Android's
 * Geocoder. Both lookups run in the background and answer on the UI thread, with null when
 * nothing was found.
 */
@EBean
public class LocationSolver {

    private Context mContext;

    public LocationSolver(Context context) {
        mContext = context;
    }

    /**
     * Answers with the first address the Geocoder finds for the search term.
     */
    @Background
    public void SolveLocation(String searchTerm, OnLocationResolvedListener listener) {
        Address address = null;
        try {
            List<Address> addresses = new Geocoder(mContext).getFromLocationName(searchTerm, 1);
            if (addresses != null && !addresses.isEmpty()) {
                address = addresses.get(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        LocationResolved(listener, address);
    }

    /**
     * Takes the newest last known position of the enabled providers, which needs the location
     * permission, and answers with its address. When the Geocoder knows no address there, the
     * answer is an Address holding only the position, with the coordinates as its address line.
     */
    @Background
    public void getCurrentLocation(OnLocationResolvedListener listener) {
        Address address = null;
        if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            Location location = null;
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
            if (location != null) {
                try {
                    List<Address> addresses = new Geocoder(mContext).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        address = addresses.get(0);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (address == null) {
                    address = new Address(Locale.getDefault());
                    address.setLatitude(location.getLatitude());
                    address.setLongitude(location.getLongitude());
                    address.setAddressLine(0, location.getLatitude() + ", " + location.getLongitude());
                }
            }
        }
        LocationResolved(listener, address);
    }

    @UiThread
    protected void LocationResolved(OnLocationResolvedListener listener, Address address) {
        listener.OnLocationResolved(address);
    }

    /**
     * Receives the resolved address, or null when none was found.
     */
    public interface OnLocationResolvedListener {
        void OnLocationResolved(Address address);
    }
}
