package cz.syrerio.app.photoreporter.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Class for obtaining location in app
 * Used as location listener - fetching coordinates from network provider and gps
 * Coordinates are requested every 20 seconds if new user location appears
 * Interface OnMyLocationListener provides callbacks:
 * 1. onLocationStart() - when searching for location starts
 * 2. onLocationFind() - if new location was fetched
 * 3. onLocationSet() - when location with good accuracy was found (in this class declared as 75 meters)
 */

public class MyLocationListener implements LocationListener {

    private Context mContext;
    private LocationManager mLocationManager;
    private OnMyLocationListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private static final float MIN_DISTANCE = 15;
    private static final float MIN_ACCURACY = 75;
    public static final int MAX_TIME_TO_FIND_LOCATION = 10; // 10 seconds
    private static final long MIN_TIME = MAX_TIME_TO_FIND_LOCATION * 1000 * 2; // every 20 seconds


    public MyLocationListener(Context context, LocationManager locationManager) {
        mContext = context;
        mLocationManager = locationManager;
    }

    public void setOnMyLocationListener(OnMyLocationListener listener) {
        mListener = listener;
    }


    /**
     * Method for obtaining location
     * At the start, we try to fetch user last location from providers. If it loads good enough (75 meters)
     * accuracy, we won't need to find location once more
     */
    @SuppressWarnings("MissingPermission")
    public void getLocation() {

        mListener.onLocationStart();

        //At the start, we try to fetch user last location from providers
        Location location;
        try {
            // Only a cached fix younger than MIN_TIME (20000 ms) and within 75 m is returned, so a
            // stale or coarse fix falls through to live updates below.
            location = getLastLocation(MIN_ACCURACY, MIN_TIME);
        } catch (SecurityException security) {
            Timber.d(security);
            location = null;
        }

        if (location != null) {
            mListener.onLocationFind(location);

            // getLastLocation already filtered on MIN_ACCURACY, so this check always passes here,
            // but it keeps the same rule as onLocationChanged.
            if (location.getAccuracy() <= MIN_ACCURACY) {
                // we should get address (street, city) from location
                setLocation(location);
            }
        } else {
            // no location was found in providers (or loaded location has bad accuracy)
            // we should try to find new by registering GPS and network location listener
            // and waiting for update
            // callback onLocationChanged() will be called in this case

            try {
                // Both providers report to this same listener, so onLocationFind may fire from
                // either; updates come at most every 20 s and after 15 m of movement.
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Must be called once a location is set or the owner goes away, otherwise both providers keep
     * delivering updates to this object.
     */
    public void removeUpdates() {
        try {
            mLocationManager.removeUpdates(this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onLocationChanged(Location location) {
        // Every fix is reported, but onLocationSet fires only for fixes with accuracy of 75 m or
        // better.
        mListener.onLocationFind(location);

        if (location.getAccuracy() <= MIN_ACCURACY) {
            setLocation(location);
        }
    }


    /**
     * Geocoding waits on the network, so the address is looked up on a worker thread and
     * onLocationSet is delivered back on the main thread. Geocoding is only tried when a network
     * is active; offline, the address is an empty string.
     */
    private void setLocation(Location location) {
        new Thread(() -> {
            String uzemi;
            if (isOnline()) uzemi = getAddressFromLocation(location);
            else uzemi = "";
            mMainHandler.post(() -> mListener.onLocationSet(location, uzemi));
        }).start();
    }


    private String getAddressFromLocation(Location location) {
        String uzemi = "";
        Geocoder coder = new Geocoder(mContext, Locale.getDefault());
        List<Address> addresses;
        try {
            addresses = coder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // With no match (a null or empty list), or on IOException, the empty string is
            // returned instead of an address.
            if (addresses != null && addresses.size() > 0) {
                // If the area is missing, the text "null" gets appended after the comma.
                uzemi = addresses.get(0).getAddressLine(0) + ", " +
                        addresses.get(0).getSubAdminArea();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return uzemi;
    }


    /**
     * Method for fetching last known location from providers
     * @param minAccuracy - min. required accuracy (in this class 75 meters)
     * @param diffTime - difference between now and last time gathering location (in this class 20 seconds)
     * @return best location (with min. required accuracy)
     */
    @SuppressWarnings("MissingPermission")
    private Location getLastLocation(float minAccuracy, long diffTime) throws SecurityException {

        float bestAccuracy = Float.MAX_VALUE;
        Location bestLocation = null;

        List<String> matchingProviders = mLocationManager.getAllProviders();
        for (String provider : matchingProviders) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null) {
                float accuracy = location.getAccuracy();
                long time = location.getTime();

                // The age check uses wall-clock time, so a fix is skipped if it is 20 seconds old
                // or more, even when it is the most accurate one.
                if (accuracy < bestAccuracy && System.currentTimeMillis() - time < diffTime) {
                    bestLocation = location;
                    bestAccuracy = accuracy;
                }
            }
        }

        // When no provider had a fresh fix, bestAccuracy stays Float.MAX_VALUE and this also
        // yields null.
        if (bestAccuracy > minAccuracy) bestLocation = null;

        return bestLocation;
    }


    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }


    public interface OnMyLocationListener {

        /**
         * Called when searching for location starts
         */
        void onLocationStart();

        /**
         * Called when a new location was fetched
         */
        void onLocationFind(Location location);

        void onLocationSet(Location location, String uzemi);
    }


    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo;
        if (cm != null) netInfo = cm.getActiveNetworkInfo();
        else netInfo = null;
        // A connection that is still being set up counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

}
