/*
 * Stand-in for com.baidu.location.LocationClient of the Baidu location SDK (no registry here
 * serves the SDK of this API): only the members CrashApplication calls. start() (and
 * requestLocation() while started) reads the device's last known location from Android's
 * LocationManager and hands the listeners, on the main thread, a BDLocation: locType 161 with
 * latitude, longitude and the address text Android's Geocoder gives for it, or locType 62 when
 * the device knows no location.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = locate();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	/** The developer key the real SDK checks with its server; nothing here checks it. */
	public void setAK(String ak) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		handler.post(locate);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locate);
	}

	public void requestLocation() {
		if (started) {
			handler.post(locate);
		}
	}

	public void requestOfflineLocation() {
		requestLocation();
	}

	/**
	 * Unlike the real SDK, which computes its fix through its own positioning service, this only
	 * takes the newest last known location among Android's providers. A device with no recorded
	 * location always yields locType 62.
	 */
	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getProviders(false)) {
			if (LocationManager.GPS_PROVIDER.equals(provider) && !option.openGps) {
				continue;
			}
			Location last = manager.getLastKnownLocation(provider);
			if (last != null && (best == null || last.getTime() > best.getTime())) {
				best = last;
			}
		}
		if (best == null) {
			return new BDLocation(BDLocation.TypeCriteriaException, 0, 0, null);
		}
		String addr = null;
		if ("all".equals(option.addrType) && Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
				if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
					addr = found.get(0).getAddressLine(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new BDLocation(BDLocation.TypeNetWorkLocation, best.getLatitude(), best.getLongitude(), addr);
	}
}
