/*
 * Turns a key into the 32-character lowercase hex MD5 of its UTF-8 bytes, treating null like an
 * empty key.
 */
package com.app.choumei.hairstyle;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 根据地址或文件名生成缓存文件名(MD5,32位十六进制)
 */
public class Md5FileNameGenerator {

	public static String generator(String key) {
		if (key == null) {
			key = "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					key.getBytes("utf-8"));
			// %032x pads the leading zeros that BigInteger drops, and signum 1 keeps the value
			// positive.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
