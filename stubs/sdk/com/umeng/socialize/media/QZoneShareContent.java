// Stand-in for the Umeng social SDK's QZone share content, which no registry serves.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
