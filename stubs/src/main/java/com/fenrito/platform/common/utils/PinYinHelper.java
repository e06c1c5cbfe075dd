// Stand-in for the maker's platform: first letters of a Chinese text, by pinyin4j.
package com.fenrito.platform.common.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PinYinHelper {

	public static String getFIRSTLETTER(String text) {
		StringBuilder letters = new StringBuilder();
		if (text != null) {
			for (char c : text.toCharArray()) {
				String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
				letters.append(pinyins != null && pinyins.length > 0 ? pinyins[0].charAt(0) : c);
			}
		}
		return letters.toString().toUpperCase();
	}
}
