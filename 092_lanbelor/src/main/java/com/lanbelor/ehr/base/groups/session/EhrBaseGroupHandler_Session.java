/*
 * Sends session state between the application instances of a cluster group and collects their
 * answers. Each public method builds an SMessage tied to one of the MessageAction fields and
 * usually packs a serialized GroupSessionData into its buffer. It then sends the message to the
 * given members or, when none are given, to those GroupUtil.onlyForeignMembers returns; the
 * matching MessageCallBack classes handle it on the receiving side. Every send uses the shared
 * defaultActionCast settings and walks the RspList, logging per-member errors instead of throwing
 * them. Most methods first return when the cluster is not in use; broadcastReload and sayHello do
 * not check.
 */
package com.lanbelor.ehr.base.groups.session;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.groups.cluster.group.Group;
import com.lanbelor.groups.cluster.handler.HandlerBase;
import com.lanbelor.groups.cluster.msg.MessageAction;
import com.lanbelor.groups.cluster.msg.MessageCast;
import com.lanbelor.groups.cluster.msg.MessageRsp;
import com.lanbelor.groups.cluster.msg.SMessage;
import com.lanbelor.groups.util.GroupUtil;
import com.lanbelor.groups.util.ObjSerializer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jgroups.Address;
import org.jgroups.ChannelClosedException;
import org.jgroups.ChannelNotConnectedException;
import org.jgroups.util.Rsp;
import org.jgroups.util.RspList;

public class EhrBaseGroupHandler_Session extends HandlerBase {

    private static final Logger logger = Logger.getLogger(EhrBaseGroupHandler_Session.class.getName());

    /**
     * basic for all actions in this handler
     */
    private MessageCast defaultActionCast = new MessageCast(2, 5000);

    /**
     * to broadcast only the props
     */
    private MessageAction broadcastSessionProperties = new MessageAction(this, "broadcastSessionProperties",
            3, new MessageCallBack_BroadcastSessionProperties());

    /**
     * to broadcast the whole session, like login
     */
    private MessageAction broadcastSession = new MessageAction(this, "broadcastSession",
            3, new MessageCallBack_BroadcastSession());

    /**
     * to broadcast the destroy session, like logout
     */
    private MessageAction broadcastSessionDestroy = new MessageAction(this, "broadcastSessionDestroy",
            3, new MessageCallBack_BroadcastSessionDestroy());

    /**
     * to broadcast the idp resource on login
     */
    private MessageAction broadcastIdpUnlock = new MessageAction(this, "broadcastIdpUnlock",
            3, new MessageCallBack_BroadcastIdpUnlock());

    /**
     * to broadcast the reload on cluster
     */
    private MessageAction broadcastReload = new MessageAction(this, "broadcastReload",
            3, new MessageCallBack_BroadcastReload());


    /**
     * to proof a session if expired
     */
    private MessageAction isExpired = new MessageAction(this, "isExpired",
            3, new MessageCallBack_isExpired());

    /**
     * to proof the target destination (only for testing)
     */
    private MessageAction sayHello = new MessageAction(this, "sayHello",
                                 3, new MessageCallBack_sayHello());

    /**
     * The MessageAction field initializers pass this to their constructors and run after the super
     * call but before the addAction calls, so each action exists when it is added; all seven are
     * registered with the base handler.
     */
    public EhrBaseGroupHandler_Session(String handlerType) {

        super(handlerType);

        /*
         * add the MessageAction
         */
        this.addAction(broadcastSessionProperties);
        this.addAction(broadcastSession);
        this.addAction(broadcastSessionDestroy);
        this.addAction(isExpired);
        this.addAction(sayHello);
        this.addAction(broadcastReload);
        this.addAction(broadcastIdpUnlock);
        
    }

    /**
     * The getInstance().getGroupMember() chain is dereferenced without a null check, so
     * EhrApplication must already hold a group member.
     */
    private boolean isClusterActive() {
        return EhrApplication.getInstance().getGroupMember().isClusterUsed();
    }
    
