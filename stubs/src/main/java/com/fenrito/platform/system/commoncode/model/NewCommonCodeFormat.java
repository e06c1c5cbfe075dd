// Stand-in for the maker's platform: the code-name format of a page; its callers configure none.
package com.fenrito.platform.system.commoncode.model;

public class NewCommonCodeFormat {
}
