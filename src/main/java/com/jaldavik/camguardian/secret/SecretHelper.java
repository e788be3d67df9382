/*
 * Encodes text reversibly with a key. encrypt Base64-encodes the text, splits it into one or two
 * blocks, inserts a key-derived marker at a random point in each block, then Base64-encodes the
 * result. decrypt reverses this: it decodes, deletes both markers and decodes again. The two
 * markers come from the MD5 digest string of the key, split into its even-position and
 * odd-position characters, so decrypt must receive the same key.
 */
package com.jaldavik.camguardian.secret;

import android.util.Base64;

import com.jaldavik.camguardian.util.MD5;

import java.util.Random;

public class SecretHelper {

	public static String encrypt(String text, String key) {

		String tempstr = android.util.Base64.encodeToString(text.getBytes(),
				1024);
		String evenstr = "";
		String singlestr = "";
		String md5str = MD5.Md5(key);
		// Characters at indexes 0, 2, 4 … form evenstr and those at 1, 3, 5 … form singlestr;
		// decrypt repeats this exact split to find the markers.
		for (int i = 0; i < md5str.length(); i++) {
			if (i % 2 == 0) {
				evenstr = evenstr + md5str.substring(i, i + 1);
			} else {
				singlestr = singlestr + md5str.substring(i, i + 1);
			}
		}

		// 块数随机数，结果为 1 或 2 块
		Integer blocknumber = new Random().nextInt() % 2;  
		if (blocknumber < 0)
			blocknumber = 0 - blocknumber;
		if (blocknumber ==0)
			blocknumber = 2;  

		String moveText = "";
		for (int i = 0; i < blocknumber; i++) {
			// Integer division already truncates. For an 11-character string and two blocks, size
			// is 5, so block 0 takes indexes 0 to 4 and the last block takes the remaining 6
			// characters.
			Integer size = new Double(tempstr.length() / blocknumber).intValue();
			String sourceText;
			if (i == blocknumber - 1) {
				sourceText = tempstr.substring(size * i);
			} else {
				sourceText = tempstr.substring(size * i, size);
			}
			// 分割位数随机数
			Integer pointInt =  new Random().nextInt() % sourceText.length();
			if (pointInt < 0) {
				pointInt = 0 - pointInt;
			}
			// MD5的字符串插入
			if (i % 2 == 0) {
				moveText = moveText + sourceText.substring(0, pointInt)
						+ evenstr + sourceText.substring(pointInt);
			} else {
				moveText = moveText + sourceText.substring(0, pointInt)
						+ singlestr + sourceText.substring(pointInt);
			}
		}

		return android.util.Base64.encodeToString(moveText.getBytes(),
				1024);
	}

	public static String decrypt(String password, String md5str) {
		String evenstr = "";
		String singlestr = "";
		String md5seed = MD5.Md5(md5str);

		for (int i = 0; i < md5seed.length(); i++) {
			if (i % 2 == 0) {
				evenstr = evenstr + md5seed.substring(i, i + 1);
			} else {
				singlestr = singlestr + md5seed.substring(i, i + 1);
			}
		}

		String str = new String(android.util.Base64.decode(password,
				android.util.Base64.DEFAULT));
		// Removes all occurrences of both markers, leaving the Base64 text that encrypt built
		// before the insertion.
		str = str.replace(evenstr, "").replace(singlestr, "");

		return new String(android.util.Base64.decode(str,
				android.util.Base64.DEFAULT));
	}
   
}
