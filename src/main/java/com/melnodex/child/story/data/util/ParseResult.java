/*
 * Result of ResponseParser.parseResponse: parsed data, sign string and ret code.
 */
package com.melnodex.child.story.data.util;

public class ParseResult<T> {
	public T data;
	public String sign;
	public int ret;
}
