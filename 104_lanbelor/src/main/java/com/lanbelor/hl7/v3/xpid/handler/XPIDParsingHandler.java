/*
 * Parses an ITI44 PIX duplicate-resolved HL7 v3 message into an IdHolder and publishes its ids in
 * the transaction data cache under the CACHE_KEY_ constants for later handlers and filters.
 * execute rejects other message types, calls extractIds, then checks the reason code against the
 * supportedReasonCodes configuration resolved in classLoaded. extractIds is static so XPIDFilter
 * can parse a message the same way when no handler has cached an IdHolder. It logs and caches each
 * value in turn and throws when the local patient id or the previous XPID is missing.
 */
package com.lanbelor.hl7.v3.xpid.handler;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXPID;
import com.lanbelor.hl7.v3.define.HL7V3MessageID;
import com.lanbelor.hl7.v3.handler.HL7Handler;
import com.lanbelor.hl7.v3.xpid.parser.DuplicatesResolvedParser;
import com.lanbelor.hl7.v3.xpid.parser.IdHolder;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;

import org.w3c.dom.Element;

public class XPIDParsingHandler extends HL7Handler
{
    /**
     * Keys shared with XPIDFilter and later handlers; the IdHolder key holds the parsed object,
     * and the others hold strings or null.
     */
    public static final String CACHE_KEY_XPID_ID_HOLDER = "XpidIDHolder";
    public static final String CACHE_KEY_XPID_REASON_CODE = "XpidReasonCode";
    public static final String CACHE_KEY_XPID_NEW_XPID = "XpidNewXPid";
    public static final String CACHE_KEY_XPID_PREV_XPID = "XpidPrevXPid";
    public static final String CACHE_KEY_XPID_SRC_PID = "XpidSrcPid";
    public static final String CACHE_KEY_XPID_SUB_PID = "XpidSubSumPid";
    public static final String CACHE_KEY_XPID_REC_DEV_ID = "XpidRecDevId";
    public static final String CACHE_KEY_XPID_SND_DEV_ID = "XpidSndDevId";
    public static final String CACHE_KEY_XPID_REC_ORG_ID = "XpidRecOrgId";
    public static final String CACHE_KEY_XPID_SND_ORG_ID = "XpidSndOrgId";
    public static final String CACHE_KEY_XPID_MSG_ID = "XpidMsgId";

    /**
     * When null, checkReasonCodeSupported only logs a warning and accepts any non-null code.
     */
    private CodeObject supportedReasonCodes = null;
        
    @Override
    public void classLoaded() throws CodeSystemException
    {
        super.classLoaded();
        // Resolved once when the class loads, not per transaction.
        this.supportedReasonCodes = this.handler().filter().resolveHierarchical("supportedReasonCodes");
    }

    @Override
    public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException
    {
        if (!this.isPIXMergeAction(trans))
            throw new SException(SExceptionInfoXPID.NO_MRG_MSG, "found message not beeing of type '" + HL7V3MessageID.ITI44_PIX_DUPLICATE_RESOLVED.id() + "'", this.handler().buildCfgHierarchyInfo());
        
        // Parsing fills the transaction cache that later handlers read; a missing local patient id
        // or previous XPID throws here.
        IdHolder holder = XPIDParsingHandler.extractIds(trans.data(), trans.stl(), this.handler().buildCfgHierarchyInfo());
        
        // A missing reason code is passed on as null, which the check rejects.
        this.checkReasonCodeSupported(holder.getReasonCode() != null ? holder.getReasonCode().getCode() : null, trans.stl());
        
        return HandlerTerminationCondition.CONTINUE;
    }

