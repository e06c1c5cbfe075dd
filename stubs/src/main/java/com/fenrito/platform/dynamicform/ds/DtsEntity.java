// Stand-in for the maker's platform: the definition rows (T_PACP_DYNAFORM, every version) of one form; written out as a plain list.
package com.fenrito.platform.dynamicform.ds;

import java.util.ArrayList;
import java.util.Map;

public class DtsEntity extends ArrayList<Map<String, Object>> {
	private static final long serialVersionUID = 1L;

	/**
	 * An exported file holds only java.* types, which is all that an import accepts.
	 */
	private Object writeReplace() {
		return new ArrayList<Map<String, Object>>(this);
	}
}
