/*
 * Singleton ResponseParser for JSON object responses. parseResponse decrypts and trims a network
 * body, parses it as an object and lifts its sign and ret fields into a ParseResult; deserialize
 * and serialize convert plain JSON text and bytes without decryption.
 */
package com.melnodex.child.story.data.util;

import framework.core.base.crypto.CipherUtils;
import core.android.common.utils.JsonUtils;
import framework.core.common.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectParser implements ResponseParser<JSONObject> {
	private static JsonObjectParser instance = new JsonObjectParser();

	private JsonObjectParser() {

	}

	@Override
	public ParseResult<JSONObject> parseResponse(byte[] data) {
		ParseResult<JSONObject> retValue = new ParseResult<JSONObject>();

		String strCache = new String(data);
		if (StringUtils.isEmpty(strCache)) {
			return null;
		} else {
			try {
				// A decrypt exception leaves the raw text in place; a decrypted result is cut at
				// the first "<script" found past index 0.
				strCache = CipherUtils.decrypt(strCache);
				int endOfLogical = strCache.indexOf("<script");
				if (endOfLogical > 0) {
					strCache = strCache.substring(0, endOfLogical);
				}
			} catch (Exception e) {
				// ignore
			}
			try {
				JSONObject json = new JSONObject(strCache);
				retValue.data = json;
				// A body lacking these keys counts as ret 200 with an empty sign. Invalid JSON
				// instead leaves ret 0, data null and sign null.
				retValue.sign = JsonUtils.optString(json, "sign", "");
				retValue.ret = JsonUtils.optInt(json, "ret", 200);
			} catch (JSONException e) {
				retValue.sign = null;
			}
		}

		return retValue;
	}

	@Override
	public JSONObject deserialize(byte[] data) {
		String strCache = new String(data);
		if (StringUtils.isEmpty(strCache)) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject(strCache);
				return json;
			} catch (Exception e) {
				return null;
			}
		}
	}

	@Override
	public byte[] serialize(JSONObject obj) {
		if (obj == null) {
			return null;
		}
		// An OutOfMemoryError while building the text or the bytes returns null rather than
		// propagating.
		try {
			return obj.toString().getBytes();
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static JsonObjectParser getInstance() {
		return instance;
	}
}