    public static IdHolder extractIds(SusiSoapTransactionData data, STLSoap stl, String handlerPathLogInfo) throws SException
    {
        // Root element of the SOAP request body, i.e. the HL7 v3 message.
        Element v3Message = data.soapRqBodyRootElem();      

        String reasonCodeValue = null;
        IdHolder idh = DuplicatesResolvedParser.parse(v3Message);
        
        if(idh.getReasonCode() != null)
            reasonCodeValue = idh.getReasonCode().getCode();
        stl.info("XPIDParsingHandler.extractIds: reasonCode : " + reasonCodeValue);
        // Cached as null when the message carries no reason code; the rejection happens later in
        // checkReasonCodeSupported.
        data.storeCachedObject(CACHE_KEY_XPID_REASON_CODE, reasonCodeValue);

        stl.info("XPIDParsingHandler.extractIds: newXPID : " + idh.getNewXPID());
        // Each identifier is converted by toXC, added to the log's index IDs, and cached as that
        // string.
        String cx = toXC(idh.getNewXPID());
        stl.addIndexIDs(cx);
        data.storeCachedObject(CACHE_KEY_XPID_NEW_XPID, cx);

        // Throwing here leaves the reason code and new XPID already cached while the IdHolder key
        // stays unset.
        if(idh. getSrcPatId() == null)
            throw new SException(SExceptionInfoXPID.LOCPATID_MISSING, "local patientId missing", handlerPathLogInfo);
        stl.info("XPIDParsingHandler.extractIds: srcPatId: " + idh.getSrcPatId());
        cx = toXC(idh.getSrcPatId());
        stl.addIndexIDs(cx);
        data.storeCachedObject(CACHE_KEY_XPID_SRC_PID, cx);

        if(idh. getPrevXPID() == null)
            throw new SException(SExceptionInfoXPID.PREVXPID_MISSING, "previous XPid missing", handlerPathLogInfo);
        stl.info("XPIDParsingHandler.extractIds: prevXPID: " + idh.getPrevXPID());
        cx = toXC(idh.getPrevXPID());
        stl.addIndexIDs(cx);
        data.storeCachedObject(CACHE_KEY_XPID_PREV_XPID, cx);

        // A subsumed local patient id marks a local merge; without one the message is treated as a
        // link change, as the log lines record.
        II val = idh.getSrcPatIdsubsumed();
        if(val != null)
        {
            stl.info("XPIDParsingHandler.extractIds: srcPatIdsubsumed: " + val + " --> LOCAL_MERGE");
            cx = toXC(idh.getSrcPatIdsubsumed());
            stl.addIndexIDs(cx);
            data.storeCachedObject(CACHE_KEY_XPID_SUB_PID, cx);
        }
        else
            stl.debug("XPIDParsingHandler.extractIds: srcPatIdsubsumed: 'null' --> LINK_CHANGE");
        
        stl.debug("cache XPID IdHolder with key :" + CACHE_KEY_XPID_ID_HOLDER);
        // Cached only after the mandatory ids are checked, so an IdHolder stored under this key
        // here has passed those checks.
        data.storeCachedObject(CACHE_KEY_XPID_ID_HOLDER, idh);
        
        val = idh.getReceiverDeviceId();
        stl.debug("cache XPID value with key :" + CACHE_KEY_XPID_REC_DEV_ID + ", value :" + val);
        // Only the root part of each II is cached, or null when that id is absent.
        data.storeCachedObject(CACHE_KEY_XPID_REC_DEV_ID, val != null ? val.getRoot() : null);
        val = idh.getReceiverOrgId();
        stl.debug("cache XPID value with key :" + CACHE_KEY_XPID_REC_ORG_ID + ", value :" + val);
        data.storeCachedObject(CACHE_KEY_XPID_REC_ORG_ID, val != null ? val.getRoot() : null);
        val = idh.getSenderDeviceId();
        stl.debug("cache XPID value with key :" + CACHE_KEY_XPID_SND_DEV_ID + ", value :" + val);
        data.storeCachedObject(CACHE_KEY_XPID_SND_DEV_ID, val != null ? val.getRoot() : null);
        val = idh.getSenderOrgId();
        stl.debug("cache XPID value with key :" + CACHE_KEY_XPID_SND_ORG_ID + ", value :" + val);
        data.storeCachedObject(CACHE_KEY_XPID_SND_ORG_ID, val != null ? val.getRoot() : null);
        val = idh.getMessageId();
        stl.debug("cache XPID value with key :" + CACHE_KEY_XPID_MSG_ID + ", value :" + val);
        data.storeCachedObject(CACHE_KEY_XPID_MSG_ID, val != null ? val.getRoot() : null);
        
        return idh;
    }
    
    /**
     * Rejects a null reason code, accepts any code when no supportedReasonCodes configuration is
     * loaded, and otherwise requires ciExists to find the code.
     */
    public void checkReasonCodeSupported(String reasonCode, STL stl) throws SException
    {
        stl.trace("checkReasonCodeSupported '" + reasonCode + "'");
        if(reasonCode == null)
            throw new SException(SExceptionInfoXPID.NO_XPID_MSG, "reasonCode: '" + reasonCode + "' - received null value", this.handler().buildCfgHierarchyInfo());
        if(supportedReasonCodes == null)
        {
            stl.warn("checkReasonCodeSupported '" + reasonCode + "' - supportedReasonCodes is null - unable to check");
            return;
        }
        
        boolean exists = false;
        try
        {
            // A configuration access failure is rethrown as UnableToAccessConfigEntry, keeping the
            // cause.
            exists = supportedReasonCodes.ciExists(reasonCode);
        } catch (CodeSystemException e)
        {
            throw new SException(SExceptionInfoXPID.UnableToAccessConfigEntry, e.getMessage(), this.handler().buildCfgHierarchyInfo(), e);
        }
    
        // An unknown code fails with the same NO_XPID_MSG info as a null code, but with different
        // text.
        if(!exists)
            throw new SException(SExceptionInfoXPID.NO_XPID_MSG, "reasonCode: '" + reasonCode + "' - not supported", this.handler().buildCfgHierarchyInfo());
    }
}
