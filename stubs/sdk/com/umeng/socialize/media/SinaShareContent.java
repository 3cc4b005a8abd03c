// Stand-in for the Umeng social SDK's Sina share content, which no registry serves.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
