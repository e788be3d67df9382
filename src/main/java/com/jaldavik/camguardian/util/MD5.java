package com.jaldavik.camguardian.util;

import java.security.MessageDigest;

public class MD5 {
	// MD5 of the UTF-8 bytes as 32 lowercase hex characters; "" if the digest is unavailable.
	public static String Md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