    /**
     * Test round trip: the greeting travels in the sessionId slot of a GroupSessionData, and each
     * receiver's answer must be a MessageRsp whose payload is a String, otherwise
     * ClassCastException leaves this method. Unlike the other senders it uses the caller's group
     * and ignores whether the cluster is in use.
     */
    public void sayHello (String greeting, Group group, Vector<Address> destinations) throws Exception {
        logger.info("sayHello: Client start .............");

        /*
         * create empty Message with corresponding 'MessageAction'
         */
        SMessage msg = GroupUtil.emptyMsg(sayHello);

        GroupSessionData gsd = new GroupSessionData();
        gsd.setSessionId(greeting);

        /*
         * add the Data to send to the message
         */
        msg.setObjBuffer(ObjSerializer.instnace().toByteContainer(gsd));
        
        /*
         * if destinations is empty --> take all members
         */
        if (destinations == null || destinations.size() == 0) {
            logger.info("sayHello: no destinations given -> sending to all groupMember but myself");
            // Only the local reference is replaced with the foreign-member list; the caller's
            // vector itself is not changed.
            destinations = GroupUtil.onlyForeignMembers((Group)group);
        }
            
        /*
         * send msg
         */
        RspList rspList = group.sendMsg(destinations, msg, defaultActionCast);
        
        /*
         * evaluate the response from ALL receivers
         */
        Iterator<Address> it = rspList.keySet().iterator();
        while (it.hasNext()) {
            Address address = it.next();
            // Error responses are logged and skipped, so one failing member does not stop
            // evaluation of the others.
            Rsp rsp = rspList.get(address);
            if (GroupUtil.isErrorRsp(rsp)) {
                String errorStrg = GroupUtil.getErrorStr(rsp);
                logger.error("sayHello: ERROR (" + errorStrg + ") in Response from address= " + address);
            } else {
                logger.debug("sayHello: #AY# rsp= " + rsp);
                Object msgRsp = rsp.getValue();
                logger.debug("sayHello: #AY# msgRsp= " + msgRsp);
                MessageRsp msgRspCast = (MessageRsp) rsp.getValue();
                logger.debug("sayHello: #AY# castedmsgRsp= " + msgRspCast);
                String rspObj = (String) msgRspCast.getRspObj();
                logger.debug("sayHello: #AY# msgRspCast.getRspObj()= " + rspObj);
                logger.info("sayHello: #AY# answer: '" + rspObj + "' for address= " + address);
            }
        }

        logger.info("sayHello: success RspList: " + GroupUtil.splitRspList(rspList, true));
        logger.info("sayHello: error RspList: " + GroupUtil.splitRspList(rspList, false));
        logger.info("sayHello: Client end ................");

    }

    
    /**
     * destinations to ask; null or empty means all other group members
     */
    public boolean isSessionExpired (EhrSessionBase session, Vector<Address> destinations)
            throws Exception {
        // Outside a cluster the answer is false, so the session counts as not expired elsewhere.
        if (!isClusterActive()) {
            logger.debug("isSessionExpired: no cluster-environment -> call ignored -> return false!");
            return false;
        }
        logger.info("isSessionExpired: Client start .............");

        /*
         * create empty Message with corresponding 'MessageAction'
         */
        SMessage msg = GroupUtil.emptyMsg(isExpired);

        GroupSessionData gsd = new GroupSessionData();
        gsd.setSessionId(session.getSessionId());

        /*
         * add the Data to send to the message
         */
        msg.setObjBuffer(ObjSerializer.instnace().toByteContainer(gsd));
        
        // Uses the application's group, whereas sayHello takes the group from its caller.
        Group group = EhrApplication.getInstance().getGroupMember().getGroup();
        /*
         * if destinations is empty --> take all members
         */
        if (destinations == null || destinations.size() == 0) {
            logger.info("isSessionExpired: no destinations given -> sending to all groupMember but myself");
            destinations = GroupUtil.onlyForeignMembers(group);
        }
            
        /*
         * send msg via GROUP
         */
        RspList rspList = group.sendMsg(destinations, msg, defaultActionCast);

        // Starts true, and only a non-error response answering false clears it; error responses do
        // not count. Example: three members, one error and two answering true give true; if one of
        // those two answers false the result is false. With no responses at all it stays true. A
        // success response must carry a non-null Boolean or unboxing throws.
        boolean sessionExpiredOnAllGroupMember = true;

        /*
         * evaluate the response from ALL receivers
         */
        Iterator<Address> it = rspList.keySet().iterator();
        while (it.hasNext()) {
            Address address = it.next();
            Rsp rsp = rspList.get(address);
            if (GroupUtil.isErrorRsp(rsp)) {
                String errorStrg = GroupUtil.getErrorStr(rsp);
                logger.error("isSessionExpired: ERROR (" + errorStrg + ") in Response from address= " + address);
            } else {
                MessageRsp msgRsp = (MessageRsp) rsp.getValue();
                logger.debug("isSessionExpired: msgRsp= " + msgRsp);

                Boolean b = ((Boolean) msgRsp.getRspObj());
                boolean expired = b.booleanValue();
                logger.debug("isSessionExpired: " + expired + " for address= " + address);
                if (!expired) {
                    sessionExpiredOnAllGroupMember = false;
                }
            }

        }

        logger.info("isSessionExpired: sessionExpiredOnAllGroupMember= " + sessionExpiredOnAllGroupMember);
        logger.info("isSessionExpired: success RspList: " + GroupUtil.splitRspList(rspList, true));
        logger.info("isSessionExpired: error RspList: " + GroupUtil.splitRspList(rspList, false));
        logger.info("isSessionExpired: Client end ................");
        return sessionExpiredOnAllGroupMember;
    }
    
