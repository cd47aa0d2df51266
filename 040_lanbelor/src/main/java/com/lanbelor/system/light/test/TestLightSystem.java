/*
 * A manual test that joins a cluster group through SystemLight and sends messages to a group
 * member. The constructor reads the "TestCluster" resource and passes this object to
 * SystemLight.getInstance, which builds the single instance on its first call. main sets up
 * logging, lists the group members and sends SayHello to the first one. It then adds its own
 * action to the SystemHandler, sends a serialized string array and prints the header value of the
 * response.
 */
package com.lanbelor.system.light.test;

import com.lanbelor.generalpurpose.stl.Log4jUtils;
import com.lanbelor.groups.cluster.group.Group;
import com.lanbelor.groups.cluster.msg.MessageAction;
import com.lanbelor.groups.cluster.msg.MessageCallBack;
import com.lanbelor.groups.cluster.msg.MessageCast;
import com.lanbelor.groups.cluster.msg.MessageHeader;
import com.lanbelor.groups.cluster.msg.MessageRsp;
import com.lanbelor.groups.cluster.msg.SMessage;
import com.lanbelor.groups.util.GroupUtil;
import com.lanbelor.groups.util.ObjSerializer;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.resource.cluster.SusiClusterResource;
import com.lanbelor.system.light.SystemLight;
import com.lanbelor.system.light.SystemLightHandler;
import com.lanbelor.system.light.SystemLightListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import org.jgroups.Address;
import org.jgroups.ChannelException;
import org.jgroups.Message;
import org.jgroups.PhysicalAddress;
import org.jgroups.util.Rsp;
import org.jgroups.util.RspList;

/**
 * When this object is the first listener, SystemLight builds the local group from
 * getLocalGroupName and getGroupListenerName, so neither may return null.
 */
public class TestLightSystem implements SystemLightListener {

	private String groupName = null;
	private String sysID     = null;
	
	TestLightSystem(String groupName, String sysID) throws ChannelException, Exception {
		
		this.groupName = groupName;
		this.sysID     = sysID;
		
		// The cast fails with a ClassCastException if the resource named "TestCluster" is not a
		// SusiClusterResource.
		SusiClusterResource clusterResource = (SusiClusterResource) new SUSICfgAccess("clusterTest").cfg().filter().resource("TestCluster");
		
		// The return value is not kept; main reads the instance back through getNullAbleInstance.
		// If an instance already exists, this object is only added as a listener and its group
		// name is ignored.
		SystemLight.getInstance(clusterResource, this);
		
	}
	
	@Override
	public void afterUnRegisterLocalSystem(SystemLight sys) {
	}

	@Override
	public void beforeUnRegisterLocalSystem(SystemLight sys) {
	}

	@Override
	public String getLocalGroupName() {
		return groupName;
	}

	@Override
	public String getGroupListenerName() {
		return sysID;
	}

	
	@Override
	public void groupViewChanged(Group group) {
		System.out.println("TestLightSystem .. viewChanged");
	}
	
	public static void main(String args[]) {
	
		try {
			
			Log4jUtils.configureFile(new File("log4j.xml"));
			
			new TestLightSystem("testUserGroup", "mySystem2");
			
			// The pattern ".*" matches every member address string. If the list is empty, the
			// get(0) calls below throw an exception, which the generic catch prints.
			ArrayList<Address> addrList = SystemLight.getNullAbleInstance().querySystem(".*");
			
			System.out.println("############## query result :"+ addrList);
			
			Group group = SystemLight.getNullAbleInstance().getLocalGroup();
			
			// The header value returned by sayHelloToOne is discarded.
			SystemLightHandler.instance().sayHelloToOne("hello 123", addrList.get(0), group);
			
			
			//#####################################################################
			//Register an own action at the handler - SystemHandler
			//and send a message with an object buffer to it
			//#####################################################################
			MessageAction myAction = new MessageAction(SystemLightHandler.instance(), "myAction", 0, new MessageCallBack() {

				/**
				 * Method is reached if request is received
				 */
				public MessageRsp receiveMsg(Group group, MessageHeader header, Message msg) throws Exception {
					System.out.println("#### MY ACTION #### from :"+ msg.getSrc() +", "+ header +", buffer :\n"+ ((msg.getBuffer() != null) ? new String(msg.getBuffer()) : "null"));
					return GroupUtil.successRsp(header.getAction(), "return hello to MY ACTION :)", null);
				}

				public RspList errorSendMsg(Vector<Address> dst, Group group, SMessage msg) throws Exception {
					return null;
				}

				public MessageRsp errorReceiveMsg( Group group, Message msg, Throwable th) throws Exception {
					return null;
				}
			} );	
			
			// myAction is added to the same SystemHandler instance that holds SayHello.
			SystemLightHandler.instance().addAction(myAction);
			
			SMessage msg = GroupUtil.emptyMsg(myAction);
			msg.getHeaderRef().setValue("some Header Object .");
			
			msg.setDest(addrList.get(0));
			// The three strings are sent as an object buffer; receiveMsg above prints the raw
			// buffer as a String when it is not null.
			msg.setObjBuffer(ObjSerializer.instnace().toByteContainer(new String[] {"hello1", "hello2", "hello3"}));
			
			// These settings match the handler's own cast: wait for the first response, with a
			// 5000 ms timeout.
			MessageCast castGetFirst = new MessageCast(1, 5000, false);
			
			RspList rspList = group.sendMsg(null, msg, castGetFirst);
			// The response is taken for the destination address, and its header should carry
			// "return hello to MY ACTION :)".
			Rsp myRsp = GroupUtil.checkRspForDst(rspList, msg.getDest());
			
			System.out.println("RSP from myAction :"+ ((MessageRsp)myRsp.getValue()).getHeader().getValue() );
			
		} catch (ChannelException e) {
			// ChannelException is caught before the general Exception; in both cases the trace is
			// printed and main returns normally.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Member and coordinator events are ignored by this test listener.
	 */
	public void newMemeber(Group group, Address addr) {
	}

	public void lostMemeber(Group group, Address addr, PhysicalAddress phAddr) {
	}

	@Override
	public void coordinatorChange(Group group, Address oldCoordinator, Address newCoordinator) {}
}
