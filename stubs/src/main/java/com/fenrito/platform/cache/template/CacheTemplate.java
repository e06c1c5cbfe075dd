// Stand-in for the maker's platform: a cache that can be loaded again from its tables.
package com.fenrito.platform.cache.template;

public interface CacheTemplate {

	void reload();
}
