/*
 * Computes MD5 digests. The File overload reads the whole file into one array sized by
 * file.length(), hashes it with the byte-array overload and turns the 16 digest bytes into 32
 * lowercase hex characters. Errors are printed and returned as null rather than thrown.
 */
package com.garvatec.upgrade.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	static char hexdigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	/**
	 * Each byte gives its high nibble and then its low nibble, so 0xAB becomes "ab". The & 0xf
	 * keeps only four bits, which drops the sign bits that >>> leaves after the byte is promoted
	 * to int.
	 */
	private static String byteToHexString(byte[] digest) {
		char str[] = new char[16 * 2];
		int k = 0;
		for (int i = 0; i < 16; i++) {
			byte b = digest[i];
			str[k++] = hexdigits[b >>> 4 & 0xf];
			str[k++] = hexdigits[b & 0xf];
		}
		return new String(str);
	}

	public static String getMD5(File file) {

		FileInputStream in = null;
		try {

			byte msg[] = new byte[(int) file.length()];

			in = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			int len = 0;
			int total_len = 0;
			while ((len = in.read(buffer)) != -1) {
				for (int i = 0; i < len; i++) {
					msg[total_len + i] = buffer[i];
				}
				total_len += len;
			}

			return MD5.byteToHexString(MD5.getMD5(msg));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static byte[] getMD5(byte[] message) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(message, 0, message.length);
			return md.digest();
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		}
		return null;
	}


}
