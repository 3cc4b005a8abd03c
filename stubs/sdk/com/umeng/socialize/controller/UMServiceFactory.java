// Stand-in for the Umeng social SDK's service factory, which no registry serves: each call gives a new local service.
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService();
	}
}
