// Stand-in for the maker's platform: a PageHelper page whose Date values are written in the given format.
package com.fenrito.platform.common.framext.mybatits;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.fenrito.platform.system.commoncode.model.NewCommonCodeFormat;
import com.github.pagehelper.PageInfo;

public class PlatformPageInfo<T> extends PageInfo<T> {
	private static final long serialVersionUID = 1L;

	public PlatformPageInfo(List<T> list) {
		super(list);
	}

	@SuppressWarnings("unchecked")
	public PlatformPageInfo(List<T> list, String dateFormat) {
		super(list);
		SimpleDateFormat format = new SimpleDateFormat(dateFormat);
		for (T row : list) {
			if (row instanceof Map) {
				for (Map.Entry<String, Object> entry : ((Map<String, Object>) row).entrySet()) {
					if (entry.getValue() instanceof Date) {
						entry.setValue(format.format(entry.getValue()));
					}
				}
			}
		}
	}

	/**
	 * The code format is not configured by the callers, so it converts nothing.
	 */
	public PlatformPageInfo(List<T> list, String dateFormat, NewCommonCodeFormat codeFormat) {
		this(list, dateFormat);
	}
}
