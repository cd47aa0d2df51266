/*
 * Serializable result of storeTRC and invalidateTRC, holding only a TRCRspStatus and a message.
 * TRCWSStore fills the message with the status constant's name, such as SUCCESS.
 */
package com.lanbelor.ehr.ws.remoting.trc;

import java.io.Serializable;

public class TRCStoreRsp implements Serializable{

	private static final long serialVersionUID = -5487580305089354443L;

	/**
	 * Null when built with the no-argument constructor, until setRspStatus is called.
	 */
	private TRCRspStatus rspStatus = null;
	
	private String rspStatusMessage = null;
	
	

	public TRCStoreRsp() {
	}
	
	

	public TRCStoreRsp(TRCRspStatus rspStatus, String rspStatusMessage) {
		super();
		this.rspStatus = rspStatus;
		this.rspStatusMessage = rspStatusMessage;
	}



	public TRCRspStatus getRspStatus() {
		return rspStatus;
	}


	public void setRspStatus(TRCRspStatus rspStatus) {
		this.rspStatus = rspStatus;
	}


	public String getRspStatusMessage() {
		return rspStatusMessage;
	}


	public void setRspStatusMessage(String rspStatusMessage) {
		this.rspStatusMessage = rspStatusMessage;
	}
	
	
}
