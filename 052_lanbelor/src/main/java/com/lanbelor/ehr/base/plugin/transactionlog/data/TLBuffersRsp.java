/*
 * Response that holds two independent values: an STLBufferRsp payload, set by the constructor or
 * setData, and an STLBuffer, set only through setBuffer.
 */
package com.lanbelor.ehr.base.plugin.transactionlog.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.lanbelor.translog.query.obj.STLBuffer;
import com.lanbelor.translog.query.obj.STLBufferRsp;

public class TLBuffersRsp extends EhrResponseBase {

	/**
	 * Default
	 */
	private static final long serialVersionUID = 7338865627378401L;

	/**
	 * Data
	 */
	private STLBufferRsp data;

	private STLBuffer buffer;

	/**
	 * Simple ct
	 */
	public TLBuffersRsp() {
	}

	/**
	 * @param data
	 */
	public TLBuffersRsp(STLBufferRsp data) {
		this.data = data;
	}

	public final STLBuffer getBuffer() {
		return buffer;
	}

	public final void setBuffer(STLBuffer buffer) {
		this.buffer = buffer;
	}

	/**
	 * Access
	 * 
	 * @return
	 */
	public final STLBufferRsp getData() {
		return data;
	}

	/**
	 * Access
	 * 
	 * @param data
	 */
	public final void setData(STLBufferRsp data) {
		this.data = data;
	}

	/**
	 * Only the payload is printed and the buffer is left out; concatenation turns a null payload
	 * into null rather than throwing.
	 */
	@Override
	public final String toString() {
		return "" + this.data;
	}
}
