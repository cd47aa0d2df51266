/*
 * Response carrying the merged CDA as bytes with its MIME type, on top of EhrResponseBase.
 * toString reports only whether the bytes are present.
 */
package com.lanbelor.ehr.base.plugin.cda.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class CdaMergeRsp extends EhrResponseBase {

	private static final long serialVersionUID = -5789370042175872911L;
	/**
	 * Null until a constructor or setCda supplies the merged document; the MIME type starts as an
	 * empty string.
	 */
	private byte[] byteCda							= null;
	private String strMimeType						= "";
		
	public CdaMergeRsp() {
		super();
	}

	public CdaMergeRsp(byte[] byteCda, String strMimeType) {
		super();
		this.byteCda = byteCda;
		this.strMimeType = strMimeType;
	}

	@Override
	public String toString(){
		StringBuilder sb = toStringBaseRsp(this.getClass());		
		sb.append("Cda :"		+ ((byteCda!=null)?"{is set}":"{null}") + "\n");
		sb.append("MimeType :"	+ strMimeType);
		return sb.toString();
	}

	public byte[] getCda() {
		return byteCda;
	}

	public void setCda(byte[] byteCda) {
		this.byteCda = byteCda;
	}

	public String getMimeType() {
		return strMimeType;
	}

	public void setMimeType(String strMimeType) {
		this.strMimeType = strMimeType;
	}
}
