package com.lanbelor.xds.util;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.obj.values.XdsValueString;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;

/**
 * The ELGA hash of a document entry: SHA-256 over the entry's patient id, status, unique id, document
 * hash, size and creation time and its reference ids of the given identifier type, so that a change
 * of any of them shows.
 */
public class ElgaHashUtil
{
	/**
	 * @param secret put before the values (none when null)
	 * @param base64 the hash in Base64, else in lower case hex
	 * @param refIdIdentifierType the identifier type (5th CXi component) of the reference ids taken
	 *            in; none when null
	 */
	public String buildElgaHash(String secret, XdsDoc doc, SusiTransactionInstance trans, boolean base64, String refIdIdentifierType)
			throws SException
	{
		StringBuilder sb = new StringBuilder();
		if (secret != null) sb.append(secret);
		sb.append('|').append(value(doc, XdsDoc.T_PatId.getId()));
		sb.append('|').append(value(doc, XdsDoc.T_Status.getId()));
		sb.append('|').append(value(doc, XdsDoc.T_UniqueID.getId()));
		sb.append('|').append(value(doc, XdsDoc.T_Hash.getId()));
		sb.append('|').append(value(doc, XdsDoc.T_Size.getId()));
		sb.append('|').append(value(doc, XdsDoc.T_CreationTime.getId()));
		XdsValue refIds = doc.getTagMap().get(XdsDoc.T_RefIdList.getId());
		if (refIdIdentifierType != null && refIds != null)
		{
			for (String refId : (List<String>) refIds.value())
			{
				String[] cxi = refId.split("\\^", -1);
				if (cxi.length > 4 && refIdIdentifierType.equals(cxi[4])) sb.append('|').append(refId);
			}
		}
		trans.stl().trace("ELGA hash input: " + sb);
		try
		{
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(sb.toString().getBytes(SSysCfgImpl.instance().getEncodingCharset()));
			if (base64) return Base64.getEncoder().encodeToString(hash);
			StringBuilder hex = new StringBuilder();
			for (byte b : hash)
				hex.append(String.format("%02x", b));
			return hex.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new SException(SExceptionInfoXDS.UnexpectedError, e.getMessage(), e);
		}
	}

	/**
	 * Sets the entry's ELGA hash (tag ElgaHash) to the one built from its values (no secret).
	 */
	public void repairElgaHash(XdsDoc doc, SusiTransactionInstance trans, boolean base64, String refIdIdentifierType) throws SException
	{
		String hash = buildElgaHash(null, doc, trans, base64, refIdIdentifierType);
		trans.stl().debug("ELGA hash of " + doc.getUUID(false) + " repaired: " + hash);
		doc.getTagMap().put(XdsDoc.T_ElgaHash.getId(), new XdsValueString(hash));
	}

	private static String value(XdsDoc doc, String tagId)
	{
		XdsValue v = doc.getTagMap().get(tagId);
		return v != null && v.value() != null ? v.toString() : "";
	}
}
