/*
 * A process-wide tag-to-object map whose methods are all synchronized on the class. Registering a
 * tag again replaces its object, and get returns null for an unknown tag.
 */
package com.pelrelio.monitor;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects the screens share, found by tag (the device monitor is "TAG_DEV_MONITOR").
 */
public class ServiceRegistry {

	private static final Map<String, Object> services = new HashMap<String, Object>();

	public static synchronized void register(String tag, Object service) {
		services.put(tag, service);
	}

	public static synchronized void unregister(String tag) {
		services.remove(tag);
	}

	public static synchronized Object get(String tag) {
		return services.get(tag);
	}
}
