/*
 * Spreads SDS store, index, read and remove requests across cluster members and serves the
 * matching requests when they arrive from other members. The public send methods serialize a
 * request with the caller's serializer, wrap it in a message for one of the four registered
 * actions, and send it to the foreign members or to one chosen address. If any response is an
 * error, retransmitFailed sends the same bytes again. On the receiving side, each action's
 * callback decodes the request with the serializer named in the header, looks up the session by
 * the request's state ID and hands the request to that session's data store plugin. Index sharing
 * and index reads work as a pair: the receiver records the sender's address, and that address is
 * later passed to getSDSIndexEntry to fetch the full entry.
 */
package com.lanbelor.ehr.base.plugin.dataStore.handler.cluster;

import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPAccess;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPClusterAccess;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPCreator;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSRemoveRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRq;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.groups.cluster.group.Group;
import com.lanbelor.groups.cluster.handler.HandlerBase;
import com.lanbelor.groups.cluster.msg.MessageAction;
import com.lanbelor.groups.cluster.msg.MessageCallBack;
import com.lanbelor.groups.cluster.msg.MessageCast;
import com.lanbelor.groups.cluster.msg.MessageHeader;
import com.lanbelor.groups.cluster.msg.MessageRsp;
import com.lanbelor.groups.cluster.msg.SMessage;
import com.lanbelor.groups.util.GroupUtil;
import com.lanbelor.groups.util.ObjSerializer;
import com.lanbelor.translog.soap.STLSoap;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jgroups.Address;
import org.jgroups.Message;
import org.jgroups.util.Rsp;
import org.jgroups.util.RspList;

/**
 * SDSClusterHandler, shares the SDS data to other SDS cluster members.
 * <p>
 * The SDS is a unique resource for all members of the cluster. This handler works together
 * with the SDSClusterEntry objects.
 *
 * @see SDSClusterEntry
 */
public class SDSClusterHandler extends HandlerBase {
    private static Logger                  log                 = LogManager.getLogger(SDSClusterHandler.class);
    /**
     * Shared by every send and by retransmitFailed, so all outgoing SDS messages use the same cast
     * settings.
     */
    private MessageCast castWaitForAll  = new MessageCast(2, 20000);
    public static final String HANDLER_SDSClusterHandler = "SDSClusterHandler";
    
    /**
     * The action fields below are declared after this constructor, but Java runs field
     * initializers before the constructor body, so each addAction call receives a built action
     * rather than null.
     */
    public SDSClusterHandler() {
        super(HANDLER_SDSClusterHandler);
        this.addAction(shareSDSData);
        this.addAction(shareSDSIndex);
        this.addAction(getSDSIndexEntry);
        this.addAction(removeSDSEntry);
    }
    
    /**
     * Receives full SDS data from another member and stores it through the session's cluster
     * plugin access, answering with the plain string "success".
     */
    private MessageAction shareSDSData = new MessageAction(this, "shareSDSData", 3, new MessageCallBack() {
       @Override
       public MessageRsp receiveMsg(Group group, MessageHeader header, Message msg) throws Exception {
           log.debug("receive shareSDSData rq from: " + msg.getSrc());
           
           // The sender picks the serializer, and the header carries its id, so decoding has to
           // use header.getUsedSerializer() and not a fixed one.
           SDSStoreRq rq = (SDSStoreRq) ObjSerializer.instnace().fromByteArr(msg.getBuffer(), header.getUsedSerializer());
           
           // getSession throws when the state ID is unknown on this member, so the data is never
           // stored without a session.
           EhrSessionBase session              = getSession(rq.getStateID());
           DataStoreEBPClusterAccess dataStore = DataStoreEBPCreator.getSDSClusterPluginAccess(session);
           dataStore.shareClusterData(rq);
           return new MessageRsp(new MessageHeader(header.getAction()), "success");
       }
       @Override
       public MessageRsp errorReceiveMsg(Group group, Message msg, Throwable th) throws Exception { 
           return GroupUtil.errorRsp(GroupUtil.headerFromMsg(msg).getAction(), th); 
       }
       @Override
       public RspList errorSendMsg(Vector<Address> dst, Group group, SMessage msg) throws Exception { return null; }
    });
    
