/*
 * Runs a dcm4che DICOM listener inside a SUSI service. `afterInitCS` first collects the active
 * `CalledAET` children and the server SSL configuration, so it must run before `serviceStart`.
 * `serviceStart` configures the port, client pool, timeouts and a plain or TLS socket factory, and
 * registers the active presentation contexts. It binds every SOP class to one shared
 * `SusiDcmService` and links each `CalledAET` back to this server. Only then does it start
 * listening. As the association listener, it keeps one STL log per association in the association
 * property "STL". The `assocSTL` method creates that log lazily. Each PDU or DIMSE callback logs
 * to it, and it is committed and cleared on the release response or on closing.
 */
package com.lanbelor.susi.dcm.srv;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterActive;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.resource.dcm.PresentationContext;
import com.lanbelor.susi.core.service.SusiServiceImpl;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.dcm.client.StoreScu;
import com.lanbelor.susi.dcm.srv.service.CalledAET;
import com.lanbelor.susi.dcm.srv.util.DcmSrvSocketFac;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLTag;
import com.lanbelor.translog.log.obj.STLType;
import com.lanbelor.translog.log.obj.StringValue;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ServerSocketFactory;
import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

import org.dcm4che.net.AAssociateAC;
import org.dcm4che.net.AAssociateRJ;
import org.dcm4che.net.AETFilter;
import org.dcm4che.net.Association;
import org.dcm4che.net.AssociationFactory;
import org.dcm4che.net.AssociationListener;
import org.dcm4che.net.Dimse;
import org.dcm4che.net.PDU;
import org.dcm4che.server.DcmHandler;
import org.dcm4che.server.Server;
import org.dcm4che.server.ServerFactory;
import org.dcm4che.util.HandshakeFailedEvent;
import org.dcm4che.util.HandshakeFailedListener;

public class DCMServer extends SusiServiceImpl implements AssociationListener, HandshakeCompletedListener, HandshakeFailedListener {

    private static final long serialVersionUID = -2882402449147727968L;

    /** DCM4che server initialisation to bind the SUSI server
     *  COB-tree to the JavaImpl
     */
    private ServerFactory sf = ServerFactory.getInstance();
    private AssociationFactory af = AssociationFactory.getInstance();
    /**
     * The handler starts with a fresh acceptor policy and service registry. `serviceStart` later
     * swaps in another new policy, so only settings made after that swap take effect.
     */
    private DcmHandler dcmHandler = sf.newDcmHandler(af.newAcceptorPolicy(), af.newDcmServiceRegistry());
    /**
     * `ernesto` is the dcm4che server wrapping `dcmHandler`. It is configured and started in
     * `serviceStart` and stopped in `serviceStop`.
     */
    private Server ernesto = sf.newServer(dcmHandler);
    /**
     * Stays null until `afterInitCS` resolves it. If it is still null when "isSecure" is true,
     * `serviceStart` fails.
     */
    private SSLConfig sslCfg = null;

    /** Define DCM Events to call SUSI transactions, each DIMSE call of the SusiDcmService
     * is routed to a transaction with the matching event
     */
    public static enum DcmEvent {
        doAfterRsp,
        doCStore,
        doCGet,
        doCFind,
        doCMove,
        doNEventReport,
        doNGet,
        doNSet,
        doNAction,
        doNCreate,
        doNDelete,
        doMultiRsp,
        doCEcho
    }

    /**
     * Keyed so that `SusiDcmService` can look up the called AE title of an association. It is null
     * before `afterInitCS`, and inactive `CalledAET` children are excluded.
     */
    private Map<String,CalledAET> mapCalledAets = null;

    /** BaseService to route the call from each DCM command to the
     *  SUSI transactions
     */
    private SusiDcmService dcmServiceBase = new SusiDcmService(this);

    @Override
    public void afterInitCS() throws CodeSystemException {
        // Keeps any configured "type" and falls back to `Backend` only when none is set.
        setAttribute("type",getAttrVal("type",STLType.Backend.name()));
        mapCalledAets = new IteratorCOBImpl(getChilds(),
                                            new COBIteratorFilter[] {new COBIteratorFilterClass(CalledAET.class),new COBIteratorFilterActive()}).getKeyMap(true); // we search for active only
        super.afterInitCS();
        sslCfg = filter().resolveSSLConfig(SSLConfigType.Server);
    }

