/*
 * A callback receiving a request's result code, its URL and the response data.
 */
package com.app.choumei.hairstyle.common;

public interface ProcessExactResult {

	abstract void process(int resultCode, String url, String Data);

}