    /**
     * Receives index data only; the payload the sender replaced with a marker string is swapped
     * here for an entry that records where the real data lives.
     */
    private MessageAction shareSDSIndex = new MessageAction(this, "shareSDSIndex", 3, new MessageCallBack() {
        @Override
        public MessageRsp receiveMsg(Group group, MessageHeader header, Message msg) throws Exception {
            log.debug("receive shareSDSIndex rq from :" + msg.getSrc());
            
            SDSStoreRq rq = (SDSStoreRq) ObjSerializer.instnace().fromByteArr(msg.getBuffer(), header.getUsedSerializer());
            // Stores the sender's address (msg.getSrc()) as the index value; this is the address a
            // later getSDSIndexEntry call needs in order to fetch the entry from its owner.
            rq.setStoreData(new SDSClusterEntry(msg.getSrc()));
            // The file-system behaviour is optional on the request, hence the null check before
            // its serializer setting is set to 0.
            if(rq.getStoreFsBehav() != null) { rq.getStoreFsBehav().setObjSerializer(0); }
            
            EhrSessionBase session              = getSession(rq.getStateID());
            DataStoreEBPClusterAccess dataStore = DataStoreEBPCreator.getSDSClusterPluginAccess(session);
            dataStore.shareClusterIndex(rq);
            return new MessageRsp(new MessageHeader(header.getAction()), "success");
        }
        @Override
        public MessageRsp errorReceiveMsg(Group group, Message msg, Throwable th) throws Exception {
            return GroupUtil.errorRsp(GroupUtil.headerFromMsg(msg).getAction(), th);
        }
        @Override
        public RspList errorSendMsg(Vector<Address> dst, Group group, SMessage msg) throws Exception {
            return null;
        }
    });
    
    /**
     * Serves a read for an entry held on this member, using the normal SDS plugin access rather
     * than the cluster access.
     */
    private MessageAction getSDSIndexEntry = new MessageAction(this, "getSDSIndexEntry", 3, new MessageCallBack() {
        @Override
        public MessageRsp receiveMsg(Group group, MessageHeader header, Message msg) throws Exception {
            log.debug("receive getSDSIndexEntry rq from :" + msg.getSrc());
            SDSReadRq rq = (SDSReadRq) ObjSerializer.instnace().fromByteArr(msg.getBuffer(), header.getUsedSerializer());
            
            EhrSessionBase session        = getSession(rq.getStateID());
            DataStoreEBPAccess dataStore = DataStoreEBPCreator.getSDSPluginAccess(session);
            // The read response is always serialized with serializer 0, whatever the request used;
            // getSDSIndexEntry decodes it with 0 as well, so both sides must change together.
            return new MessageRsp(new MessageHeader(header.getAction()), ObjSerializer.instnace().toByteArr(dataStore.readData(rq), 0));
        }
        @Override
        public MessageRsp errorReceiveMsg(Group group, Message msg, Throwable th) throws Exception {
            return GroupUtil.errorRsp(GroupUtil.headerFromMsg(msg).getAction(), th);
        }
        @Override
        public RspList errorSendMsg(Vector<Address> dst, Group group, SMessage msg) throws Exception {
            return null;
        }
    });
    