    /**
     * Always reports error handling as done, whatever the value of `partialErrors`.
     */
    public HandlerTerminationCondition handleExceptions(SusiTransactionInstance trans, boolean partialErrors) throws SException {
        return HandlerTerminationCondition.ERROR_HANDLING_DONE;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void serviceStart(STL stl) throws Throwable {
        stl.debug("start DCMServer instance: " + buildCfgHierarchyInfo());
        stl.trace("CFG: " + getAttributes());

        // configuration to dcm4che server pool
        ernesto.addHandshakeFailedListener(this);
        ernesto.addHandshakeCompletedListener(this);
        // "port" is mandatory. "maxClients" defaults to 100 when not configured.
        ernesto.setPort(getAttrValIntNotNull("port"));
        ernesto.setMaxClients(getAttrValInt("maxClients",100)); // the pool size for the clients
        // configuration to internal DCM server instance
        dcmHandler.addAssociationListener(this);
        // Each timeout, delay and packing flag uses the shown default when its attribute is
        // absent.
        dcmHandler.setRqTimeout (getAttrValInt("rqTimeout",500));
        dcmHandler.setDimseTimeout (getAttrValInt("dimseTimeout",600000));
        dcmHandler.setSoCloseDelay (getAttrValInt("soCloseDelay",500));
        dcmHandler.setPackPDVs (getAttrValBool("packPDVs",false));
        // The PDU length must be set after this replacement; set on the earlier policy, it would
        // be lost.
        dcmHandler.setAcceptorPolicy(af.newAcceptorPolicy());
        dcmHandler.getAcceptorPolicy().setMaxPDULength(getAttrValInt("maxPDULength",16352));
        dcmHandler.getDcmServiceRegistry().unbind("1.2.840.10008.1.1"); // Verification SOP Class, bound again below to the SUSI service
        stl.trace("bind dcmServiceBase to ServiceRegistry");

        // configure to use basic socket, or TLS enabled socket with the configured cipher-suites
        if(getAttrValBool("isSecure",false)) {
            if(sslCfg != null) {
                stl.info("starting socket with TLS");
                DcmSrvSocketFac socFac = new DcmSrvSocketFac();
                socFac.initTLSConf(sslCfg,this, this, stl);
                ernesto.setServerSocketFactory(socFac.getServerSocketFactory(sslCfg.cipherSuites()));
            }
            else {
                stl.error("configured isSecure=true, but no SSLConfig found");
                throw new Exception("no SSLConfig found");
            }
        }
        else {
            stl.info("starting socket non TLS");
            ernesto.setServerSocketFactory(ServerSocketFactory.getDefault());
        }

        // Only active `PresentationContext` children are used. Each one's key serves both as the
        // acceptor policy entry for its transfer syntaxes and as the registry binding, so every
        // SOP class reaches `dcmServiceBase`.
        List<PresentationContext> presContexts = new IteratorCOBImpl(getChilds(),
                                                                     new COBIteratorFilter[] {new COBIteratorFilterClass(PresentationContext.class),new COBIteratorFilterActive()}).getList();

        for(PresentationContext pc : presContexts) {
            stl.trace("bind TSX to Server [" + getKey() + "] " + pc.getKey() + "/" + pc.getDisplay() + " - TSX:" + SUtil.array2Str(pc.tsxAsArray()));
            dcmHandler.getAcceptorPolicy().putPresContext(pc.getKey(), pc.tsxAsArray());
            dcmHandler.getDcmServiceRegistry().bind(pc.getKey(), dcmServiceBase);
        }
        Iterator<Map.Entry<String,CalledAET>> itCalledAETs = mapCalledAets.entrySet().iterator();  // called Application Entity Titles

        // bind the Verification service for SUSI CalledAETs
        dcmHandler.getDcmServiceRegistry().bind("1.2.840.10008.1.1", dcmServiceBase);

        // bounce the server to the CalledAETs
        while(itCalledAETs.hasNext()) {
            Map.Entry<String,CalledAET> entryCalledAET = itCalledAETs.next();
            stl.trace("set DCMServer reference to CalledAET: " + entryCalledAET.getKey());
            CalledAET calledAET = entryCalledAET.getValue();
            // A `CalledAET` may belong to only one server. On a conflict the start aborts, but
            // AETs already visited in this loop keep their reference to this server.
            if(calledAET.dcmServer() != null)
                throw new Exception("CalledAET: " + calledAET.buildCfgHierarchyInfo() + " already referenced to DcmServer: " + calledAET.dcmServer().buildCfgHierarchyInfo() + " - unable to reference to second server: " + buildCfgHierarchyInfo());
            ((CalledAET)entryCalledAET.getValue()).dcmServer(this); // bounce the server to the CalledAET
        }

        // Accepts a called AE title only when the acceptor policy holds a policy for it. Any other
        // title is logged as an error and the association is refused.
        AETFilter calledAETFilter = new AETFilter() {
            public boolean accept(String aet) {
                if(dcmHandler.getAcceptorPolicy().getPolicyForCalledAET(aet) != null)
                    return true;
                else {
                    stl.error("unknown called AET: " + aet + " on " + buildCfgHierarchyInfo());
                    return false;
                }
            }
        };
        dcmHandler.getAcceptorPolicy().setCalledAETFilter(calledAETFilter);

        // The base start runs after all routing is configured, and `ernesto.start()` comes last,
        // so no association is accepted before the bindings exist.
        super.serviceStart(stl);
        stl.trace("start DCMServer: " + buildCfgHierarchyInfo());
        ernesto.start();
    }

    @Override
    protected void serviceStop(STL stl) throws Throwable {
        stl.debug("stop DCMServer: " + buildCfgHierarchyInfo());
        // The listener stops before the base service stops.
        ernesto.stop();
        super.serviceStop(stl);
    }

    @Override
    public void handshakeFailed(HandshakeFailedEvent event) {
        // Handshake outcomes go only to the console, not to any association STL.
        System.err.println("#DEV# DCMServer.handshakeFailed: " + event);
    }

    @Override
    public void handshakeCompleted(HandshakeCompletedEvent event) {
        System.out.println("#DEV# DCMServer.handshakeCompleted: " + event);
    }

    @Override
    public void closed(Association assoc) {
        // nothing to do, the STL is committed in closing()
    }

    @Override
    public void closing(Association assoc) {
        // commit log STL BeginAssociation -> EndAssociation
        STL stl = (STL)assoc.getProperty("STL");  // the STL was set by assocSTL()
        StoreScu.closeScuForAssoc(assoc,stl);
        if(stl != null) {
            stl.commitCatched();
            // Clearing the property means a later callback on this association starts a new STL
            // instead of reusing the committed one.
            assoc.putProperty("STL", null);
            System.out.println("\n"); // for visual log separation
        }
    }

    @Override
    public void error(Association assoc, IOException ex) {
        // If no STL exists yet, this creates one. `closing` then commits it.
        STL stl = assocSTL(assoc);
        stl.error(ex);
    }

    @Override
    public void received(Association assoc, PDU pduMessage) {
        STL stl = assocSTL(assoc);
        stl.trace("received " + pduMessage.getClass().getSimpleName() + " for server: " + buildCfgHierarchyInfo());
        // String concatenation yields the PDU's `toString()` text.
        String pdu = pduMessage + "";
        // For example, a class named "AAssociateRQImpl" gives the label "AAssociateRQ".
        String label = pduMessage.getClass().getSimpleName().replaceAll("Impl","");
        // Text under 256 characters is logged inline. Longer text is wrapped in a labelled content
        // entry.
        if(pdu.length() < 256)
            stl.log(STLLevel.TRACE,pdu);
        else  // put to a command and log as command
            stl.log(STLLevel.TRACE,new STLContentString(pdu,label));
    }

    @Override
    public void received(Association assoc, Dimse dimse) {
        STL stl = assocSTL(assoc);
        stl.debug("received Dimse\n" + dimse);
    }

    @Override
    public void write(Association assoc, PDU pduMessage) {
        STL stl = assocSTL(assoc);
        String pdu = "" + pduMessage;
        // Written PDUs log at DEBUG. They are raised to ERROR for an accept that accepted zero
        // presentation contexts, or for any reject.
        STLLevel level = STLLevel.DEBUG;
        if( (pduMessage instanceof AAssociateAC) && ((AAssociateAC)pduMessage).countAcceptedPresContext() == 0) {
            level = STLLevel.ERROR;
        }
        if(pduMessage instanceof AAssociateRJ) {
            level = STLLevel.ERROR;
        }
        String label = pduMessage.getClass().getSimpleName().replaceAll("Impl","");
        // The header line is always logged at INFO, whatever level the PDU body gets.
        stl.log(STLLevel.INFO, "write " +  pduMessage.getClass().getSimpleName() + " for server: " + buildCfgHierarchyInfo()  );
        stl.log(level,new STLContentString(pdu,label));
        // Relies on the release response's string form being exactly "A-RELEASE-RP". It commits
        // the association STL there and clears it so `closing` will not commit it again.
        if(pdu.equals("A-RELEASE-RP")) {
            stl.commitCatched();
            assoc.putProperty("STL", null);
            System.out.println("\n"); // for visual log separation
        }
    }

    @Override
    public void write(Association assoc, Dimse dimse) {
        STL stl = assocSTL(assoc);
        stl.debug("write Dimse\n" + dimse);
    }

    /**
     * Returns the association's STL, creating it on first use. The new STL carries the called and
     * calling AE titles as values and stays attached until it is committed and cleared.
     */
    public STL assocSTL(Association assoc) {
        STL stl = (STL)assoc.getProperty("STL");
        if(stl == null) {
            stl = stlInstance(new STLAction("DCM Assoc"));// set the Action
            stl.addValue(new StringValue(STLTag.TAG_CalledAET,assoc.getCalledAET()));
            stl.addValue(new StringValue(STLTag.TAG_CallingAET,assoc.getCallingAET()));
            stl.trace("init STL with assoc state (3) and set STL as assoc property");
            assoc.putProperty("STL", stl);
        }
        return stl;
    }

    public DcmHandler dcmHandler() {
        return this.dcmHandler;
    }

    public Server dcm4server() {
        return ernesto;
    }

    public SusiDcmService dcmServiceBase() {
        return dcmServiceBase;
    }

    /**
     * Null until `afterInitCS` has run.
     */
    public Map<String, CalledAET> mapCalledAets() {
        return mapCalledAets;
    }
}
