/*
 * Tests how XmInitMsgService picks the SDK's country when it starts. Before each test, location
 * permission is granted, a last known GPS location is set, the CountryGeocoder shadow reports "DE"
 * for every place, "CN" is stored as the last country, and onInited events from the SDK's
 * distributor are counted. Each test starts the service through the application, and settle() then
 * runs the started services and the main looper until the work is done. Results are read from the
 * app's preferences and from the SDK that XmSystemProvider returns.
 */
package com.pelrelio.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.sys.XmSystemProvider;
import com.nordaren.core.sysInterface.IXmSystem;
import com.pelrelio.FreshApp;
import com.pelrelio.StartApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The SDK's start: the stored country first, then the country where the phone is. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = XmInitMsgServiceTest.CountryGeocoder.class)
public class XmInitMsgServiceTest {
    @Rule
    public final FreshApp freshApp = new FreshApp();

    /**
     * The same preferences file the app reads and writes, so the service's stores are seen here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("SHAREDPERENCES_NAME", 0);
    /**
     * Counts onInited events for the whole test; the starts-twice test relies on it.
     */
    private int inits;

    /** The phone's geocoder: every place is in this country. */
    @Implements(Geocoder.class)
    public static class CountryGeocoder {
        static String country;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ROOT);
            address.setCountryCode(country);
            return Collections.singletonList(address);
        }
    }

    @Before
    public void phoneInGermanyLastStartedInChina() {
        // Both permissions are granted so the service takes the location path.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));
        CountryGeocoder.country = "DE";
        // commit() writes synchronously, so the service sees "CN" as soon as it starts.
        prefs.edit().putString("keyCountryPolitical", "CN").commit();
        // Registered before any start, so every init the service triggers is counted.
        XmSystemProvider.getSystem().xmGetSysEventDistributor().registerOnInitedListener(new XmSysEvent.OnInitedListener() {
            @Override
            public void onInited() {
                inits++;
            }
        });
    }

    @Test
    public void aNewCountryIsStoredWithItsServerAndTheSdkMovesThere() throws Exception {
        app.startService(new Intent(app, XmInitMsgService.class));
        settle();
        IXmSystem sdk = XmSystemProvider.getSystem();
        assertEquals("DE", prefs.getString("keyCountryPolitical", ""));
        // The server code is stored under a key made from "keycountry2servecode" followed by the
        // country code.
        assertEquals("fra", prefs.getString("keycountry2servecodeDE", ""));
        assertEquals("DE", sdk.xmGetUserLoginCountry());
        assertEquals("fra", sdk.xmGetServerCode());
    }

    @Test
    public void startsWhileTheInitRunsBeginNoSecondInit() throws Exception {
        // The phone's country now equals the stored one, so the test isolates the second start.
        CountryGeocoder.country = "CN";
        app.startService(new Intent(app, XmInitMsgService.class));
        // The second start comes before settle() runs any work, so it lands while the first init
        // is still pending.
        app.startService(new Intent(app, XmInitMsgService.class));
        settle();
        assertEquals(1, inits);
    }

    /** The platform's location service, which refuses an app without the location permission. */
    @Implements(LocationManager.class)
    public static class PermissionCheckingLocation extends ShadowLocationManager {
        @Implementation
        @Override
        protected Location getLastKnownLocation(String provider) {
            if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("no location permission");
            }
            return super.getLastKnownLocation(provider);
        }
    }

    @Test
    @Config(shadows = PermissionCheckingLocation.class)
    public void firstStartWithoutLocationStartsInTheDefaultCountry() throws Exception {
        // Both permissions are denied, so the shadow above throws SecurityException on the
        // location read.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // With no stored country this is a first start, and "CN" must be the country used.
        prefs.edit().remove("keyCountryPolitical").commit();
        app.startService(new Intent(app, XmInitMsgService.class));
        settle();
        assertEquals(1, inits);
        assertEquals("CN", XmSystemProvider.getSystem().xmGetUserLoginCountry());
    }

    /**
     * Twenty rounds of running started services, idling 100 ms of looper time and sleeping 5 ms of
     * real time. The real sleep gives background threads time to post their results.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            StartApp.runStartedServices();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }
}