    /**
     * Carries the service name and post value in the message header as a two-element String array
     * rather than in the object buffer, and always goes to every foreign member; with no cluster
     * check, _sendMsg still requires the application's group to exist.
     */
    public void broadcastReload (String service, String postValue) throws Exception {
        logger.info("broadcastReload: Client start for service:"+service);
        logger.info("broadcastReload: Post value:"+postValue);
        
        /*
         * create empty Message with corresponding 'MessageAction'
         */
        SMessage msg = GroupUtil.emptyMsg(broadcastReload);
        msg.getHeaderRef().setValue(new String[]{service,postValue});
        _sendMsg(msg, null);
        

        logger.info("broadcastReload: Client end ................");
    }
    
    public void broadcastIdpUnlock (EhrSessionBase session, String InResponseTo, EhrBaseUser baseUser, Vector<Address> destinations) throws Exception {
        if (!isClusterActive()) {
            logger.debug("broadcastIdpUnlock: no cluster-environment -> call ignored");
            return;
        }
        logger.info("broadcastIdpUnlock: InResponseTo:"+InResponseTo);
        // Copies the whole session, so the session must have a user; InResponseTo is added so the
        // receiver can release the matching waiter.
        GroupSessionData gsd = new GroupSessionData(session);
        gsd.setInResponseTo(InResponseTo);
        SMessage msg = GroupUtil.emptyMsg(broadcastIdpUnlock);

        /*
         * add the Data to send to the message
         */
        msg.setObjBuffer(ObjSerializer.instnace().toByteContainer(gsd));

        _sendMsg(msg, destinations);
        
        
        

        logger.info("broadcastIdpUnlock: Client end ................");
    }
    
    /**
     * Sends each local session in its own message. With toWho given only that member receives
     * them; with null the vector stays empty and _sendMsg falls back to all foreign members.
     * Example: five sessions and one new member give five sends to that member.
     */
    public void broadcastSessions (Address toWho) throws Exception {
        if (!isClusterActive()) {
            logger.debug("broadcastSessions: no cluster-environment -> call ignored");
            return;
        }
        // An empty map sends nothing; a null session value would fail at getUsr below.
        HashMap<String, EhrSessionBase> mapSessions = EhrApplication.getInstance().getEhrSessions();
        logger.info("broadcastSessions: having "+mapSessions.size()+" sessions to broadcast");
        
        Iterator<EhrSessionBase> iterator = mapSessions.values().iterator();
        while (iterator.hasNext()) {
            EhrSessionBase session = (EhrSessionBase)iterator.next();
            Vector<Address> destinations = new Vector<Address>();
            if (toWho != null) {
                destinations.add(toWho);
            }

            _broadcastSession(session, ((EhrSessionBase)session).getUsr(), destinations);
        }
    }
    
    public void broadcastSession (EhrSessionBase session, EhrBaseUser baseUser) throws Exception {
        _broadcastSession(session, baseUser, null);
    }
    
    /**
     * The cluster check repeats on every call: for broadcastSessions it is already settled, for
     * broadcastSession it is the only check.
     */
    private void _broadcastSession (EhrSessionBase session, EhrBaseUser baseUser, Vector<Address> destinations) throws Exception {
        
        if (!isClusterActive()) {
            logger.debug("_broadcastSession: no cluster-environment -> call ignored");
            return;
        }
        logger.info("_broadcastSession: Client start .............");

        /*
         * create empty Message with corresponding 'MessageAction'
         */
        SMessage msg = GroupUtil.emptyMsg(broadcastSession);

        /*
         * copy the data from the httpsession to the GroupSessionData
         * and write it into the msg-group-buffer
         */
        GroupSessionData gsd = new GroupSessionData(session);

        /*
         * add the Data to send to the message
         */
        msg.setObjBuffer(ObjSerializer.instnace().toByteContainer(gsd));

        // Null destinations, as passed by broadcastSession, mean every foreign member.
        _sendMsg(msg, destinations);

        logger.info("_broadcastSession: Client end ................");
    }
    
