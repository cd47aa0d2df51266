/*
 * Response holding a single ForwardClientDto. Reads pass it through the inherited mapping method
 * and return the mapped form when there is one.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.data;

import com.melvitro.cldtofw.forward.ForwardClientDto;

import java.io.Serializable;
import java.util.ArrayList;

public class ForwardQueueDetailQueryRsp extends ForwardQueuePropsQueryRsp implements Serializable {

    private static final long serialVersionUID = -7083246123529722396L;

    private ForwardClientDto forwardClientDto = null;

    public ForwardClientDto getForwardClientDto() {
        // The single entry goes to the inherited mapper, which returns a list. If that list has at
        // least one element, the first element is returned. An empty result falls back to the
        // stored entry unchanged.
        ArrayList<ForwardClientDto> fqDto = getListForwardClientDtoAndMapProps(forwardClientDto);
        if (fqDto.size() > 0) {
            return fqDto.get(0);
        }
        return forwardClientDto;
    }

    public void setForwardClientDto(ForwardClientDto forwardClientDto) {
        this.forwardClientDto = forwardClientDto;
    }

    /**
     * Prints the stored entry as it is, not the mapped one, and prints "null" when none was set.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("-------ForwardQueueDetailQueryRsp--------");
        stringBuilder.append("\n");
        stringBuilder.append(forwardClientDto);
        return stringBuilder.toString();
    }

}
