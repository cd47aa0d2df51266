package com.lanbelor.groups.cluster.msg;

import java.io.Serializable;

/**
 * The answer of a member to a message: a header (its value is optional) and the response object. Both
 * travel back to the sender by Java serialization.
 */
public class MessageRsp implements Serializable {

	private static final long serialVersionUID = 1L;

	private MessageHeader header;
	private Object rspObj;

	public MessageRsp(MessageHeader header, Object rspObj) {
		this.header = header;
		this.rspObj = rspObj;
	}

	public MessageHeader getHeader() {
		return header;
	}

	public Object getRspObj() {
		return rspObj;
	}

	public String toString() {
		return "MessageRsp[" + header + ", rspObj=" + rspObj + "]";
	}

}
