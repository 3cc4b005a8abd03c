// Stand-in for the Umeng social SDK's error type, which no registry serves: the stand-in never raises it.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}
