/*
 * Response carrying one ForwardClientDto on top of EhrResponseBase.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtofw.forward.ForwardClientDto;

import java.io.Serializable;

public class ForwardQueueUpdateDataFileRsp extends EhrResponseBase implements Serializable{
	private static final long serialVersionUID = 7809695144184130728L;
	
	
	private ForwardClientDto forwardClientDto;

	public ForwardQueueUpdateDataFileRsp() {
		super();
		// Starts with an empty dto rather than null, while the other constructor and the setter
		// store whatever is passed, null included.
		forwardClientDto = new ForwardClientDto();
	}

	public ForwardQueueUpdateDataFileRsp(ForwardClientDto cdto) {
		super();
		this.forwardClientDto = cdto;
	}

	public ForwardClientDto getForwardClientDto() {
		return forwardClientDto;
	}

	public void setForwardClientDto(ForwardClientDto cdto) {
		this.forwardClientDto = cdto;
	}
	
    public String toString() {
    	StringBuilder stringBuilder= new StringBuilder();
    	stringBuilder.append("-----ForwardQueueUpdateDataFileRsp-----");
    	// The dto's own toString is appended right after the header with no separator; a null dto
    	// prints as null.
    	stringBuilder.append(forwardClientDto);
    	return stringBuilder.toString();
    }
}
