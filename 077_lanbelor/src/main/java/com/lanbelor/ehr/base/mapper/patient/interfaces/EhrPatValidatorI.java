/*
 * Contract for a validator: two flag methods that take a client DTO and an STLSoap value and may
 * throw, plus two setting getters and one setter.
 */
package com.lanbelor.ehr.base.mapper.patient.interfaces;

import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public interface EhrPatValidatorI
{
    public void flagPatient(EhrPatientClientDto pat, STLSoap nfo) throws Exception;
    public void flagEhrPidType(EhrPIDClientDto pid, STLSoap nfo ) throws Exception;

    public int getSubSetPatIdBehavior();
    public boolean isAllowRemoteSubmit();

    public void setHomeCommunityID( String homCmyId );

}
