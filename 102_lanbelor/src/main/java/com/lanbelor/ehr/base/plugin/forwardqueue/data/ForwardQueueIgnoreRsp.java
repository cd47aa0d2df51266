/*
 * Response that holds a list of ForwardClientDto entries copied from the caller's list, with a
 * getter and a toString over them. The default constructor leaves the list empty.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtofw.forward.ForwardClientDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ForwardQueueIgnoreRsp extends EhrResponseBase implements Serializable {

    private static final long serialVersionUID = 8155882094848156666L;

    /**
     * Never null, because every constructor adds to this list instead of replacing it.
     */
    private ArrayList<ForwardClientDto> listForwardClientDto = new ArrayList<ForwardClientDto>();

    public ForwardQueueIgnoreRsp() {
    }

    /**
     * When given an ArrayList, Java picks this overload over the List one. Both copy the element
     * references into this response's own list, so later changes to the caller's list do not
     * affect it.
     */
    public ForwardQueueIgnoreRsp(ArrayList<ForwardClientDto> listForwardClientDto) {
        this.listForwardClientDto.addAll(listForwardClientDto);
    }

    public ForwardQueueIgnoreRsp(List<ForwardClientDto> listForwardClientDto) {
        this.listForwardClientDto.addAll(listForwardClientDto);
    }

    /**
     * Returns the live list, so caller changes alter the response.
     */
    public ArrayList<ForwardClientDto> getListForwardClientDto() {
        return listForwardClientDto;
    }

    /**
     * Appends each entry directly after the header with no separators between them.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("---ForwardQueueIgnoreRsp---");
        for (ForwardClientDto forwardClientDto : listForwardClientDto) {
            stringBuilder.append(forwardClientDto);
        }
        return stringBuilder.toString();
    }

}
