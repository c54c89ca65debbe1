/*
 * Stand-in for Fabric: with() initialises it once with its kits, for the life of the process.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	private static Fabric _singleton;

	private final Kit[] _kits;

	private Fabric(Kit[] kits) {
		_kits = kits;
	}

	/**
	 * Kits are only stored, never initialised, unlike Fabric.
	 */
	public static synchronized Fabric with(Context context, Kit... kits) {
		if (_singleton == null)
			_singleton = new Fabric(kits);
		return _singleton;
	}

	public static synchronized boolean isInitialized() {
		return _singleton != null;
	}

	public static synchronized <T extends Kit> T getKit(Class<T> type) {
		if (_singleton == null)
			throw new IllegalStateException("Fabric.with has not been called");
		for (Kit kit : _singleton._kits) {
			if (type.isInstance(kit))
				return type.cast(kit);
		}
		return null;
	}
}
