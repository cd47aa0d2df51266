/*
 * Request carrying a list of ForwardClientDto entries plus a withDataFileAndProps flag. The
 * list-based constructor builds a new dto for each input that holds only its pk and active value.
 * Any other fields of the input dtos are therefore not carried by this request.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtofw.forward.ForwardClientDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ForwardQueueRetryRq extends EhrRequestBase implements Serializable{
 	private static final long serialVersionUID = -6683326386215409085L;

	private ArrayList<ForwardClientDto> listForwardClientDto;
	private boolean withDataFileAndProps;

	public ForwardQueueRetryRq() {
		super();
		listForwardClientDto = new ArrayList<ForwardClientDto>();
	}

	public ForwardQueueRetryRq(List<ForwardClientDto> listCdto, boolean withDataFileAndProps) {
		super();
		listForwardClientDto = new ArrayList<ForwardClientDto>();
		// A null list throws NullPointerException here; an empty list gives a request with an
		// empty list.
		for (ForwardClientDto fqCdto : listCdto) {
			ForwardClientDto tempFqCdto = new ForwardClientDto();
			tempFqCdto.setPk(fqCdto.getPk());
			tempFqCdto.setActive(fqCdto.getActive());
			
			this.listForwardClientDto.add(tempFqCdto);
		}
		this.withDataFileAndProps = withDataFileAndProps;
	}

	
	
    /**
     * Returns the live list, so entries can be added after construction.
     */
    public ArrayList<ForwardClientDto> getListForwardClientDto() {
        return listForwardClientDto;
    }

    public boolean isWithDataFileAndProps() {
		return withDataFileAndProps;
	}

	public void setWithDataFileAndProps(boolean withDataFileAndProps) {
		this.withDataFileAndProps = withDataFileAndProps;
	}

	public String toString() {
    	StringBuilder stringBuilder= new StringBuilder();
    	stringBuilder.append("----ForwardQueueRetryRq----");
    	// No separator is added between the header, the flag and each dto's own toString output.
    	stringBuilder.append("WithDataFileAndProps: " + withDataFileAndProps);
    	for (ForwardClientDto cdto : listForwardClientDto) {
    		stringBuilder.append(cdto);
    	}
    	return stringBuilder.toString();

    }
	
}
