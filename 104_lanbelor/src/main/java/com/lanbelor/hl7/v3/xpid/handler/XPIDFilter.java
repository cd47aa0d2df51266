/*
 * Accepts a transaction only when it is a SOAP ITI44 PIX duplicate-resolved request whose reason
 * code fully matches a configured regular expression. The pattern is read after code-system
 * initialisation from the reasonCode attribute, or from the filter key when that attribute is
 * absent. The IdHolder comes from the cache that XPIDParsingHandler fills, and is parsed on demand
 * when no handler has cached it yet.
 */
package com.lanbelor.hl7.v3.xpid.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.hl7.v3.define.HL7V3MessageID;
import com.lanbelor.hl7.v3.xpid.parser.IdHolder;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.filter.SusiBaseInstanceFilter;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;

public class XPIDFilter extends SusiBaseInstanceFilter
{
    /**
     * Regular expression tested with String.matches, so it must cover the whole code.
     */
    String reasonCode;

    @Override
    public void afterInitCS() throws CodeSystemException
    {
        super.afterInitCS();
        this.reasonCode = getAttrVal("reasonCode");
        if(reasonCode == null)
            this.reasonCode  = this.getKey();
    }

    public boolean filter(SusiTransactionData data, SusiFilterObject filterObject, STL stl) throws CodeSystemException
    {
        if(!(data instanceof SusiSoapTransactionData))
        {
            stl.warn("XPIDFilter - SusiTransactionData NOT instanceof SusiHttpTransactionData - unable to filter, return false");
            return false;
        }
        if(!((SusiSoapTransactionData)data).soapAction().rqAction().equals(HL7V3MessageID.ITI44_PIX_DUPLICATE_RESOLVED.id()))
        {
            stl.warn("XPIDFilter - NO ITI44_PIX_DUPLICATE_RESOLVED - unable to filter, return false for action :" + ((SusiSoapTransactionData)data).soapAction().rqAction());
            return false;
        }
        // A parse here also stores the IdHolder and the other XPID values in the cache, so later
        // handlers reuse them.
        IdHolder idh = (IdHolder)data.getCachedObject(XPIDParsingHandler.CACHE_KEY_XPID_ID_HOLDER);
        if(idh == null)
        {
            try
            {
                idh = XPIDParsingHandler.extractIds(((SusiSoapTransactionData)data), ((STLSoap)stl), this.buildCfgHierarchyInfo());
            } catch (SException e)
            {
                throw new CodeSystemException(e);
            }
        }
        if(idh.getReasonCode()  == null || idh.getReasonCode().getCode() == null)
        {
            stl.trace("XPIDFilter - reason code is null - unable to fitler - return false");
            return false;
        }
        // For example, the pattern "1|2" accepts the code "2" but not "12".
        if(idh.getReasonCode().getCode().matches(reasonCode))
        {
            return true;
        }
        else
            return false;
    }
}
