/*
 * Joins the "EhrBase" service of a cluster group, configured from a named resource, with one
 * member per application, and reacts to membership callbacks. Most callbacks only log.
 * serviceStart does real work: when another member starts the service and this node is the group
 * coordinator, it fetches the session handler from HandlerRegistry under this member's handler
 * type and has it send every local session to the newcomer. The handler must be registered through
 * registerHandler under that same type string before such a start arrives. Otherwise the push is
 * logged as an error and skipped.
 */
package com.lanbelor.ehr.base.groups;

import com.lanbelor.ehr.base.groups.session.EhrBaseGroupHandler_Session;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.shared.exception.EhrApplicationException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.groups.cluster.group.BaseServiceMember;
import com.lanbelor.groups.cluster.group.Group;
import com.lanbelor.groups.cluster.handler.HandlerBase;
import com.lanbelor.groups.cluster.handler.HandlerRegistry;
import com.lanbelor.groups.cluster.msg.MessageHeader;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.resource.cluster.SusiClusterResource;

import org.apache.log4j.Logger;
import org.jgroups.Address;
import org.jgroups.Message;
import org.jgroups.PhysicalAddress;

/**
 * just a startup Object, which acts as a local GroupMember for the EhrBase-Applications
 * 
 */
public class EhrBaseGroupMember extends BaseServiceMember {

    private static final Logger logger = Logger.getLogger(EhrBaseGroupMember.class.getName());

    /**
     * Replaced in the constructor by "EhrBaseGroupHandler_" plus the application name, e.g.
     * "EhrBaseGroupHandler_portal" for an application named portal; getHandler searches the
     * registry with this string.
     */
    private String handlerType = "EhrBaseGroupHandler_?";

    public EhrBaseGroupMember(String groupCfg) throws Exception {

        // The config name must resolve to a SusiClusterResource or the cast throws and no member
        // is created; "EhrBase" and the application name are handed to the base member.
        super((SusiClusterResource) SUSICfgAccess.accessResource(groupCfg), "EhrBase", EhrApplication
                .getApplicationName());
        this.handlerType = "EhrBaseGroupHandler_" + EhrApplication.getApplicationName();
    }

    public void start() throws Exception {

        // Calls the base class's no-argument serviceStart, not the callback overload below.
        super.serviceStart();
    }

    public String getHandlerType() {

        return this.handlerType;
    }

    @Override
    public void serviceStart(Group group, Address addr, String serviceType, String serviceInstance,
            MessageHeader header, Message msg) {

        logger.info("received serviceStart for service serviceType :" + serviceType + ", serviceInstance :"
                + serviceInstance + ", from member :" + addr);

        // Only the group coordinator pushes sessions, so of the members running this class just
        // one sends them to the newcomer.
        boolean iAmCoordinator = group.isCoordinator();
        logger.info("newMemeber: for group= " + group.getGroupName() + " with addr= " + addr + " iAmCoordinator= "
                + iAmCoordinator + " --> "
                + (iAmCoordinator ? "so let's serve our new member ... " : " nothing to do"));

        // The start notice can come from this member itself, which already holds its own sessions,
        // so nothing is sent.
        if (group.getLocalAddress().equals(addr)) {
            logger.info("newMemeber: oops, new member is myself --> nothing to do");
            return;
        }

        if (iAmCoordinator) {
            //--> farm-out active session to new member

            try {
                long start = System.nanoTime();

                // getHandler returns null when nothing is registered under the handler type, and a
                // handler of another class fails this cast; both end in the catch below, which
                // only logs, so serviceStart never throws.
                EhrBaseGroupHandler_Session sessionHandler =
                        (EhrBaseGroupHandler_Session) this.getHandler();
                if (sessionHandler == null) {
                    throw new EhrApplicationException(EhrExceptionCode.GROUPS, this.getHandlerType()
                            + " not registered");
                }
                // Sends to addr alone; broadcastSessions returns at once when the cluster is not
                // in use.
                sessionHandler.broadcastSessions(addr);

                long nanos = System.nanoTime() - start;
                // Two divisions by 1000 turn nanoseconds into milliseconds, e.g. 2,500,000 ns
                // gives 2.5 ms.
                double millis = ((nanos / 1000.0) / 1000.0);
                logger.info("newMemeber: broadcasting took " + nanos + " nanos, " + millis + " millis");
            } catch (Exception e) {
                logger.error("newMemeber: Error during 'broadcastSessions' to new Member", e);
            }

        }
    }

    @Override
    public void serviceStop(Group group, Address addr, PhysicalAddress phAdrr, String serviceType,
            String serviceInstance, MessageHeader header, Message msg) {

        logger.info("received serviceStop for service serviceType :" + serviceType + ", serviceInstance :"
                + serviceInstance + ", from member :" + addr);
    }

    @Override
    public void serviceNotification(Group group, Address addr, PhysicalAddress phAddr, String servicenType,
            String servicenInstance, MessageHeader header, Message msg) {

    }

    @Override
    public void groupViewChanged(Group group) {

        logger.info("groupViewChanged: for group= " + group.getGroupName());
    }

    @Override
    public void newMemeber(Group group, Address addr) {

        logger.info("newMemeber: for group= " + group.getGroupName() + " with addr= " + addr);
    }

    @Override
    public void lostMemeber(Group group, Address addr, PhysicalAddress phAddr) {

        logger.info("lostMemeber: for group= " + group.getGroupName() + " with addr= " + addr + " and phAdrr= "
                + phAddr);
    }

    @Override
    public void coordinatorChange(Group group, Address oldCoordinator, Address newCoordinator) {

        logger.info("coordinatorChange: for group= " + group.getGroupName() + " oldCoordinator= " + oldCoordinator
                + " newCoordinator= " + newCoordinator);
    }

    @Override
    public void registerHandler(HandlerBase handler) {

        if (handler != null) {
            logger.info("registerHandler: " + handler.getHandlerType());

            try {
                // An exception from the registry is printed to standard error and not rethrown; a
                // null handler is ignored without logging.
                HandlerRegistry.getInstance().registerHandler(handler);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public HandlerBase getHandler() {

        HandlerBase h = null;
        // Looked up on each call rather than cached, so the result follows the registry's current
        // contents.
        h = HandlerRegistry.getInstance().getHandler(this.getHandlerType());
        if (h == null) {
            logger.error("getHandler: no handler registered for name= " + this.getHandlerType());
        }
        return h;
    }

}
