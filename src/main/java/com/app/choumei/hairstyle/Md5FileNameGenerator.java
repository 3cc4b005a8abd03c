package com.app.choumei.hairstyle;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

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
					key.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
