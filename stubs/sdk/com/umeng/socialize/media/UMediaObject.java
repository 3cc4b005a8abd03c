// Stand-in for the Umeng social SDK's share media type, which no registry serves: common supertype for setShareMedia.
package com.umeng.socialize.media;

public interface UMediaObject {
}
