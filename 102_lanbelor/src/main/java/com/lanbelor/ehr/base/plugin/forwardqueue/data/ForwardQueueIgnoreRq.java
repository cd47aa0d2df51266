/*
 * Request that lists the queue entries to ignore, together with a flag for data file and props.
 * The constructor builds a new, reduced ForwardClientDto for each input entry, carrying only its
 * pk and active values. The caller's list and objects are therefore never held by the request.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtofw.forward.ForwardClientDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ForwardQueueIgnoreRq extends EhrRequestBase implements Serializable {

    private static final long serialVersionUID = 8452550416759697123L;

    /**
     * Holds the reduced copies made in the constructor, never the caller's own objects.
     */
    private ArrayList<ForwardClientDto> listForwardClientDto = new ArrayList<ForwardClientDto>();

    private boolean withDataFileAndProps = false;

    public ForwardQueueIgnoreRq() {
    }

    /**
     * Only pk and active are copied into each new ForwardClientDto, and every other field keeps
     * whatever a fresh instance holds. A null list or a null element throws NullPointerException
     * before the flag is stored.
     */
    public ForwardQueueIgnoreRq(List<ForwardClientDto> listForwardClientDto, boolean withDataFileAndProps) {
        for (ForwardClientDto forwardClientDto : listForwardClientDto) {
            ForwardClientDto newForwardClientDto = new ForwardClientDto();
            newForwardClientDto.setPk(forwardClientDto.getPk());
            newForwardClientDto.setActive(forwardClientDto.getActive());
            this.listForwardClientDto.add(newForwardClientDto);
        }
        this.withDataFileAndProps = withDataFileAndProps;
    }

    /**
     * Returns the live list, so entries added by the caller become part of the request.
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

    /**
     * The flag text follows the header on the same line with no separator, and the entries are
     * then appended back to back.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("----ForwardQueueIgnoreRq----");
        stringBuilder.append("WithDataFileAndProps: " + withDataFileAndProps);
        for (ForwardClientDto forwardClientDto : listForwardClientDto) {
            stringBuilder.append(forwardClientDto);
        }
        return stringBuilder.toString();
    }

}
