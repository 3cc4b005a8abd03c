/*
 * Shared network settings: UTF-8 charset names, 15,000 ms read and connect timeouts, network type
 * names and HTTP header names.
 */
package com.app.choumei.hairstyle.common;

public class HttpConstant {
	
	public static final String DECODE_CHARSET = "utf-8";
	
	public static final String ENCODE_CHARSET = "utf-8";
	
	//读取超时时间，单位毫秒
	public static final int SO_TIME_OUT = 15 * 1000;

	//连接超时时间，单位毫秒
	public static final int CONN_TIME_OUT = 15 * 1000;

	public static final String NETWORK_WIFI = "WIFI";
	
	public static final String NETWORK_CMWAP = "cmwap";
	
	public static final String NETWORK_CMWAP_HEADER = "X-Online-Host";
	
	public static final String NETWORK_HEADER_HOST = "Host";
	
	
}
