package com.lanbelor.xds.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The hash of a document as the XDS metadata holds it (the "hash" slot): SHA-1 of the content,
 * lower case hex.
 */
public class DocumentHashCreator
{
	public static String createHash(File document) throws NoSuchAlgorithmException, FileNotFoundException, IOException
	{
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		try(InputStream in = new FileInputStream(document))
		{
			byte[] buffer = new byte[65536];
			int n;
			while((n = in.read(buffer)) != -1)
				sha1.update(buffer, 0, n);
		}
		StringBuilder sb = new StringBuilder();
		for(byte b : sha1.digest())
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
