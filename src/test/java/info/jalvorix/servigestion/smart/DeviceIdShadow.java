/*
 * Replaces TelephonyManager.getDeviceId for tests that use this shadow, so every read returns one
 * fixed id that crash mail assertions can look for.
 */
package info.jalvorix.servigestion.smart;

import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The phone's device id, there already when the application starts and reads it.
 */
@Implements(TelephonyManager.class)
public class DeviceIdShadow extends ShadowTelephonyManager {

	static final String DEVICE_ID = "356938035643809";

	@Implementation
	@Override
	protected String getDeviceId() {
		return DEVICE_ID;
	}
}
