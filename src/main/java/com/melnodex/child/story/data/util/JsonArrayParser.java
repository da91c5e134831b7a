/*
 * Singleton ResponseParser for JSON array responses. parseResponse decrypts and trims a network
 * body into a ParseResult, while deserialize and serialize move plain JSON text to and from bytes
 * without decryption.
 */
package com.melnodex.child.story.data.util;

import framework.core.base.crypto.CipherUtils;
import framework.core.common.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayParser implements ResponseParser<JSONArray> {
	private static JsonArrayParser instance = new JsonArrayParser();

	private JsonArrayParser() {

	}

	@Override
	public ParseResult<JSONArray> parseResponse(byte[] data) {
		ParseResult<JSONArray> retValue = new ParseResult<JSONArray>();
		// Bytes are decoded with the platform default charset. Empty text returns null instead of
		// a ParseResult.
		String strCache = new String(data);
		if (StringUtils.isEmpty(strCache)) {
			return null;
		} else {
			try {
				// If decrypt throws, the raw text is kept. Otherwise everything from the first
				// "<script" on is dropped, though a marker at index 0 leaves the text whole.
				strCache = CipherUtils.decrypt(strCache);
				int endOfLogical = strCache.indexOf("<script");
				if (endOfLogical > 0) {
					strCache = strCache.substring(0, endOfLogical);
				}
			} catch (Exception e) {
				// ignore
			}
			try {
				JSONArray json = new JSONArray(strCache);
				retValue.data = json;
				retValue.sign = "";
				retValue.ret = 200;
			} catch (JSONException e) {
				retValue.sign = null;
			}
		}
		return retValue;
	}

	@Override
	public JSONArray deserialize(byte[] data) {
		String strCache = new String(data);
		if (StringUtils.isEmpty(strCache)) {
			return null;
		} else {
			try {
				JSONArray json = new JSONArray(strCache);
				return json;
			} catch (Exception e) {
				return null;
			}
		}
	}

	@Override
	public byte[] serialize(JSONArray obj) {
		if (obj == null) {
			return null;
		}
		try {
			return obj.toString().getBytes();
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static JsonArrayParser getInstance() {
		return instance;
	}
}