    /**
     * Removes an SDS entry on this member on behalf of another member and returns the serialized
     * remove result.
     */
    private MessageAction removeSDSEntry = new MessageAction(this, "removeSDSEntry", 3, new MessageCallBack() {
        @Override
        public MessageRsp receiveMsg(Group group, MessageHeader header, Message msg) throws Exception {
            log.debug("receive removeSDSEntry rq from :" + msg.getSrc());
            
            SDSRemoveRq rq                = (SDSRemoveRq) ObjSerializer.instnace().fromByteArr(msg.getBuffer(), header.getUsedSerializer());
            EhrSessionBase session        = getSession(rq.getStateID());
            // The cluster-remove flag is set on the decoded request before it reaches removeData,
            // so the plugin receives it already marked as a cluster removal.
            rq.setClusterRemove(true);
            DataStoreEBPAccess   dataStore = DataStoreEBPCreator.getSDSPluginAccess(session);
            // As with reads, the result is encoded with serializer 0 regardless of the request's
            // serializer.
            return new MessageRsp(new MessageHeader(header.getAction()), ObjSerializer.instnace().toByteArr(dataStore.removeData(rq), 0));
        }
        @Override
        public MessageRsp errorReceiveMsg(Group group, Message msg, Throwable th) throws Exception {
            return GroupUtil.errorRsp(GroupUtil.headerFromMsg(msg).getAction(), th);
        }
        @Override
        public RspList errorSendMsg(Vector<Address> dst, Group group, SMessage msg) throws Exception {
            return null;
        }
    });
    
    /**
     * share all cluster data to all members of the cluster. Since the SDS is a unique resource, all
     * members of the cluster can access all data.
     * 
     * @param rq the SDS storage data.
     * @param usedSerialzier the serializer used for the request.
     * @param trans the trasnaction for logging.
     * @exception Exception cluster error.
     */
    public void shareSDSDataToCluster(SDSStoreRq rq, int usedSerialzier, STLSoap trans) throws Exception {
        // The part opened here is closed by stopActPart in the finally block, so the transaction
        // log stays balanced even when sending throws.
        trans.startPart(this.getClass(), "shareSDSDataToCluster");
        try {
            // Holds the start time; the END log subtracts it from the current time to report
            // elapsed milliseconds.
            long stop      = System.currentTimeMillis();
            Group group    = null;
            
            if(group == null) { throw new Exception("Cluster group is NULL "); }
            
            SMessage msg = GroupUtil.emptyMsg(shareSDSData);
            // toByteContainer stores the request together with the chosen serializer, which
            // receivers read back from the header when they decode.
            msg.setObjBuffer(ObjSerializer.instnace().toByteContainer(rq, usedSerialzier));
            
            trans.debug("SDSClusterHandler.shareSDSDataToCluster: START: "
                        +"msg size: "         + msg.getBuffer().length + ", bytes"
                        +", clusterSize: "    + group.viewSize()
            );
            // Only foreign members are addressed, so the local member never handles its own share
            // message.
            RspList rspList            = group.sendMsg(group.getForeignMembers(), msg, castWaitForAll);
            // The false argument selects the error responses; any of them triggers one
            // retransmission.
            ArrayList<Rsp> errorRsps   = GroupUtil.splitRspList(rspList, false);
            
            if(errorRsps.size() > 0) { 
                trans.warn("SDSClusterHandler.shareSDSDataToCluster: found errorRSPs :" + errorRsps); 
                retransmitFailed("shareSDSData", group, msg, rspList, trans);
            }
            trans.debug("SDSClusterHandlershareSDSDataToCluster: END: "
                        +"msg size: "         + msg.getBuffer().length + ", bytes"
                        +", clusterSize: "    + group.viewSize()
                        +", message successfully delivered to all members in: "
                        + (System.currentTimeMillis() - stop));
       }finally {
           trans.stopActPart();
       }
    }
    
