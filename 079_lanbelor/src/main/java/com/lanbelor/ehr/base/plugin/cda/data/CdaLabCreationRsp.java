/*
 * Carries the result of building a laboratory CDA: the document bytes, a MIME type and a format
 * code, on top of EhrResponseBase. toString adds these after the base response text and shows the
 * bytes only as set or null.
 */
package com.lanbelor.ehr.base.plugin.cda.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class CdaLabCreationRsp extends EhrResponseBase {
	private static final long serialVersionUID = 6709951822255061360L;
	/**
	 * Null until a constructor or setCda supplies it, while the MIME type and format code start as
	 * empty strings.
	 */
	private byte[] byteCda								= null;
	private String strMimeType							= "";
	private String strFormatCode						= "";
	
	public CdaLabCreationRsp() {
		super();
	}
	
	public CdaLabCreationRsp(byte[] byteCda, String strMimeType, String strFormatCode) {
		super();
		this.byteCda = byteCda;
		this.strMimeType = strMimeType;
		this.strFormatCode = strFormatCode;
	}
	
	@Override
	public String toString(){
		StringBuilder sb = toStringBaseRsp(this.getClass());
		sb.append("Cda :" + ((byteCda != null)?"{is set}":"{null}")+ "\n");
		sb.append("MimeType :" + strMimeType+ "\n");
		sb.append("FormatCode :" + strFormatCode);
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

	public String getFormatCode() {
		return strFormatCode;
	}

	public void setFormatCode(String strFormatCode) {
		this.strFormatCode = strFormatCode;
	}
}
