// Stand-in for the Umeng social SDK's TencentWb share content, which no registry serves.
package com.umeng.socialize.media;

public class TencentWbShareContent extends BaseShareContent {
}
