/*
 * Cancels a patient's forwarded contacts in the remote TRS service when an XPID transaction
 * arrives. execute checks for a merge, then contactsToStorno reads all local contacts for the
 * source patient id, optionally fetches each contact's remote status, and keeps only those that
 * pass isContactForStorno. If any remain, an RSP-phase callback later runs invalidateContacts,
 * which invalidates each one remotely by its forward ID and records STATE_ELGA_INVALIDATED_XPID in
 * the local row; otherwise the transaction is acknowledged and stopped at once. The datasource,
 * TRS endpoint and filter settings come from classLoaded, and one lazily created database access
 * object serves both phases.
 */
package com.lanbelor.hl7.v3.xpid.contact.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.dto.trs.access.TRSDBCheckLastContactAccess;
import com.lanbelor.exception.SException;
import com.lanbelor.hl7.v3.xpid.handler.XPIDHandler;
import com.lanbelor.hl7.v3.xpid.parser.IdHolder;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.ManualHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.handler.stack.SoapReceivingHandlerStack;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.wst.client.trs.TRSSoapClient;
import com.lanbelor.wstrust.claims.TRContainer;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.susi.DtoDSService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class XPIDHandlerStornoContacts extends XPIDHandler
{

    /**
     * Datasource resolved in classLoaded; it is read only when dbAccess builds its connection.
     */
    private DtoDSService         ds              = null;
    /**
     * Cached access object, null until the first dbAccess call; after that every call in both
     * phases reuses the same instance and connection.
     */
    private TRSDBCheckLastContactAccess dbAccess = null;
    /**
     * Endpoint used both for the remote status query and for the invalidation calls.
     */
    private WSE                  trsWse          = null;
    /**
     * When true, contactsToStorno asks the remote service for contact statuses; when false the
     * status map stays null and isValidElgaContact accepts every contact.
     */
    private boolean              checkElgaTRSBehaviour = false;
    /**
     * Remote statuses that count as valid, compared ignoring case; defaults to the string values
     * of STATE_ACTIVE and STATE_INACTIVE and can be replaced by the elgaStatusFilter attribute in
     * classLoaded.
     */
    private Set<String>          elgaStatusFilter = new HashSet<> (Arrays.asList (TRSDBAccess.STATE_ACTIVE.stringValue (), 
                                                                                  TRSDBAccess.STATE_INACTIVE.stringValue ()));
    
    @Override
    public void classLoaded () throws CodeSystemException
    {
        // Both flags are set before super.classLoaded() so they are already in place when the base
        // class setup runs.
        requireRefIdIdentifierType = false;
        requireRegistryWSEs = false;
        super.classLoaded ();
        ds = (DtoDSService) handler().filter ().resolveHierarchicalNN (new String[] { "DtoDatasourceTRS", "DtoDatasource" });
        trsWse = (WSE)handler().filter().resolveHierarchicalNN("trsWse");
        checkElgaTRSBehaviour = handler().getAttrValBool ("checkElgaTRSBehaviour", false);   
        // The current default set is joined with commas to form the attribute's default string, so
        // an unset attribute keeps the two state values.
        elgaStatusFilter = new HashSet<> (handler ().getAttrValStrgList ("elgaStatusFilter", elgaStatusFilter.stream ().collect (Collectors.joining (","))));
    }

    @Override
    public HandlerTerminationCondition execute (SusiSoapTransactionInstance trans) throws SException
    {
        checkIsMerge (trans);
        // The candidate list is built now, in the request phase, and is final so the callback
        // below can capture it.
        final List<TRSDto> contactsToStorno = contactsToStorno (idHolder (trans), trans);
        if (contactsToStorno.size () > 0)
        {
            trans.stl ().trace ("addAdditionalCallBack for RSP phase to InvalidateContacts");
            // Invalidation is deferred to the RSP stack phase, and the success ACK is set there
            // only after every contact was invalidated without an exception.
            trans.addAdditionalCallBack (new ManualHandlerExecutionCallBack<SusiSoapTransactionInstance> ()
            {
                @Override
                public HandlerTerminationCondition execute (SusiSoapTransactionInstance trans) throws SException
                {
                    trans.stl ().trace ("start to execute addAdditionalCallBack for RSP phase to InvalidateContacts");
                    invalidateContacts (contactsToStorno, trans);
                    XPIDHandlerStornoContacts.this.setXPIDSuccessACK(trans);
                    return HandlerTerminationCondition.CONTINUE;
                }
            }, SoapReceivingHandlerStack.RSP);

        }
        else
        {
            trans.stl ().notice ("no contacts to invalidate found - cancel transaction execution");
            XPIDHandlerStornoContacts.this.setXPIDSuccessACK (trans);
            // With nothing to invalidate the ACK is still set to success, but execution stops here
            // and no callback is registered.
            return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
        }

        return HandlerTerminationCondition.CONTINUE;
    }
    
    private List<TRSDto> contactsToStorno(IdHolder idHolder, SusiSoapTransactionInstance trans) throws SException {
        trans.stl().startPart (getClass (), "queryContactsToStorno");
        List<TRSDto> allContacts = null;
        try {
            String pid = toXC (idHolder.getSrcPatId ());
            
            trans.stl().debug ("start to search contacts to invalidate for srcPid-Patient/id[1] :" + pid);
            // Returns the lazily cached field instance; the local variable only shadows the field.
            TRSDBCheckLastContactAccess dbAccess = dbAccess (trans.stl ());

            // Null is passed for the three other query arguments; the returned list is filtered in
            // place below, so it must be modifiable.
            allContacts = dbAccess.getContactListForPatient (pid,null, null, null);
            trans.stl().debug ("found '"+allContacts.size () + "' contacts for PID :"+pid);
            Map<String, String> elgaContactStatus = null;
            // The remote status query runs only when there are local contacts and
            // checkElgaTRSBehaviour is set; otherwise elgaContactStatus stays null.
            if (allContacts != null && !allContacts.isEmpty () && checkElgaTRSBehaviour) {
                trans.stl ().debug ("querying for ELGA contact Status");
                TRSSoapClient trsClient = new TRSSoapClient (trsWse,
                        SusiSoapSecurityTransaction.assertionElements4WSE (trsWse, trans), trans.stl ());
                elgaContactStatus = queryElgaPatientContacts (trsClient, pid, trans.stl ());
            }
            
            // Contacts failing isContactForStorno are removed through the iterator, which avoids a
            // ConcurrentModificationException; for example three contacts where one has no forward
            // ID leave two.
            Iterator<TRSDto> it = allContacts.iterator ();
            while (it.hasNext()) {
                TRSDto dto = it.next ();
                if (!isContactForStorno (trans, dto, elgaContactStatus))
                    it.remove ();
            }
                
            trans.stl().info ("having '"+allContacts.size () + "' contacts for PID '"+pid+"' to invalidate");
            
        } finally {
            // Closes the log part opened above whether or not the query threw.
            trans.stl().stopActPart ();
        }
        return allContacts;
    }

    /**
     * For each contact the remote invalidation happens first and only then the forward state is
     * set and the row updated, so a failing remote call stops the loop, leaving that contact and
     * later ones unchanged while earlier rows stay updated.
     */
    private void invalidateContacts(List<TRSDto> contactsToStorno, SusiSoapTransactionInstance trans) throws SException {

        trans.stl().startPart (getClass (), "invalidateContacts");
        try {
            trans.stl().info ("having '"+contactsToStorno.size () + "' contacts to invalidate");
            // One client carrying the transaction's security assertions is shared by all
            // invalidation calls.
            TRSSoapClient trsClient = new TRSSoapClient (trsWse, SusiSoapSecurityTransaction.
                    assertionElements4WSE (trsWse, trans), trans.stl ());       

            for (TRSDto dto: contactsToStorno) {
                trans.stl().debug ("start to invlidate contact '"+dto.getPk ()+"' with forward ID :"+dto.getForwardID ());
                trsClient.invalidateContact(dto.getForwardID ());
                trans.stl().debug ("contact '"+dto.getPk ()+"' successfully invalidated with forward ID :"+dto.getForwardID ()+" - update forward state to STATE_ELGA_INVALIDATED_XPID (10) - do not change local contact state");
                // Only the forward state changes; the local contact state is left as it is.
                dto.setForwardState (TRSDBAccess.STATE_ELGA_INVALIDATED_XPID.intValue ());
                dbAccess (trans.stl ()).update (dto);            
            }
            trans.stl().debug ("invalidation of '"+contactsToStorno.size () + "' contacts done");
        } finally {
            trans.stl().stopActPart ();
        }
    }

    /**
     * Checks run in order: a forward ID is needed because it is the remote key, then a non-null
     * forward state that must be STATE_ELGA_ACTIVE or STATE_ELGA_INACTIVE, then the remote status
     * check. For example a contact already set to STATE_ELGA_INVALIDATED_XPID by an earlier run
     * fails the third check, so a repeated message does not invalidate it again.
     */
    private boolean isContactForStorno (SusiSoapTransactionInstance trans, TRSDto dto, 
            Map<String, String> elgaContactStatus) throws SException
    {
        if (dto.getForwardID () == null) {
            trans.stl().debug ("NO FORWARD ID ---> do not use contact '"+dto.getPk ()+"' for storno");
            return false;
        }
        if (dto.getForwardState () == null) {
            trans.stl().debug ("FORWARD STATE IS NULL ---> do not use contact '"+dto.getPk ()+"' for storno");
            return false;
        }
        if ( dto.getForwardState ().intValue () != TRSDBAccess.STATE_ELGA_ACTIVE.intValue () && 
                dto.getForwardState ().intValue () != TRSDBAccess.STATE_ELGA_INACTIVE.intValue ()) {
            trans.stl().debug ("FORWARD STATE IS NOT STATE_ELGA_ACTIVE && NOT STATE_ELGA_INACTIVE---> do not use contact '"+dto.getPk ()+"' for storno");
            return false;
        }
        if (!isValidElgaContact (dto.getForwardID (), elgaContactStatus, trans.stl ())) {
            trans.stl ().debug ("contact is NOT a valid ELGA contact, do not contact '" + dto.getPk() + "' for invalidate");
            return false;
        }
        trans.stl().debug ("DO USE contact '"+dto.getPk ()+"' for invalidate");
        return true;
    }

    /**
     * Creates the access object on the first call from ds and the given log and returns the cached
     * one afterwards, so a log passed on later calls is not used.
     */
    public TRSDBCheckLastContactAccess dbAccess(STL stl) throws SException {
        if(dbAccess == null) {
            dbAccess = new TRSDBCheckLastContactAccess(new DtoConnect(ds, stl));
        }
        return dbAccess;
    }
    
    /**
     * Three outcomes: a null map means no status was fetched and the contact is accepted; a map
     * without the contact ID rejects it; otherwise the status must equal an elgaStatusFilter entry
     * ignoring case, so with the default filter a lower-case form of STATE_ACTIVE's string is
     * accepted.
     */
    private boolean isValidElgaContact (String contactId, Map<String, String> elgaContactStatus, STL stl) {
        boolean ret = false;
        if (elgaContactStatus != null) {
            String status = elgaContactStatus.get (contactId);
            if (status != null) {
                if (elgaStatusFilter.stream ().anyMatch (x -> x.equalsIgnoreCase (status))) {
                    stl.debug ("a VALID Elga contact status found for contact " + contactId + ": " + status);
                    ret = true;
                } else {
                    stl.debug ("NO VALID Elga contact status found for contact " + contactId);
                }
            } else {
                stl.debug ("NO Elga contact status found for contact " + contactId);
            } 
        } else {
            stl.debug ("NO Elga contact status provided, no checking possible");
            ret = true;
        }
        return ret;
    }
    
    /**
     * Maps each container's TR id to its status and returns null rather than an empty map when
     * nothing is listed, which isValidElgaContact then treats as no check possible;
     * Collectors.toMap throws IllegalStateException on a duplicate id and NullPointerException on
     * a null status.
     */
    private Map<String, String> queryElgaPatientContacts (TRSSoapClient client, String bpkgh, STL log) throws SException {
        log.startPart (getClass (), "queryElgaPatientContacts");
        Map<String, String> ret = null;
        try {
            log.debug ("listContacts patient: " + bpkgh);
            List<TRContainer> containers = client.listContacts (bpkgh);
            log.debug ("listContacts found: " + (containers == null ? 0 : containers.size ()));
            if (containers != null && !containers.isEmpty ()) {
                ret = containers.stream ()
                .collect (Collectors.toMap (x -> {
                    return x.getTRTrid ();
                }, x -> {
                    return x.getTRTrstatus ();
                }));
            }
            return ret;
        } finally {
            log.stopActPart ();
        }
    }
    
    /**
     * Standalone run of the status query and two isValidElgaContact checks against a fixed
     * endpoint without security assertions; System.exit in finally ends the JVM whether or not an
     * exception was printed.
     */
    public static void main(String[] args)
    {
        try {                        
            WSE trsWse = new WSEImpl ("http://localhost:8080/SpiritHSB/GenericSoap/TRS");
            STLSoap stl = new STLSoapSysOut ();            
            TRSSoapClient trsClient = new TRSSoapClient (trsWse, null, stl);
            XPIDHandlerStornoContacts storno = new XPIDHandlerStornoContacts ();  
            Map<String, String> elgaContactStatus = storno.queryElgaPatientContacts (trsClient, "123456789", stl);
            System.out.println (elgaContactStatus);
            storno.isValidElgaContact ("1", elgaContactStatus, stl);
            storno.isValidElgaContact ("2", elgaContactStatus, stl);
        }
        catch (Exception e)
        {
           e.printStackTrace ();
        }
        finally {
           System.exit (0);
        }

    }

}
