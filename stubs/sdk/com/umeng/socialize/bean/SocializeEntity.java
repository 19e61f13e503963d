// Stand-in for Umeng share's SocializeEntity: the share session handed to SnsPostListener.onComplete.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
