/*
 * Contract for building one FHIR resource from the entries grouped under a profile. Each Profile
 * constant holds one implementation, and init can return null.
 */
package com.lanbelor.mxde.fhir.r4.profiling.mapper;

import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.exception.SException;
import com.lanbelor.mxde.holder.MXDEHolder;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.hl7.fhir.r4.model.DomainResource;

public interface ProfileMapper {

    DomainResource init(List<? extends Entry> entries, MXDEHolder holder, STL stl) throws SException;

}
