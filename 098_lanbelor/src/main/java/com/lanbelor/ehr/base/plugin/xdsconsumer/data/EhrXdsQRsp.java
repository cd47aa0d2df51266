/*
 * Query response pairing a PatientContentClientDto with an optional list of partial errors and a
 * list of date groups, each set independently. toString reports the content and the partial errors
 * but not the date groups.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.util.ArrayList;
import java.util.Iterator;

public class EhrXdsQRsp extends EhrResponseBase {
    private static final long serialVersionUID = -4364086316358918074L;
    
    private PatientContentClientDto     _rspData                        = null;
    /**
     * Null and an empty list are treated alike when printing, and both produce the "empty" marker.
     */
    private ArrayList<XdsQPartialError> _partialErros                   = null;
    private ArrayList<DateGroup>   dateGroups                       = null;
    
    public EhrXdsQRsp() {}
    
    @Override
    public String toString()
    {
        StringBuilder sb = toStringBaseRsp(this.getClass());
        
        // An unset response prints NOT_SET in place of the content.
        sb.append((_rspData == null) ? "NOT_SET" : _rspData.toString());
        sb.append("\n");
        
        sb.append("*** Partial Errors ***");
        // Each partial error is appended on its own line after the header. No newline follows the
        // header, so the first error's text sits on the header line; an empty list yields "***
        // Partial Errors *** empty".
        if ((_partialErros != null) && (_partialErros.size() > 0)) {
            Iterator<XdsQPartialError> it = _partialErros.iterator();
            while (it.hasNext())
            {
                sb.append(it.next().toString() + "\n");
            }
        }
        else {
            sb.append(" empty\n");
        }
        sb.append("\n");
        
        return sb.toString();
    }
    
    public void setResponseData(PatientContentClientDto rspData) {
        _rspData = rspData;
    }
    
    public PatientContentClientDto getResponseData() {
        return _rspData;
    }
    
    public void setPartialErros(ArrayList<XdsQPartialError> partialErros) {
        _partialErros = partialErros;
    }
    
    public ArrayList<XdsQPartialError> getPartialErros() {
        return _partialErros;
    }
    
    public void setDateGroups(ArrayList<DateGroup> dateGroups) {
        this.dateGroups = dateGroups;
    }

    public ArrayList<DateGroup> getDateGroups() {
        return dateGroups;
    }
}
