/*
 * Request that lists the primary keys of the forward queue entries to delete. Only each
 * ForwardClientDto's pk string is kept, and no other field. Keys can come from the constructors or
 * from the two add methods, which apply different null handling.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtofw.forward.ForwardClientDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ForwardQueueDeleteRq extends EhrRequestBase implements Serializable {

    private static final long serialVersionUID = -2046341743752539537L;

    /**
     * Duplicates are kept, so the same pk added twice appears twice.
     */
    private ArrayList<String> listPk = new ArrayList<String>();

    public ForwardQueueDeleteRq() {
    }

    /**
     * When given an ArrayList, Java picks this more specific overload over the List one. Both copy
     * each pk, including null values, and throw NullPointerException on a null element or a null
     * list.
     */
    public ForwardQueueDeleteRq(ArrayList<ForwardClientDto> listForwardClientDto) {
        for (ForwardClientDto forwardClientDto : listForwardClientDto)
            listPk.add(forwardClientDto.getPk());
    }

    public ForwardQueueDeleteRq(List<ForwardClientDto> listForwardClientDto) {
        for (ForwardClientDto forwardClientDto : listForwardClientDto)
            listPk.add(forwardClientDto.getPk());
    }

    /**
     * Returns the live list, so changes made by the caller change this request.
     */
    public ArrayList<String> getListPk() {
        return listPk;
    }

    /**
     * Only this method filters. A null entry or an entry with a null pk is silently skipped
     * instead of being added.
     */
    public void addPkFromForwardClientDto(ForwardClientDto forwardClientDto) {
        if (forwardClientDto != null && forwardClientDto.getPk() != null)
            listPk.add(forwardClientDto.getPk());
    }

    /**
     * Unlike the single-entry overload, this adds every pk unchecked, including null ones, and
     * throws on a null element.
     */
    public void addPkFromForwardClientDto(List<ForwardClientDto> listForwardClientDto) {
        for (ForwardClientDto forwardClientDto : listForwardClientDto)
            listPk.add(forwardClientDto.getPk());
    }

    /**
     * For keys "a" and "b" this yields "----ForwardQueueDeleteRq----\nPk: a-----\nPk: b-----".
     * Each key is on its own line and is followed by five dashes.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("----ForwardQueueDeleteRq----");
        for (String pk : listPk) {
            stringBuilder.append("\n");
            stringBuilder.append("Pk: " + pk);
            stringBuilder.append("-----");
        }
        return stringBuilder.toString();
    }
}
