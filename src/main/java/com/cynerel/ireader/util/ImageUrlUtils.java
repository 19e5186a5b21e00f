/*
 * Builds an image address by appending filepath and then piexl, unchanged and with no separator,
 * to a fixed media base URL.
 */
package com.cynerel.ireader.util;

public class ImageUrlUtils {
	public static String getImageUrl(String filepath,String piexl){
		StringBuffer sb=new StringBuffer();
		sb.append("http://images.news.example/medias/")
		  .append(filepath).append(piexl);
		return sb.toString();
	}
}
