/*
 * Serves as the dcm4che DIMSE service that `DCMServer` binds for every SOP class. Each `do`
 * handler passes its `DcmEvent` to `processTransaction`. That method renames the association STL's
 * action and finds the `CalledAET` for the called AE title. It picks one matching transaction from
 * the Execution stack, executes an instance of it, and returns the instance's response, which the
 * handler casts to its own return type. Any failure reaches dcm4che as a `DcmServiceException`.
 */
package com.lanbelor.susi.dcm.srv;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.filter.SusiInstanceDataFilter;
import com.lanbelor.susi.core.service.handler.stack.HandlerStackRegistry;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.dcm.srv.service.CalledAET;
import com.lanbelor.susi.dcm.srv.transaction.DCMTransaction;
import com.lanbelor.susi.dcm.srv.transaction.DCMTransactionData;
import com.lanbelor.susi.dcm.srv.transaction.DCMTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;

import java.io.IOException;
import java.util.List;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.net.ActiveAssociation;
import org.dcm4che.net.DcmServiceBase;
import org.dcm4che.net.DcmServiceException;
import org.dcm4che.net.Dimse;

public class SusiDcmService extends DcmServiceBase {

    /**
     * Used for the association STL and for the `CalledAET` map.
     */
    private final DCMServer server;

    public SusiDcmService(DCMServer server) {
        this.server = server;
    }

    /** The Data-factory needed to create dicom objects
     * @return the dcm object factory
     */
    public static DcmObjectFactory getDcmObjectFactory() {
        // Returns `objFact`, a static field inherited from `DcmServiceBase`.
        return objFact;
    }

    /**
     * Echo also goes through the SUSI transactions, so answering it needs a matching transaction
     * on the `CalledAET`.
     */
    protected void doCEcho(ActiveAssociation assoc, Dimse rq, Command rspCmd)  throws IOException, DcmServiceException {
        this.processTransaction(DCMServer.DcmEvent.doCEcho,assoc, rq, rspCmd,null);
    }

    protected MultiDimseRsp doCFind(ActiveAssociation assoc,Dimse rq, Command rspCmd) throws IOException, DcmServiceException {
        // The selected transaction's response must be a `MultiDimseRsp` or null for this cast.
        return (MultiDimseRsp) this.processTransaction(DCMServer.DcmEvent.doCFind,assoc, rq, rspCmd,null);
    }

    protected MultiDimseRsp doCMove(ActiveAssociation assoc,Dimse rq, Command rspCmd) throws IOException, DcmServiceException {
        return ((MultiDimseRsp) this.processTransaction(DCMServer.DcmEvent.doCMove,assoc, rq, rspCmd,null));
    }

    protected void doCStore(ActiveAssociation assoc,Dimse rq, Command rspCmd) throws IOException, DcmServiceException {
        this.processTransaction(DCMServer.DcmEvent.doCStore,assoc, rq, rspCmd,null);
    }

