/*
 * Static helpers for location and map work: straight-line and on-device distances, decoding
 * encoded polylines into LatLng lists, reading the device's last known position, and converting
 * between addresses and coordinates with the platform Geocoder. The location readers query
 * LocationManager directly. getLocation also registers the given context, cast to
 * ActivityBaseMaterial, for periodic updates and sets the shared canGetLocation flag. Geocoder
 * failures are caught and logged, so callers get null instead of an exception.
 */
package br.com.vallavel.tysdo.utils;

import android.content.Context;
import android.graphics.Point;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import br.com.vallavel.tysdo.activities.ActivityBaseMaterial;
import br.com.vallavel.tysdo.models.AddressData;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.vallavel.framework.utils.log.AppLogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class MapUtils {
	// The minimum distance to change updates in meters
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
	// The minimum time between updates in milliseconds
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute
	
	/** Set once a location provider is enabled */
	private static boolean canGetLocation = false;
	
	private MapUtils() {
		// nothing
	}

	/**
	 * Calculates distance between two points using pitagorian method
	 * 
	 */
	public static double calculeDistanceBetweenTwoGeoPoints(Point pointStart, Point pointEnd) {
		// Stays 0 when either point is null. With (0,0) and (3,4) the result is sqrt(9 + 16) = 5,
		// in the same units as the point coordinates.
		double distance = 0;

		if (pointStart != null && pointEnd != null) {
			distance = Math.sqrt(Math.pow(
					(pointEnd.x - pointStart.x), 2)
					+ Math.pow((pointEnd.y - pointStart.y), 2));
		}

		return distance;
	}

    public static double distanceFoMe(Location startLocation, Location destineLocation) {

        // Distance in meters as computed by Location.distanceTo; both locations must be non-null.
        return startLocation.distanceTo(destineLocation);
    }

	/**
	 * Extract the GeoPoints from List String using decodePoly
	 * 
	 * @param polylines
	 * @return list of the GeoPoints
	 */
	public static Iterable<LatLng> decodePolynes(ArrayList<String> polylines) {
		// Points from all strings are appended in order into one flat list, so separate polylines
		// are joined with no break between them.
		List<LatLng> geoPoints = new ArrayList<LatLng>();
		for (String encodedGeoPointString : polylines) {

			geoPoints.addAll(MapUtils.decodePoly(encodedGeoPointString));
		}

		return geoPoints;
	}

	/**
	 * Decodes the encoded polyline format: each value is a run of characters, each minus 63 giving
	 * five data bits plus a continuation flag 0x20, least significant chunk first. Values are
	 * deltas from the previous point, so lat and lng accumulate across the loop.
	 */
	private static List<LatLng> decodePoly(String polylineString) {
		List<LatLng> poly = new ArrayList<LatLng>();
		int index = 0;
		int len = polylineString.length();
		int lat = 0;
		int lng = 0;

		while (index < len) {
			int b;
			int shift = 0;
			int result = 0;
			do {
				b = polylineString.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// The low bit carries the sign: result 4 decodes to 2, while result 3 decodes to ~1 =
			// -2.
			int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = polylineString.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			// The accumulated integers are in hundred-thousandths of a degree, so 1234567 becomes
			// 12.34567.
			LatLng coordinate = new LatLng((((double) lat / 1E5)),
					(((double) lng / 1E5)));

			poly.add(coordinate);
		}

		return poly;
	}

	/**
	 * Returns {latitude, longitude} from the best provider's last known fix, whether that provider
	 * is enabled or not. getLastKnownLocation does not wait for a new fix, so the loop retries up
	 * to eleven more times back to back and then returns {0, 0}.
	 */
	public static double[] retrieveMyActualLocation(final Context context) {
		double[] positions = new double[2];

		// Obtendo o serviço de GPS.
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();

		// Obtendo o melhor provedor.
		String provider = locationManager.getBestProvider(criteria, false);

		// Obtendo as ultimas coordenadas conhecidas.
		Location location = locationManager.getLastKnownLocation(provider);
		int countRetrieveData = 0;
		while (location == null) {

			location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				break;
			} else {
				countRetrieveData++;
				if (countRetrieveData > 10) {
					return new double[2]; // Gives up and returns zeros
				}
			}
		}
		positions[0] = location.getLatitude();
		positions[1] = location.getLongitude();

		return positions;
	}

	/**
	 * Looks up at most one match for the address text. Any failure, including no match (get(0) on
	 * an empty list), is logged and yields null.
	 */
	public static LatLng createLocationToAddress(final Context context, String addressToConvert) {
		LatLng pontoLatLng = null;
		double latitude;
		double longitude;

		Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
		List<Address> addresses;

		try {
			addresses = geoCoder.getFromLocationName(addressToConvert, 1);
			latitude = addresses.get(0).getLatitude();
			longitude = addresses.get(0).getLongitude();

			pontoLatLng = new LatLng(latitude, longitude);
		} catch (Exception e) {
			AppLogUtil.e("CREATE_LOCATION_ERROR", e.getMessage(), e);
		}

		return pontoLatLng;
	}

	public static AddressData getAddressFromLocation(final Context context, final LatLng geoPoint) {
		AddressData addressData = null;
		double latitude = geoPoint.latitude;
		double longitude = geoPoint.longitude;

		Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
		List<Address> addresses;
		try {
			addresses = geoCoder.getFromLocation(latitude, longitude, 1);

			String country = addresses.get(0).getAddressLine(3);
			String zipCode = addresses.get(0).getAddressLine(2);
			String state = addresses.get(0).getAdminArea();
			String city = addresses.get(0).getLocality();
			String number = addresses.get(0).getFeatureName();
			String street = addresses.get(0).getThoroughfare();
			String fullAddress = addresses.get(0).getAddressLine(0).concat(addresses.get(0).getAddressLine(1) != null ? " - ".concat(addresses.get(0).getAddressLine(1)) : "");

			addressData = new AddressData(country, zipCode, state, city, number, street, fullAddress);

		} catch (Exception e) {
			AppLogUtil.e("ADDRESS_FROM_LOCATION_ERROR", e.getMessage(), e);
		}

		return addressData;
	}
	
    /**
     * Builds a JSON string describing the device's current region, or returns an empty string when
     * no position is found. The network provider's last fix is tried first, then the best enabled
     * provider up to eleven more times; when no provider is enabled that second step is skipped.
     */
    public static String getRegion(Context mContext) {
    	String empty = "";

    	double[] positions = new double[2];

    	// Obtendo o serviço de GPS.
    	LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    	Criteria criteria = new Criteria();

    	// Obtendo o melhor provedor.
    	String provider = locationManager.getBestProvider(criteria, true);

    	System.out.println("getRegion bestProvider " + provider);
    	
    	// Obtendo as ultimas coordenadas conhecidas.
    	Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);	
    	System.out.println("getRegion location " + location + "  LocationManager.GPS_PROVIDER: " + LocationManager.GPS_PROVIDER);
    	int countRetrieveData = 0;
    	while (location == null && provider != null) {

    		location = locationManager.getLastKnownLocation(provider);
    		if (location != null) {
    			break;
    		} else {
    			countRetrieveData++;
    			if (countRetrieveData > 10) {
    				// Location is still null here, so the check below fails and the method returns
    				// the empty string.
    				positions = new double[2];
    				break;
    			}
    		}
    	}

    	System.out.println("getRegion location after while " + location );
    	
    	if (location != null) {
    		positions[0] = location.getLatitude();
    		positions[1] = location.getLongitude();

        	// Accuracy of the fix in meters, sent as the region radius.
        	double radius = location.getAccuracy();
        	Geocoder geoCoder = new Geocoder(mContext, Locale.getDefault());
        	AddressData addressData = null;
        	List<Address> addresses;
        	try {
        		addresses = geoCoder.getFromLocation(positions[0], positions[1], 1);

        		String country = addresses.get(0).getAddressLine(3);
        		String zipCode = addresses.get(0).getAddressLine(2);
        		String state = addresses.get(0).getAdminArea();
        		String city = addresses.get(0).getLocality();
        		String number = addresses.get(0).getFeatureName();
        		String street = addresses.get(0).getThoroughfare();
        		String fullAddress = addresses.get(0).getAddressLine(0).concat(addresses.get(0).getAddressLine(1) != null ? " - ".concat(addresses.get(0).getAddressLine(1)) : "");

        		addressData = new AddressData(country, zipCode, state, city, number, street, fullAddress);

        	} catch (Exception e) {
        		AppLogUtil.e("ADDRESS_FROM_LOCATION_ERROR", e.getMessage(), e);
        	}
    		
        	final JsonObject obj = new JsonObject();
        	// A reverse geocoding failure only empties the description; the coordinates and the
        	// radius are still sent.
        	obj.addProperty("description", addressData != null ? addressData.getFullAddress() : "");
        	obj.addProperty("latitude", positions[0]);
			obj.addProperty("radius", radius);
        	obj.addProperty("longitude", positions[1]);
    		Log.d("activity", "getRegion LOC latitude  " + positions[0]);
    		Log.d("activity", "getRegion LOC longitude  " + positions[1]);
    		return obj.toString();
    	}

    	return empty;
    }
	
    
    /**
     * Registers the context, which must be an ActivityBaseMaterial, for updates from the network
     * provider and, when that has no cached fix, from GPS, at most once a minute or per 10 meters.
     * It then returns the cached fix or null. A failed cast or any other exception is printed and
     * leaves the result as found so far.
     */
    public static Location getLocation(Context mContext) {
    	Location location = null;
    	double latitude = 0;
    	double longitude = 0;
    	try {
			LocationManager locationManager = (LocationManager) mContext
			        .getSystemService(Context.LOCATION_SERVICE);
	
			// getting GPS status
			boolean isGPSEnabled = locationManager
			        .isProviderEnabled(LocationManager.GPS_PROVIDER);
	
			// getting network status
			boolean isNetworkEnabled = locationManager
			        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	
			if (!isGPSEnabled && !isNetworkEnabled) {
				// no network provider is enabled
			} else {
				// Set before any registration, so it becomes true even if the requests below fail.
				canGetLocation = true;
				// First get location from Network Provider
				if (isNetworkEnabled) {
					locationManager.requestLocationUpdates(
					        LocationManager.NETWORK_PROVIDER,
					        MIN_TIME_BW_UPDATES,
					        MIN_DISTANCE_CHANGE_FOR_UPDATES, (ActivityBaseMaterial)mContext);
					Log.d("activity", "getRegion LOC Network Enabled");
					if (locationManager != null) {
						location = locationManager
						        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (location != null) {
							Log.d("activity", "getRegion LOC by Network");
							latitude = location.getLatitude();
							longitude = location.getLongitude();
						}
					}
				}
				// if GPS Enabled get lat/long using GPS Services
				if (isGPSEnabled) {
					// GPS is consulted only when the network provider gave no cached fix, so
					// network takes precedence.
					if (location == null) {
						locationManager.requestLocationUpdates(
						        LocationManager.GPS_PROVIDER,
						        MIN_TIME_BW_UPDATES,
						        MIN_DISTANCE_CHANGE_FOR_UPDATES, (ActivityBaseMaterial) mContext);
						Log.d("activity", "getRegion RLOC: GPS Enabled");
						if (locationManager != null) {
							location = locationManager
							        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
							if (location != null) {
								Log.d("activity", "getRegion RLOC: loc by GPS");
								latitude = location.getLatitude();
								longitude = location.getLongitude();
							}
						}
					}
				}
	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Logs 0 0 when no fix was found.
		Log.d("activity", "RLOC: Location xx "+latitude + " " + longitude);
		
		return location;
    }
}
