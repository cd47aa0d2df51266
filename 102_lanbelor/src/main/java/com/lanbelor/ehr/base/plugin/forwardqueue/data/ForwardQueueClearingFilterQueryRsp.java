/*
 * Response that holds a list of ForwardClientDto entries. Reads of the list go through the
 * inherited getListForwardClientDtoAndMapProps, so callers get that method's result rather than
 * the stored list itself.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.data;

import com.melvitro.cldtofw.forward.ForwardClientDto;

import java.io.Serializable;
import java.util.ArrayList;

public class ForwardQueueClearingFilterQueryRsp extends ForwardQueuePropsQueryRsp implements Serializable {

    private static final long serialVersionUID = -3356687394744653004L;

    /**
     * Starts empty and is replaced wholesale by the setter, which stores the caller's list
     * reference without copying it.
     */
    private ArrayList<ForwardClientDto> listForwardClientDto = new ArrayList<ForwardClientDto>();

    @Override
    public String toString() {
        // Only the inherited base text and a fixed label are printed; the list entries never
        // appear in this output.
        StringBuilder sb = toStringBaseRsp(this.getClass());
        sb.append("------ForwardQueueFilterQueryRsp------");
        sb.append("\n");

        return sb.toString();
    }


    public ArrayList<ForwardClientDto> getListForwardClientDto() {
        // The stored list is passed through the inherited mapping step on every call, so the
        // result depends on that step rather than on this field alone.
        return getListForwardClientDtoAndMapProps(listForwardClientDto);
    }

    public void setListForwardClientDto(ArrayList<ForwardClientDto> listForwardClientDto) {
        this.listForwardClientDto = listForwardClientDto;
    }

}
