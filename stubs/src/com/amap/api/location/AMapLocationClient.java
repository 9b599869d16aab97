package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the AMap location SDK's client (a location service that can't be had here): a fix
 * is the device's own last known position (GPS first when the option says so, else the network's),
 * named by the device's geocoder when an address is wanted; without permission or a position the
 * listener hears the matching error code. It reports on the main thread, once per startLocation.
 */
public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * The lookup, including the geocoder call, runs on the caller's thread before the post. The
     * SDK locates in the background and, unless set to locate once, keeps reporting at an
     * interval.
     */
    public void startLocation() {
        final AMapLocation location = locate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onLocationChanged(location);
            }
        });
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = option.gpsFirst
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        Location fix = null;
        try {
            for (int i = 0; i < providers.length && fix == null; i++) {
                fix = manager.getLastKnownLocation(providers[i]);
            }
        } catch (SecurityException e) {
            return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, null);
        }
        if (fix == null) return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION, null);
        String aoiName = null;
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                // The name comes from the device geocoder's feature name, not from AMap's
                // area-of-interest data.
                List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) aoiName = addresses.get(0).getFeatureName();
            } catch (IOException e) {
                // no address: the fix stands without a name
            }
        }
        return new AMapLocation(AMapLocation.LOCATION_SUCCESS, aoiName);
    }
}
