/*
 * A callback receiving a result code and the response data as a string.
 */
package com.app.choumei.hairstyle.common;

public interface ProcessResult {
	
	abstract void process(int resultCode, String Data);

}
