/*
 * Holds a certificate upload request and its response together as one Serializable object, so the
 * pair can be stored and read back later. Both fields can be changed through setters, and either
 * one may be null.
 */
package com.lanbelor.ehr.base.plugin.xdssource.handler;

import com.lanbelor.ehr.base.plugin.xdssource.data.XdsCertificateUploadRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsCertificateUploadRsp;

import java.io.Serializable;

/**
 * StoreObject for storing a certificate upload request/response pair.
 * 
 *
 */
public class CertificateUploadStoreObj implements Serializable {

	/**
	 * Fixed so that a stored, serialized instance can still be read after this class is
	 * recompiled.
	 */
	private static final long serialVersionUID = -559306662888212435L;
	
	private XdsCertificateUploadRq request;
	private XdsCertificateUploadRsp response;
	
	/**
	 * Both fields start null, and toString then prints "null" for each of them.
	 */
	public CertificateUploadStoreObj() {
		this.request = null;
		this.response = null;
	}
	
	public CertificateUploadStoreObj(XdsCertificateUploadRq request, XdsCertificateUploadRsp response) {
		this.request = request;
		this.response = response;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("*** CertificateUploadStoreObj ***\n");
		sb.append("--> Request:\n" + this.request + "\n");
		sb.append("--> Response:\n" + this.response + "\n");
		sb.append("\n");
		
		return sb.toString();
	}
	
	public XdsCertificateUploadRsp getRsp() {
		return response;
	}
	
	public void setRsp(XdsCertificateUploadRsp rsp) {
		this.response = rsp;
	}
	
	public void setRq(XdsCertificateUploadRq rq) {
		this.request = rq;
	}
	
	public XdsCertificateUploadRq getRq() {
		return request;
	}

}