    protected Dataset doNAction(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws IOException, DcmServiceException {
        // The N-service handlers expect the transaction's response to be a `Dataset` or null.
        return (Dataset)this.processTransaction(DCMServer.DcmEvent.doNAction,assoc, rq, rspCmd,null);
    }

    protected Dataset doNEventReport(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws IOException, DcmServiceException {
        return (Dataset)this.processTransaction(DCMServer.DcmEvent.doNEventReport,assoc, rq, rspCmd,null);
    }

    @Override
    protected void doMultiRsp(ActiveAssociation assoc, Dimse rq, Command rspCmd,
                              MultiDimseRsp mdr) throws IOException, DcmServiceException {
        // Delegates unchanged to the dcm4che base behaviour.
        super.doMultiRsp(assoc, rq, rspCmd, mdr);
    }

    protected void doAfterRsp(ActiveAssociation assoc, Dimse rsp) {
        // nothing to do after the response
    }

    protected MultiDimseRsp doCGet(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws IOException, DcmServiceException {
        return (MultiDimseRsp) this.processTransaction(DCMServer.DcmEvent.doCGet,assoc, rq, rspCmd,null);
    }

    protected Dataset doNGet(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws IOException, DcmServiceException {
        return (Dataset)this.processTransaction(DCMServer.DcmEvent.doNGet,assoc, rq, rspCmd,null);
    }

    protected Dataset doNSet(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws IOException, DcmServiceException {
        return (Dataset)this.processTransaction(DCMServer.DcmEvent.doNSet,assoc, rq, rspCmd,null);
    }

    protected Dataset doNCreate(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws IOException, DcmServiceException {
        return (Dataset)this.processTransaction(DCMServer.DcmEvent.doNCreate,assoc, rq, rspCmd,null);
    }

    protected Dataset doNDelete(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws IOException, DcmServiceException {
        return (Dataset)this.processTransaction(DCMServer.DcmEvent.doNDelete,assoc, rq, rspCmd,null);
    }

    /**
     * Every handler shown passes null for `mdr`. The STL comes from the association, so all DIMSEs
     * of one association log into the same STL.
     */
    private Object processTransaction(DCMServer.DcmEvent event,ActiveAssociation assoc, Dimse rq, Command rspCmd, MultiDimseRsp mdr) throws IOException, DcmServiceException {
        STL stlA = server.assocSTL(assoc.getAssociation());  // reference to the corresponding STL contained within the association
        DCMTransactionInstance transInst = null;
        try {
            try {
                // A failed `reInit` is swallowed, so processing continues under the STL's previous
                // action.
                stlA.reInit(null,null, null, null, new STLAction(event.name()), null);
            } catch (Exception e) {
                // ignored, the STL keeps its previous action
            }
            // Indexes the STL by the request's affected SOP instance UID.
            stlA.addIndexIDs(rq.getCommand().getAffectedSOPInstanceUID());
            stlA.trace("start to process DICOM SUSI transaction");
            // A called AE title without an active `CalledAET` fails the DIMSE. The catch block
            // below logs the exception and rethrows it unchanged.
            CalledAET service = (CalledAET)server.mapCalledAets().get(assoc.getAssociation().getCalledAET());  // if there is no mapping to a CalledAET we have to refuse the DIMSE
            if(service == null)
                throw new DcmServiceException(272,"no service found for AET: " + assoc.getAssociation().getCalledAET());
            stlA.trace("found service: " + service.buildCfgHierarchyInfo());
            // Only transactions of the Execution handler stack are candidates. A null list fails
            // the DIMSE.
            List<SusiTransaction> transactions = service.transactionsForStack(HandlerStackRegistry.HandlerStack.Execution);
            if(transactions == null)
                throw new DcmServiceException(529,"no transaction found for Event");
            stlA.trace("found '" + transactions.size() + "' potential transactions");

            // find the one transaction matching the received data
            SusiInstanceDataFilter  susiDiscriminator = new SusiInstanceDataFilter(); // using the default to traverse the transaction search hierarchy

            DCMTransactionData data = new DCMTransactionData(event, assoc, rq, rspCmd, mdr, stlA);
            // downcast the result of the SusiInstanceDataFilter to the required xxTransaction type
            DCMTransaction transaction = (DCMTransaction)(Object)susiDiscriminator.uniqueTransaction(transactions,
                                                                                             data,
                                                                                             stlA,
                                                                                             true,
                                                                                             service.getAttrValBool("stopMatchFilter",false));

            stlA.trace("found unique transaction to execute: " + transaction.buildCfgHierarchyInfo());
            // The instance receives the data, the service, the transaction, the STL and the server
            // before it executes.
            transInst  = (DCMTransactionInstance)transaction.createTransactionInstance(data,service,transaction,stlA,server);
            transInst.execute();
            if(transInst.hasExceptions()) {
                // Uses the first recorded exception's text, or the text of its info when that is
                // null. If the first exception is not an `SException`, the cast fails and the
                // catch below wraps the failure.
                String errorMsg = (((SException)transInst.exceptions().get(0)).getText() != null) ? ((SException)transInst.exceptions().get(0)).getText() : ((SException)transInst.exceptions().get(0)).getInfo().getText();
                throw new DcmServiceException(272,errorMsg);
            }
            // The reset runs on success here and again on failure in the catch block.
            resetInfoFileUtilState(transInst, stlA); // reset infoFileUtil if used
            return transInst.data().rsp();
        } catch (Throwable e) {
            resetInfoFileUtilState(transInst, stlA);
            stlA.error(e);
            if(e instanceof DcmServiceException)
                throw (DcmServiceException)e;
            else
                throw new DcmServiceException(272,e.getMessage(),e);
        }
    }

    /**
     * Does nothing when the instance was never created or has no info-file utility.
     */
    private void resetInfoFileUtilState(DCMTransactionInstance transInst, STL stl) {
        if(transInst != null && transInst.getInfoFileUtil() != null) {
            transInst.getInfoFileUtil().setStateConsistent(stl);
        }
    }
}
