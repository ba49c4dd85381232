/*
 * URL-encodes a value as UTF-8, for example "a b&c" becomes "a+b%26c".
 */
package com.ixrorio.hsp.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class StringUtil {
	public static String getUrlEncodedString(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
