// Stand-in for the maker's platform: the report service's cache; the report service is not here, so there is nothing to load.
package com.fenrito.dynamicservice.servlet;

public class ServiceCache {

	public static void initServiceCache() {
	}
}
