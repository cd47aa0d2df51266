/*
 * Response returning a list of ForwardClientDto objects on top of EhrResponseBase. Every
 * constructor creates a new ArrayList, so the field is never null after construction. The two
 * list-taking constructors add the given elements themselves into that new list.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtofw.forward.ForwardClientDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ForwardQueueRetryRsp extends EhrResponseBase implements Serializable{
	private static final long serialVersionUID = -7939755841584307415L;

	private ArrayList<ForwardClientDto> listForwardClientDto;

	public ForwardQueueRetryRsp() {
		super();
		listForwardClientDto = new ArrayList<ForwardClientDto>();
	}
	
	public ForwardQueueRetryRsp(ArrayList<ForwardClientDto> listForwardClientDto) {
		super();
		this.listForwardClientDto = new ArrayList<ForwardClientDto>();
		this.listForwardClientDto.addAll(listForwardClientDto);
	}

	/**
	 * Accepting any List lets callers pass other list types; an ArrayList argument selects the
	 * more specific ArrayList constructor above, with the same result.
	 */
	public ForwardQueueRetryRsp(List<ForwardClientDto> listForwardClientDto) {
		super();
		this.listForwardClientDto = new ArrayList<ForwardClientDto>();
		this.listForwardClientDto.addAll(listForwardClientDto);
	}

    public ArrayList<ForwardClientDto> getListForwardClientDto() {
        return listForwardClientDto;
    }

    public String toString() {
    	StringBuilder stringBuilder= new StringBuilder();
    	stringBuilder.append("---ForwardQueueRetryRsp---");
    	for (ForwardClientDto cdto : listForwardClientDto) {
    		stringBuilder.append(cdto);
    	}
    	return stringBuilder.toString();
    }
}
