// Stand-in for the Umeng social SDK's request type, which no registry serves.
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
