/*
 * Reads a stream to its end into memory and decodes the bytes with the named charset; the stream
 * is left open.
 */
package com.app.choumei.hairstyle.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

	/**
	 * 读出整个流并按指定编码转为字符串
	 */
	public static String toString(InputStream in, String charset)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// Decoding only after all bytes arrive keeps multi-byte characters split across 1024-byte
		// reads intact.
		return out.toString(charset);
	}
}