    /**
     * share all cluster index data to all members of the cluster. Since the SDS is a unique resource, all
     * members of the cluster can access all data. This method transmits the index data to all Members of the cluster.
     * <p>   
     * Retransmits messages that where not transmitted correctly the first time.
     * 
     * @param rq the SDS storage data.
     * @param usedSerialzier the serializer used for the request.
     * @param trans the trasnaction for logging.
     * @exception Exception cluster error.
     */
    public void shareSDSIndexToCluster(SDSStoreRq rq, int usedSerialzier, STLSoap trans) throws Exception {
        trans.startPart(this.getClass(), "shareSDSIndexToCluster");
        try {
            long stop      = System.currentTimeMillis();
            Group group    = null;
            
            if(group == null) { throw new Exception("Cluster group is NULL "); }
            
            SMessage msg    = GroupUtil.emptyMsg(shareSDSIndex);
            // Replaces the caller's store data with a marker string before serializing, so only
            // the index metadata goes over the wire. This changes the caller's request object too.
            rq.setStoreData("SDSClusterIndexRef");
            msg.setObjBuffer(ObjSerializer.instnace().toByteContainer( rq, usedSerialzier));
            trans.debug("SDSClusterHandler.shareSDSIndexToCluster: START: "
                        + "msg size: "        + msg.getBuffer().length + ", bytes"
                        + ", clusterSize: "   + group.viewSize()
            );
            
            // If any member rejects the index, the whole message is sent again through
            // retransmitFailed, which raises an Error if the second round also has failures.
            RspList rspList = group.sendMsg(group.getForeignMembers(), msg, castWaitForAll);
            ArrayList<Rsp> errorRsps = GroupUtil.splitRspList(rspList, false);
            if(errorRsps.size() > 0) { 
                trans.warn("SDSClusterHandler.shareSDSIndexToCluster: found errorRSPs :" + errorRsps); 
                retransmitFailed("shareSDSIndex", group, msg, rspList, trans);
            }
            
            trans.debug("SDSClusterHandler.shareSDSIndexToCluster: END: "
                        +"msg size :"         + msg.getBuffer().length + ", bytes"
                        +", clusterSize :"    + group.viewSize()
                        +", message successfully delivered to all members in :"
                        + (System.currentTimeMillis() - stop));
        }finally {
            trans.stopActPart();
        }
    }
    
    /**
     * get the full index entry.
     * 
     * @param rq the SDSReadRq.
     * @param addr the address of the cluster member to ask.
     * 
     * @return the index as object
     * @throws Exception cluster error.
     */
    public Object getSDSIndexEntry(SDSReadRq rq, Address addr, int usedSerialzier, STLSoap trans) throws Exception {
        // Asks one member, normally the address recorded in an index entry by shareSDSIndex, for
        // the stored object behind that entry.
        trans.startPart(this.getClass(), "getSDSIndexEntry");
        try {
            Group group = null;
            if(group == null) { throw new Exception("Cluster group is NULL "); }
            
            SMessage msg = GroupUtil.emptyMsg(getSDSIndexEntry);
            msg.setObjBuffer(ObjSerializer.instnace().toByteContainer(rq, usedSerialzier));
            
            trans.debug("SDSClusterHandler.getSDSIndexEntry: START: "
                        +"from '" + addr
                        + "', msg size :" + msg.getBuffer().length + ", bytes"
                        +", clusterSize :" + group.viewSize()
            );
            
            // Sends to one address only, so a single error response is enough to fail the call;
            // there is no retransmission here.
            Rsp rsp = group.sendMsgToOne(addr, msg, castWaitForAll);
            if(GroupUtil.isErrorRsp(rsp)) { throw new Exception("Failed to getSDSIndexEntry from address: " + addr + ", RSP: " + rsp); }
            
            // Unwraps the MessageRsp value to the raw bytes the remote getSDSIndexEntry action
            // produced with serializer 0, then returns only the store object from the read
            // response.
            SDSReadRsp r = (SDSReadRsp)ObjSerializer.instnace().fromByteArr((byte[]) ( (MessageRsp) rsp.getValue()).getRspObj(), 0);
            
            return r.getStoreObj();
        }finally {
            trans.stopActPart();
        }
    }
    
