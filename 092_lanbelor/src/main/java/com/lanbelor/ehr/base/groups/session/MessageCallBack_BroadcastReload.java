/*
 * Handles a cluster message that asks this member to reload configuration. The header value
 * carries a two-element string array holding a target and a request body. receiveMsg unpacks the
 * array and passes it to _process. _process either sends the body to the target as an HTTP request
 * and reads the whole reply, or creates the named class as a ConfigurationReload and calls
 * reloadConfiguration. Receive errors become an error response keyed by the message's header
 * action, while send errors are only logged.
 */
package com.lanbelor.ehr.base.groups.session;

import com.lanbelor.configuration.reload.ConfigurationReload;
import com.lanbelor.groups.cluster.group.Group;
import com.lanbelor.groups.cluster.msg.MessageCallBack;
import com.lanbelor.groups.cluster.msg.MessageHeader;
import com.lanbelor.groups.cluster.msg.MessageRsp;
import com.lanbelor.groups.cluster.msg.SMessage;
import com.lanbelor.groups.util.GroupUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jgroups.Address;
import org.jgroups.Message;
import org.jgroups.util.RspList;

public class MessageCallBack_BroadcastReload implements MessageCallBack {

    //    Logger
    private static final Logger logger = 
        Logger.getLogger(MessageCallBack_BroadcastReload.class.getName());

    public MessageCallBack_BroadcastReload() {
        super();
    }


    public MessageRsp receiveMsg(Group group, MessageHeader header, Message msg) throws Exception {
        logger.info("receiveMsg: from: " + msg.getSrc());
        logger.info("receiveMsg: header: " + header);

        // The header value must be a String[] with at least two entries: index 0 is the URL or
        // class name and index 1 is the body. A shorter array throws before any reload starts.
        String[] urlOrClassAndPostValue = 
            (String[]) (String[])header.getValue();

        logger.info("receiveMsg: reloadUrlOrClass= " + urlOrClassAndPostValue[0] + ", " + "from member :" + msg.getSrc());
        _process(urlOrClassAndPostValue[0], urlOrClassAndPostValue[1]);
        
        // The reply text names msg.getDest(), the address the message was sent to.
        return new MessageRsp(new MessageHeader(header.getAction()), "reloadDone on member :" + msg.getDest());
    }
    
    public MessageRsp errorReceiveMsg(Group group, Message msg, Throwable th) throws Exception {
        logger.error("errorReceiveMsg: !!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        return GroupUtil.errorRsp(GroupUtil.headerFromMsg(msg).getAction(), th);
    }

    public RspList errorSendMsg(Vector<Address> dst, Group group, SMessage msg) throws Exception {
        logger.error("errorSendMsg: !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        return null;
    }

    private void _process(String reloadUrlOrClass, String postValue) throws Exception {
        logger.info("_process: reloadUrlOrClass= " + reloadUrlOrClass);

        if (reloadUrlOrClass.startsWith("http")) {
            logger.info("reloadFromCluster call with url: " + reloadUrlOrClass);
            URL url = null;
            url = new URL(reloadUrlOrClass);
            URLConnection connection = url.openConnection();
            // setDoOutput(true) has to be set before getOutputStream(), and it makes an HTTP
            // connection send a POST.
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setAllowUserInteraction(false);

            OutputStream poster = connection.getOutputStream();
            // String.getBytes() encodes with the platform default charset. A null postValue throws
            // here, after the connection is already open.
            poster.write( postValue.getBytes() );
            poster.close();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reading the input stream completes the exchange, and an HTTP error status throws
            // here. The body is only logged at debug level.
            InputStream in = connection.getInputStream();
            try {
                getBytes( in, baos );
            } finally {
                in.close();
            }
            logger.debug("Result\n\n" + baos.toString());
        } else {
            logger.info("reloadFromCluster call with class: " + reloadUrlOrClass);
            // if classname is given, we will call its reloadConfiguration method
            // that class should implement com.lanbelor.configuration.reload.ConfigurationReload interface

            Class<?> instance = Class.forName(reloadUrlOrClass);
            // The class needs an accessible no-arg constructor. A class that does not implement
            // ConfigurationReload fails this cast, and the exception propagates out of receiveMsg.
            ConfigurationReload reload_class = (ConfigurationReload) instance.newInstance();
            reload_class.reloadConfiguration();
        }
    }
    
    /**
     * Copies the stream in chunks of up to 64 KiB until read returns -1. It fills the caller's
     * stream and also returns a copy of everything collected.
     */
    private byte[] getBytes( InputStream fis, ByteArrayOutputStream os ) throws Exception {
        byte[] buffer = new byte[65536];
        int bytes = 0;
        while( ( bytes = fis.read( buffer ) ) != -1 ) {
            os.write( buffer, 0, bytes );
        }
        return os.toByteArray();
    }

}
