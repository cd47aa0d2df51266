package com.lanbelor.system.light;

import com.lanbelor.groups.cluster.group.Group;
import com.lanbelor.groups.cluster.handler.HandlerBase;
import com.lanbelor.groups.cluster.handler.HandlerRegistry;
import com.lanbelor.groups.cluster.msg.MessageAction;
import com.lanbelor.groups.cluster.msg.MessageCallBack;
import com.lanbelor.groups.cluster.msg.MessageCast;
import com.lanbelor.groups.cluster.msg.MessageHeader;
import com.lanbelor.groups.cluster.msg.MessageRsp;
import com.lanbelor.groups.cluster.msg.SMessage;
import com.lanbelor.groups.util.GroupUtil;

import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jgroups.Address;
import org.jgroups.Message;
import org.jgroups.util.Rsp;
import org.jgroups.util.RspList;

/**
 * <p>
 * Handler of type 'SystemHandler'.<br>
 * The Handler is registered in the HandlerRegistry in the static block of this class.<br>
 * <br>The purpose of this handler is to provide a mechanism to send requests over a cluster group.<br>
 * Further actions can be added to it.
 * <br>
 * 
 */
public class SystemLightHandler extends HandlerBase {

	/**
	 * Key under which this handler is registered in HandlerRegistry and looked up by instance().
	 */
	public static final String HANDLER_TYPE_SYSTEM = "SystemHandler";
	
	
	/**
	 * Calling this first runs the static block, so registration happens before the lookup. The
	 * cast fails if another handler type was registered under this key.
	 */
	public static SystemLightHandler instance() {
		return (SystemLightHandler) HandlerRegistry.getInstance().getHandler(HANDLER_TYPE_SYSTEM);
	}	
	
	private static Logger sysLog = null;
	
	static {
		// A failed registration is only printed; instance() then returns whatever the registry
		// holds for this key.
		try {
			HandlerRegistry.getInstance().registerHandler(new SystemLightHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
		sysLog = LogManager.getLogger(SystemLightHandler.class.getName());
	}
	
	
	/**
	 * Creates the handler and adds the SayHello action.
	 * 
	 * @throws Exception
	 */
	protected SystemLightHandler() throws Exception {
		super(HANDLER_TYPE_SYSTEM);
		
		// Field initializers run after super() and before this line, so sayHelloAction is already
		// set here.
		this.addAction(sayHelloAction);
	}
	
	
	/**
	 * TESTING ONLY the callback for the sayHello handler.
	 */
	private MessageAction sayHelloAction = new MessageAction(this, "SayHello", 0, new MessageCallBack() {

		/**
		 * Method is reached if a remote member sends a request to SystemHandler - with action SayHello.<br>
		 */
		public MessageRsp receiveMsg(Group group, MessageHeader header, Message msg) throws Exception {
			System.out.println("received "+ header.getValue() +", from :"+ msg.getSrc());
			// Reply to the sender; sayHelloToOne reads its header value back as the result.
			return GroupUtil.successRsp(header.getAction(), "return hello :)", null);
		}

		public RspList errorSendMsg(Vector<Address> dst, Group group, SMessage msg) throws Exception {
			return null;
		}

		public MessageRsp errorReceiveMsg( Group group, Message msg, Throwable th) throws Exception {
			return null;
		}
	} );	
	
	
	//Cast parameters: wait for the first response, timeout 5000 ms
	private MessageCast castGetFirst = new MessageCast(1, 5000, false);
	
	/**
	 * TEST ONLY - sends a SayHello to the given address and waits for the response
	 * @param hello
	 * @param adr
	 * @param group
	 * @return the value of the response header
	 * @throws Exception
	 */
	public String sayHelloToOne(String hello, Address adr, Group group) throws Exception {

		// The message is built on sayHelloAction, so the receiver dispatches it to the SayHello
		// callback.
		SMessage msg = GroupUtil.emptyMsg(sayHelloAction);
		msg.getHeaderRef().setValue(hello);
		
		//send to the given address
		msg.setDest(adr);
		
		//Send with timeout 5 sec.
		RspList rspList = group.sendMsg(null, msg, castGetFirst);
		Rsp rsp         = GroupUtil.checkRspForDst(rspList, msg.getDest());
		
		// Assumes the response value is a MessageRsp whose header value is a String; anything else
		// throws ClassCastException.
		return (String)((MessageRsp)rsp.getValue()).getHeader().getValue();
		
	}	
	
}
