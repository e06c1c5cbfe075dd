// Stand-in for the maker's platform: the business record of a running workflow.
package com.fenrito.platform.v3.workflow.definition;

public interface IBusiness {

	String getSlr();
}
