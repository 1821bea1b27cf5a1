/*
 * Gets a country code for the phone's position in two stages. startLocation picks a location: the
 * first cached fix among the enabled providers, or else one update asked of the first enabled
 * provider. resolveCountry then turns that location into a code on a worker thread. With no
 * enabled provider the error is reported at once, on the calling thread, before any lookup; every
 * other answer is posted to the main looper.
 */
package com.pelrelio.myutil.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Finds the country the phone is in: the platform's last known location, or one fresh fix when
 * there is none, turned into a country code by the Geocoder. The answer comes on the main
 * thread. Without the location permission the platform throws SecurityException to the caller.
 */
public class LocationHelper {
    /** No location provider is enabled. */
    public static final int ERR_NO_PROVIDER = 1;
    /** The Geocoder gave no country for the location. */
    public static final int ERR_NO_COUNTRY = 2;

    /**
     * onGetCountry receives a non-empty code as the Geocoder gives it; onErr receives
     * ERR_NO_PROVIDER or ERR_NO_COUNTRY.
     */
    public interface LocationCallback {
        void onGetCountry(String countryCode);

        void onErr(int code);
    }

    public static void startLocation(Context context, final LocationCallback callback) {
        // The application context is what the Geocoder and listener keep, so a lookup that
        // outlives the caller holds no activity.
        final Context appContext = context.getApplicationContext();
        LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers; an empty list means no fix can be had
        // at all.
        List<String> providers = manager.getProviders(true);
        if (providers.isEmpty()) {
            callback.onErr(ERR_NO_PROVIDER);
            return;
        }
        // Providers are tried in the platform's order, and the first cached fix found wins even if
        // another provider's is newer.
        for (String provider : providers) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                resolveCountry(appContext, location, callback);
                return;
            }
        }
        // With no cached fix, one update is asked of the first enabled provider only. It is
        // delivered on the main looper, so the listener runs there whatever thread called.
        manager.requestSingleUpdate(providers.get(0), new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                resolveCountry(appContext, location, callback);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
                // If that provider is turned off before a fix comes, the caller hears
                // ERR_NO_PROVIDER.
                callback.onErr(ERR_NO_PROVIDER);
            }
        }, Looper.getMainLooper());
    }

    /**
     * The Geocoder may go to the network, so it runs on its own thread.
     */
    private static void resolveCountry(final Context context, final Location location, final LocationCallback callback) {
        // The handler is bound to the main looper, so the worker thread can hand the result back
        // there.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String country = null;
                try {
                    // Only one address is asked for, and its country code is the answer.
                    List<Address> addresses = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        country = addresses.get(0).getCountryCode();
                    }
                } catch (IOException | IllegalArgumentException e) {
                    // A network or service failure, or coordinates out of range, leaves null,
                    // which becomes ERR_NO_COUNTRY below.
                    country = null;
                }
                final String countryCode = country;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Null and empty both count as no country, so onGetCountry only ever sees
                        // a non-empty code.
                        if (countryCode == null || countryCode.isEmpty()) {
                            callback.onErr(ERR_NO_COUNTRY);
                        } else {
                            callback.onGetCountry(countryCode);
                        }
                    }
                });
            }
        }).start();
    }
}
