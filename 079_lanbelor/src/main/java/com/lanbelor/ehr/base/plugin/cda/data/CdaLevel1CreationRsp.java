/*
 * Response holding the generated level-1 CDA bytes and their MIME type on top of EhrResponseBase.
 * toString reports the bytes only as set or null after the base response text.
 */
package com.lanbelor.ehr.base.plugin.cda.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class CdaLevel1CreationRsp extends EhrResponseBase {

	private static final long serialVersionUID = 3500190795355623433L;
	
	private byte[] byteCda			= null;
	private String strMimeType		= "";
	
	public CdaLevel1CreationRsp() {
		super();
	}
	
	public CdaLevel1CreationRsp(byte[] byteCda, String strMimeType) {
		super();
		this.byteCda = byteCda;
		this.strMimeType = strMimeType;
	}
	
	@Override
	public String toString(){
		StringBuilder sb = toStringBaseRsp(this.getClass());
		// Only presence is printed, so a document of any size adds one short line.
		sb.append("Cda :" + ((byteCda!=null)?"{is set}":"{null}") + "\n");
		sb.append("MimeType :" + strMimeType);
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
