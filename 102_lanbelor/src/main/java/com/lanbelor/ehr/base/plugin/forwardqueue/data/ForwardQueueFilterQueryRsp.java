/*
 * Response holding a page of ForwardClientDto entries together with a page size. Every constructor
 * routes through the pageSize constructor, and those without a size use 10. Reads of the list go
 * through the inherited mapping method.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.data;

import com.melvitro.cldtofw.forward.ForwardClientDto;

import java.io.Serializable;
import java.util.ArrayList;

public class ForwardQueueFilterQueryRsp extends ForwardQueuePropsQueryRsp implements Serializable {

    private static final long serialVersionUID = -2425422294552898036L;

    /**
     * Initialised at declaration, so it is never null. Entries are only added through the
     * list-taking constructors.
     */
    private ArrayList<ForwardClientDto> listForwardClientDto = new ArrayList<ForwardClientDto>();

    private int pageSize = 0;

    public ForwardQueueFilterQueryRsp() {
        this(10);
    }

    public ForwardQueueFilterQueryRsp(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Copies the argument's elements into this response's own list, so later additions to or
     * removals from the caller's list do not change it. A null argument throws
     * NullPointerException.
     */
    public ForwardQueueFilterQueryRsp(ArrayList<ForwardClientDto> listForwardClientDto) {
        this(10);
        this.listForwardClientDto.addAll(listForwardClientDto);
    }

    public ForwardQueueFilterQueryRsp(ArrayList<ForwardClientDto> listForwardClientDto, int pageSize) {
        this(pageSize);
        this.listForwardClientDto.addAll(listForwardClientDto);
    }

    public ArrayList<ForwardClientDto> getListForwardClientDto() {
        // Returns whatever the inherited mapper produces from the stored list, not the list
        // itself.
        return getListForwardClientDtoAndMapProps(listForwardClientDto);
    }

    /**
     * Accepts any int. Nothing compares it with the number of entries actually held.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Appends each raw entry back to back with no separator after the header line.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("------ForwardQueueFilterQueryRsp------");
        stringBuilder.append("\n");
        for (ForwardClientDto forwardClientDto : listForwardClientDto) {
            stringBuilder.append(forwardClientDto);
        }
        return stringBuilder.toString();
    }
}
