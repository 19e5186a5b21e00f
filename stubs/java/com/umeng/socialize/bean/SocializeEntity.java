// Stand-in for Umeng social: passed to share listeners.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
