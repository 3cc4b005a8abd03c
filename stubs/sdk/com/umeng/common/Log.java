// Stand-in for the Umeng common SDK log switch, which no registry serves: the flag is kept and read by nothing.
package com.umeng.common;

public class Log {

	public static boolean LOG = false;
}
