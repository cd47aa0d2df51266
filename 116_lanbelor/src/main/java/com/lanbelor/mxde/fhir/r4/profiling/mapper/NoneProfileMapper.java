/*
 * Mapper held by the NONE profile: it builds nothing and returns null for any input.
 */
package com.lanbelor.mxde.fhir.r4.profiling.mapper;

import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.hl7.fhir.r4.model.DomainResource;

public class NoneProfileMapper implements ProfileMapper{

    @Override
    public DomainResource init(List<? extends Entry> entries, MXDEHolder holder, STL stl) {
        return null;
    }
}
