/*
 * Converts response bytes into a ParseResult, and values to and from bytes.
 */
package com.melnodex.child.story.data.util;

public interface ResponseParser<T> {
	public ParseResult<T> parseResponse(byte[] data);

	public T deserialize(byte[] data);

	public byte[] serialize(T object);
}
