package com.talrarex.PZ.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

/**
 * Sumy kontrolne plików (np. do wykrycia zmiany pliku konfiguracyjnego).
 * 
 */
public class ChecksumUtils {

	/**
	 * Metoda zwraca sumę kontrolną SHA-1 pliku zapisaną szesnastkowo małymi literami.
	 * 
	 * @param path ścieżka do pliku
	 * @return suma kontrolna pliku
	 */
	public static String getFileSHA1Checksum(String path) throws NoSuchAlgorithmException, IOException {

		MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");

		try (InputStream inputStream = new FileInputStream(path)) {

			byte[] buffer = new byte[8192];
			int read;

			while ((read = inputStream.read(buffer)) != -1) {

				messageDigest.update(buffer, 0, read);
			}
		}

		return Hex.encodeHexString(messageDigest.digest());
	}
}
