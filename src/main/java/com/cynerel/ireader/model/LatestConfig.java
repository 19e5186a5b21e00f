/*
 * Carries release details as public fields with built-in defaults that callers can overwrite;
 * toString returns an empty string because nothing is appended to its builder.
 */
package com.cynerel.ireader.model;

public class LatestConfig {
	
	public String name = "示例新闻客户端";
	public String app_version = "3.1";
	public int version_code = 36;
	public String os_version = "2.3-4.3";
	public String sdk_version = "10-17";
	public String features = "新增微信分享；修复锁屏时文章页跳屏和旧版用户收藏夹迁移的问题；适配低分辨率设备";
	public String update_url = "http://images.newsapp.example/mobile/newsapp.apk";
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		return sb.toString();
	}

}
