/*
 * Registers with each enabled Android location provider at construction. Keeps the latest
 * coordinates together with a geocoded address line and city. Sends ACTION_LOCATION_UPDATE after
 * every fix. Until the first fix, the coordinates are 0.0 and the texts "".
 */
package com.sk.xld.helper;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

/**
 * 定位：由系统的定位服务提供位置，每次得到新位置时发送 location_update 广播
 */
public class BdLocationHelper implements LocationListener {
	public static final String ACTION_LOCATION_UPDATE = "com.sk.xld.action.location_update";

	private final Context mContext;
	private double mLatitude;
	private double mLongitude;
	private String mAddress = "";
	private String mCityName = "";

	public BdLocationHelper(Context context) {
		mContext = context;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// getProviders(true) lists only providers enabled at this moment; one enabled later is not
		// registered.
		for (String provider : manager.getProviders(true)) {
			// Asks for updates no more often than every 60000 ms and after moving at least 10 m,
			// both passed as hints to the location manager.
			manager.requestLocationUpdates(provider, 60000, 10, this);
		}
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getAddress() {
		return mAddress;
	}

	public String getCityName() {
		return mCityName;
	}

	@Override
	public void onLocationChanged(Location location) {
		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();
		try {
			// Asks for one address; a thrown exception or an empty result keeps the previous
			// address and city.
			List<Address> addresses = new Geocoder(mContext).getFromLocation(mLatitude, mLongitude, 1);
			if (addresses != null && !addresses.isEmpty()) {
				mAddress = addresses.get(0).getAddressLine(0);
				mCityName = addresses.get(0).getLocality();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sent even when geocoding failed, so receivers still see the new coordinates.
		mContext.sendBroadcast(new Intent(ACTION_LOCATION_UPDATE));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
