// Stand-in for the AMap location SDK (a device): startLocation reports the Android
// LocationManager's last known location, with its address from android.location.Geocoder,
// or an error when no location is known.
package com.amap.api.location;

import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Unlike the SDK client, which keeps locating until stopped and applies its options and API key,
 * this stub ignores both and reports the device's last known location once.
 */
public class AMapLocationClient {
	private final Context context;
	private AMapLocationListener listener;

	public static void setApiKey(String key) {
	}

	public AMapLocationClient(Context context) {
		this.context = context;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
	}

	public void startLocation() {
		final AMapLocation result = locate();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onLocationChanged(result);
				}
			}
		});
	}

	private AMapLocation locate() {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		try {
			for (String provider : manager.getAllProviders()) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && (fix == null || last.getTime() > fix.getTime())) {
					fix = last;
				}
			}
		} catch (SecurityException e) {
			return new AMapLocation(12, "no location permission");
		}
		if (fix == null) {
			return new AMapLocation(4, "no location known");
		}
		Address address = null;
		try {
			List<Address> found = new Geocoder(context).getFromLocation(
					fix.getLatitude(), fix.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				address = found.get(0);
			}
		} catch (Exception e) {
			// the position stands without an address
		}
		return new AMapLocation(fix.getLatitude(), fix.getLongitude(), address);
	}
}