    /**
     * remove the SDS entry from the cluster.
     * 
     * @param rq De SDSRemoveRq.
     * 
     * @throws Exception cluster error.
     */
    public void removeSDSEntry(SDSRemoveRq rq, int usedSerialzier, STLSoap trans) throws Exception {
        // Unlike the share methods, this one logs no END entry or timing after the remove reaches
        // the foreign members.
        trans.startPart(this.getClass(), "removeSDSEntry");
        try {
            Group group = null;
            if(group == null) { throw new Exception("Cluster group is NULL "); }
            
            SMessage msg = GroupUtil.emptyMsg(removeSDSEntry);
            msg.setObjBuffer(ObjSerializer.instnace().toByteContainer(rq, usedSerialzier));
            
            trans.debug("SDSClusterHandler.removeSDSEntry: START: "
                        +"msg size: "         + msg.getBuffer().length + ", bytes"
                        +", clusterSize: "    + group.viewSize()
            );
            
            // Each foreign member runs the removeSDSEntry action, which marks the request as a
            // cluster removal before passing it to its own data store.
            RspList rspList            = group.sendMsg(group.getForeignMembers(), msg, castWaitForAll);
            ArrayList<Rsp> errorRsps   = GroupUtil.splitRspList(rspList, false);
            
            if(errorRsps.size() > 0) { 
                trans.warn("SDSClusterHandler.removeSDSEntry: found errorRSPs: " + errorRsps); 
                retransmitFailed("removeSDSEntry", group, msg, rspList, trans);
            }
        }finally {
            trans.stopActPart();
        }    
    }
    
    /**
     * retransmit message that where not ransmitted to all cluster members correctly.
     * <p>
     * this method copies the original message and sends it again to the foreign members
     * of the group, waiting for all of them.
     * @param methodName
     * @param group
     * @param orgMessage
     * @param oldRspList
     * @param trans
     * @throws Exception
     */
    public void retransmitFailed(String methodName, Group group, SMessage orgMessage, RspList oldRspList, STLSoap trans) throws Exception { 
        // These addresses feed only the warning below; the resend still goes to every foreign
        // member, not just the ones that failed.
        ArrayList<Address> failedMembes = GroupUtil.listRspAddresses(oldRspList, false);
        trans.warn("SDSClusterHandler.retransmitFailed: try to retransmit message '" + methodName + "' to failed members :" + failedMembes);
        // A new message for the same action is built, and the original serialized buffer is reused
        // as is, so the request is not serialized a second time.
        SMessage msg                 = GroupUtil.emptyMsg(orgMessage.getHeaderRef().getAction());
        msg.setBuffer(orgMessage.getBuffer());
        // The new message does not carry the serializer id by itself, and receivers decode with
        // header.getUsedSerializer(), so it is copied from the original header.
        msg.getHeaderRef().setUsedSerializer(orgMessage.getHeaderRef().getUsedSerializer());
        
        RspList rspList            = group.sendMsg(group.getForeignMembers(), msg, castWaitForAll);
        ArrayList<Rsp> errorRsps   = GroupUtil.splitRspList(rspList, false);
        // Throws java.lang.Error rather than Exception, so callers that only catch Exception will
        // not catch a failed second attempt.
        if(errorRsps.size() > 0) { throw new Error("unable to retransmit message '" + methodName + "' :" + errorRsps); }
    }
    
    /**
     * Resolves the session named by a request's state ID through the application singleton; every
     * receive callback depends on it.
     */
    private EhrSessionBase  getSession(String id)throws Exception {
        EhrSessionBase session = EhrApplication.getInstance().getEhrSession(id);
        // A missing session is turned into an exception naming the ID, which the callbacks do not
        // catch, so the request fails without touching any data store.
        if(session == null) { throw new Exception("SDSClusterHandler EhrSessionBase not found with ID '" + id + "'"); }
        return session;
    }
}