    /**
     * broadcast the destroy of a session to all available 'EhrBase'-Applications in the cluster-group
     * 
     * @param session
     * @throws Exception
     */
    public void broadcastSessionDestroy (EhrSessionBase session) throws Exception {
        if (!isClusterActive()) {
            logger.debug("broadcastSessionDestroy: no cluster-environment -> call ignored");
            return;
        }
        logger.info("broadcastSessionDestroy: Client start .............");

        SMessage msg = GroupUtil.emptyMsg(broadcastSessionDestroy);

        /*
         * copy the session id to the GroupSessionData
         * and write it into the msg-group-buffer
         */
        GroupSessionData gsd = new GroupSessionData();
        // Only the session id is set; user, locale, theme and properties stay null in this
        // message.
        gsd.setSessionId(session.getSessionId());

        /*
         * add the Data to send to the message
         */
        msg.setObjBuffer(ObjSerializer.instnace().toByteContainer(gsd));

        // Always sent to every foreign member.
        _sendMsg(msg, null);

        logger.info("broadcastSessionDestroy: Client end ................");
    }
    
    /**
     * Debug listing of all sessions by id: each id is looked up again through getEhrSession and
     * its user dereferenced, and a session without a user prints a placeholder instead of a DN.
     */
    public static void dumpSessions (String info) {
        Set<String> set = EhrApplication.getInstance().getEhrSessions().keySet();
        logger.debug("dumpSessions: ("+info+") size= "+(set == null ? "0" : set.size()));
        Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
            String sessionId = (String) iterator.next();
            EhrSessionBase session = EhrApplication.getInstance().getEhrSession(sessionId);
            EhrBaseUser user = session.getUsr();
            String udn = (user != null ? user.getUserDN() : "?? MISSING USER ??");
            logger.debug("dumpSessions: ("+info+") sessionId= "+sessionId + " with usr= "+udn);
        }
    }
    public static void dumpSessionProps (EhrSessionBase session, String info) {
        logger.debug("dumpSessionProps: ("+info+") "+session.getSessionPropHolder());
    }

    /**
     * broadcast sessionProps to all available 'EhrBase'-Applications in the cluster-group
     * 
     * @throws Exception
     */
    public void broadcastSessionProperties (EhrSessionBase session)
        throws Exception {
        if (!isClusterActive()) {
            logger.debug("broadcastSessionProperties: no cluster-environment -> call ignored");
            return;
        }
        logger.info("broadcastSessionProperties: Client start .............");

        SMessage msg = GroupUtil.emptyMsg(broadcastSessionProperties);

        /*
         * copy the data from the httpsession to the GroupSessionData
         * and write it into the msg-group-buffer
         */
        GroupSessionData gsd = new GroupSessionData();
        // Only the id and property holder are set; the user fields stay null, so this message
        // carries no user.
        gsd.setSessionId(session.getSessionId());
        gsd.setSessionPropHolder(session.getSessionPropHolder());

        /*
         * add the Data to send to the message
         */
        msg.setObjBuffer(ObjSerializer.instnace().toByteContainer(gsd));
        _sendMsg(msg, null);
        
        logger.info("broadcastSessionProperties: Client end ................");
    }
    
    /**
     * Shared send path for every broadcast except sayHello and isSessionExpired. It resolves the
     * group from the application, falls back to all foreign members when destinations is null or
     * empty, sends with defaultActionCast and only logs the responses. Failures of sendMsg itself
     * propagate to the caller, and no result is returned.
     */
    private void _sendMsg (SMessage msg, Vector<Address> destinations) throws ChannelNotConnectedException, ChannelClosedException, Exception {
        Group group = EhrApplication.getInstance().getGroupMember().getGroup();
        /*
         * if destinations is empty --> take all members
         */
        if (destinations == null || destinations.size() == 0) {
            logger.info("_sendMsg: no destinations given -> sending to all groupMember but myself");
            destinations = GroupUtil.onlyForeignMembers((Group)group);
        }
        /*
         * send msg
         */
        RspList rspList = group.sendMsg(destinations, msg, defaultActionCast);
        
        /*
         * evaluate the response from ALL receivers
         */
        Iterator<Address> it = rspList.keySet().iterator();
        while (it.hasNext()) {
            Address address = it.next();
            Rsp rsp = rspList.get(address);
            if (GroupUtil.isErrorRsp(rsp)) {
                String errorStrg = GroupUtil.getErrorStr(rsp);
                logger.error("_sendMsg: ERROR (" + errorStrg + ") in Response from address= " + address);
            } else {
                logger.debug("_sendMsg: #AY# rsp= " + rsp);
                // The value is cast to MessageRsp only to log it; a success value of another type
                // throws ClassCastException out of _sendMsg.
                MessageRsp msgRsp = (MessageRsp) rsp.getValue();
                logger.debug("_sendMsg: #AY# msgRsp= " + msgRsp);
            }

        }

        logger.info("_sendMsg: success RspList: " + GroupUtil.splitRspList(rspList, true));
        logger.info("_sendMsg: error RspList: " + GroupUtil.splitRspList(rspList, false));

    }

}
