/*
 * Assembles and caches the App, Device and User descriptions of this install. Each getter builds
 * its value once under the class lock and keeps it in a static field. buildDevice reads the
 * enabled location provider, last known fix, geocoded address, locale, time zone and a network
 * address, then asks for later location updates on the main thread. buildApp and buildUser take
 * identifiers from AppConfig, and buildUser also takes the current user from the EMClient chat
 * client.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.zenviza.android.context.App;
import com.zenviza.android.context.Device;
import com.zenviza.android.context.User;
import com.hyphenate.chat.EMClient;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AppContext {

    private static App app;
    private static Device device;
    private static User user;

    public static synchronized App getApp(Context context) {
        if (app == null) app = buildApp(context);
        return app;
    }

    public static synchronized Device getDevice(Context context) {
        // buildDevice returns null when no location permission is granted, so the field stays null
        // and the next call builds again. The empty Device returned when there is no location
        // manager or provider is cached for good.
        if (device == null) device = buildDevice(context);
        return device;
    }

    public static synchronized User getUser() {
        if (user == null) user = buildUser();
        return user;
    }

    /**
     * Hashes every signing certificate of this package into one SHA digest and returns it Base64
     * encoded. On any failure the exception message is returned instead, so the digest field can
     * hold error text.
     */
    public static String getSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            MessageDigest md = MessageDigest.getInstance("SHA");
            for (Signature signature : info.signatures) {
                md.update(signature.toByteArray());
            }
            return Base64.encodeToString(md.digest(), Base64.DEFAULT);
        } catch (Exception e) {
            Logger.error("ERROR", e);
            return e.getMessage();
        }
    }

    public static App buildApp(Context context) {
        App app = new App();
        app.id = AppConfig.getRequired("app_key");
        app.domain = AppConfig.getRequired("app_domain");
        app.name = AppConfig.getRequired("app_name");
        // Without a context no signature can be read, so the digest is the literal "(none)".
        app.digest = context!=null ? getSignature(context) : "(none)";
        return app;
    }

    /**
     * Captured when the class loads and used to post the update request onto the main thread.
     */
    private static Looper mainLooper = Looper.getMainLooper();

    /**
     * It only logs, and location changes are not written back into the cached Device.
     */
    private static final LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            Log.i("onLocationChanged", location + "");
        }

        @Override
        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {
            Log.i("onStatusChanged", provider + " " + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.i("onProviderEnabled", provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.i("onProviderDisabled:", provider);
        }
    };

    public static Device buildDevice(Context context) {

        Device d = new Device();

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm==null) {
            Logger.warnJson("Location manager not available","");
            return new Device();
        }

        // Choosing a location provider
        List<String> providers = lm.getProviders(true);
        String provider;
        // Prefers GPS, then network, then passive, and considers only providers that
        // getProviders(true) reports as enabled.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        }
        else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        else if (providers.contains(LocationManager.PASSIVE_PROVIDER)) {
            provider = LocationManager.PASSIVE_PROVIDER;
        }
        else {
            Log.i("GET DEVICE", "No location providers available");
            return d;
        }

        // Access and location
        if (!(context.checkSelfPermission(
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                !(context.checkSelfPermission(
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
        {
            // When neither fine nor coarse permission is granted, null is returned before any
            // field is filled.
            return null;
        }
        // Only the last cached fix is used, and it may be null; no fresh fix is awaited.
        Location l = lm.getLastKnownLocation(provider);

        try {
            // Device name
            d.name = Build.MANUFACTURER;

            // OS
            d.os = System.getProperty("os.name");

            // Getting the language
            Locale locale;
            // From API 24 the first entry of the configured locale list is used; older releases
            // read the single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            }
            else {
                locale = context.getResources().getConfiguration().locale;
            }
            d.lang = locale != null ? locale.getLanguage() : null;

            if (l != null) {
                // more info
                d.provider = l.getProvider();
                d.accuracy = l.getAccuracy();
                d.lat = BigDecimal.valueOf(l.getLatitude());
                d.lon = BigDecimal.valueOf(l.getLongitude());

                // Geocoding
                Address a = AppContext.geocode(context, l);
                if (a != null) {
                    d.country = a.getCountryCode();
                    d.region = a.getAdminArea();
                    d.city = a.getLocality();
                    d.postal = a.getPostalCode();
                }
            }
            else {
                // Without a fix, country falls back to the locale's country code, and region, city
                // and postal stay unset.
                d.country = locale != null ? locale.getCountry() : null;
            }

            // Getting the time zone
            d.tz = TimeZone.getDefault().getID();

            // Current timestamp
            d.updated = new Date(System.currentTimeMillis());

        } catch (Exception ex) {
            // Failures here are only printed, and the Device keeps whatever fields were already
            // set.
            ex.printStackTrace();
        }

        try {
            // Getting the ip
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    String ip = inetAddress.getHostAddress();
                    // Each non-empty address overwrites the previous one, so d.ip ends up as the
                    // last address enumerated across all interfaces.
                    if (ip != null && !ip.matches("")) {
                        d.ip = ip;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // Posted to the main looper because this requestLocationUpdates overload delivers
        // callbacks on the calling thread's looper. It runs after buildDevice has returned, and
        // asks for a minimum interval of 3000 ms and a minimum distance of 1 m.
        new Handler(mainLooper).post(() -> {
            try {
                // The one listener: asking again replaces its earlier request.
                lm.requestLocationUpdates(provider, 3000, 1, locationListener);
            } catch (SecurityException se) {
                Log.e("LOCATION UPDATE", se.getMessage(), se);
            }
        });

        return d;
    }

    public static User buildUser() {
        String appId = AppConfig.getRequired("app_key");
        String userId = EMClient.getInstance().getCurrentUser();
        // The user id is whatever the chat client reports at build time, and since getUser caches
        // the result, a later login does not change it.
        return new User(appId, userId, null);
    }

    private static Address geocode(Context context, Location location) {
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(context, Locale.getDefault());

        try {
            // Asks for at most one address. An empty result and I/O failures both give null, which
            // buildDevice treats as having no address.
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    // Get just a single address.
                    1);
            // Handle case where no address was found.
            if (addresses.isEmpty()) {
                return null;
            }
            else {
                return addresses.get(0);
            }
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            ioException.printStackTrace();
            return null;
        }
    }

}
