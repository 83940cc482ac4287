/*
 * Replaces Geocoder lookups with a static list that tests fill. Because the list is static, every
 * Geocoder the app creates sees the same addresses.
 */
package info.jalvorix.servigestion.smart;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The phone's Geocoder: the app creates its own, so the addresses a test sets are shared.
 */
@Implements(Geocoder.class)
public class GeocoderShadow {

	static final List<Address> addresses = new ArrayList<Address>();

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		// Returns a copy and ignores the coordinates and maxResults, so callers can never change
		// the shared list.
		return new ArrayList<Address>(addresses);
	}

	@Resetter
	public static void reset() {
		// Robolectric calls this resetter between tests, so addresses set in one test never leak
		// into the next.
		addresses.clear();
	}
}
