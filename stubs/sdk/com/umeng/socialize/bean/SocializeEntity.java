// Stand-in for the Umeng social SDK's session entity, which no registry serves: opaque.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
