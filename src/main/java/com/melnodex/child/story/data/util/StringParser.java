/*
 * Singleton ResponseParser for plain text. parseResponse returns the decrypted body, or the raw
 * body when decryption throws, as a ParseResult with an empty sign and ret 200.
 */
package com.melnodex.child.story.data.util;

import framework.core.base.crypto.CipherUtils;
import framework.core.common.utils.StringUtils;

public class StringParser implements ResponseParser<String> {
	private static StringParser instance = new StringParser();

	private StringParser() {

	}

	@Override
	public ParseResult<String> parseResponse(byte[] data) {
		ParseResult<String> retValue = new ParseResult<String>();
		// Empty text gives null. Unlike the JSON parsers there is no "<script" trimming and no
		// parse step that can fail.
		String strCache = new String(data);
		if (StringUtils.isEmpty(strCache)) {
			return null;
		} else {
			try {
				strCache = CipherUtils.decrypt(strCache);
			} catch (Exception e) {
				// ignore
			}
			retValue.data = strCache;
			retValue.sign = "";
			retValue.ret = 200;
		}
		return retValue;
	}

	@Override
	public String deserialize(byte[] data) {
		// Returns the text as decoded, with no decryption; empty input gives null.
		String strCache = new String(data);
		if (StringUtils.isEmpty(strCache)) {
			return null;
		} else {
			return strCache;
		}
	}

	@Override
	public byte[] serialize(String obj) {
		if (obj == null) {
			return null;
		}
		try {
			return obj.getBytes();
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static StringParser getInstance() {
		return instance;
	}
}
