package com.lanbelor.groups.test;

import com.lanbelor.generalpurpose.stl.Log4jUtils;
import com.lanbelor.groups.cluster.group.Group;
import com.lanbelor.groups.cluster.group.GroupCfg;
import com.lanbelor.groups.cluster.group.GroupRegistry;
import com.lanbelor.groups.cluster.handler.HandlerBase;
import com.lanbelor.groups.cluster.handler.HandlerRegistry;
import com.lanbelor.groups.cluster.msg.MessageAction;
import com.lanbelor.groups.cluster.msg.MessageCallBack;
import com.lanbelor.groups.cluster.msg.MessageCast;
import com.lanbelor.groups.cluster.msg.MessageHeader;
import com.lanbelor.groups.cluster.msg.MessageRsp;
import com.lanbelor.groups.cluster.msg.SMessage;
import com.lanbelor.groups.util.GroupUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jgroups.Address;
import org.jgroups.ChannelException;
import org.jgroups.Message;
import org.jgroups.util.RspList;

/**
 * <p>Title: HandlerExample.java</p>
 * <p>Description:  
 * Example of a custom developer specific/individual "messaging" handler (example protocol).<br>
 * <br>
 * Warning 1: You have to do all plausibility checks, message action validation etc. on your own! <br>
 * Warning 2: Take care on the used file encoding - use UTF-8 instead of ISO encoding if you need/want to use special (e.g. umlaut...) characters in your messages
 * to avoid strange/ugly 'special between' characters in your messages as they could be used by the generic messaging layer as 
 * internal message structure delimiter.
 * </p><p>
 * An implemented functionality should be adjusted to the following project side rules:
 * </p><p>
 * Instances of this class (and/or of custom extended classes) have the task to public all action events to all internal and public (3rd party)
 * registered action specific listeners. IMPORTANT: The type of the "data receiving" action listener ("MessageCallBack") has to match 
 * the registered "reply object" (see example below if)!
 * </p>
 * <p>
 * !!!!!! This is an example of a custom individual extension !!!!!!!<br><br>
 * </p>
 */
public class HandlerExample extends HandlerBase 
{
	
	
  /**
   * Shared by every send of testAction in sendExampleMsg.
   */
  private MessageCast testActionCast = new MessageCast(2,5000); 

  /**
   * Field initializers run before the constructor body, so testAction is already set when the
   * constructor adds it.
   */
  private MessageAction testAction = new MessageAction(this,"TestAction1",3,new MessageCallBack()
  {
    public MessageRsp receiveMsg(Group group,MessageHeader header,Message jgMsg) throws Exception 
    {
      sysLog.info("receiveMsg #### from :"+jgMsg.getSrc());
      sysLog.info("receiveMsg #### header :"+header);

      // Decoded with the platform default charset, as is the sender's getBytes, so non-ASCII text
      // needs the same default encoding on both sides.
      String msgBufferAsString = new String(jgMsg.getBuffer());
      sysLog.info("receiveMsg #### buffer :"+msgBufferAsString);
      
      ArrayList<String> someRspObj = new ArrayList<String>(); // your service specific individual response
      someRspObj.add("rspVal1 from "+group.getChannel().getAddressAsString());
      someRspObj.add("rspVal2");
      // The reply reuses the incoming action; its ArrayList body is the reply object the caller's
      // listener has to expect.
      return new MessageRsp(new MessageHeader(header.getAction()),someRspObj);
    }
    public MessageRsp errorReceiveMsg(Group group,Message jgMsg,Throwable tho) throws Exception 
    {
      // Error replies recover the action from the header carried in the failed message.
      return GroupUtil.errorRsp(GroupUtil.headerFromMsg(jgMsg).getAction(),tho);
    }
    public RspList errorSendMsg(Vector<Address> dstAddrList,Group group,SMessage msgToSend) throws Exception 
    {
      return null;
    }
  });

  private static Logger sysLog; 
  
  /**
   * type of this extension
   */
  public static final String HANDLER_TYPE_EXAMPLE = "ExampleHandler";

  
  static 
  {
    try 
    {
      // Runs at class load, so main, being in this class, finds the handler already registered
      // unless this call threw; a failure is only printed.
      HandlerRegistry.getInstance().registerHandler(new HandlerExample());
    }
    catch (Exception ex) 
    {
      ex.printStackTrace();
    }

    // Assigned only after the instance is built, so the constructor must not log through sysLog.
    sysLog = LogManager.getLogger(HandlerExample.class.getName());	
  }
  
  
  /**
   * Private: the static block is the only place an instance is created.
   */
  private HandlerExample() throws Exception 
  {
    super(HANDLER_TYPE_EXAMPLE); // defines an individual handler action type
    
    this.addAction(testAction);
  }
  



  public void sendExampleMsg(Group group) throws Exception
  {
    sysLog.info("sendExampleMsg start .............");
    
    HashMap<String,String> optionalHeaderValue = new HashMap<String,String>();
    optionalHeaderValue.put("key1","value1");
    SMessage msg = GroupUtil.emptyMsg(testAction);
    msg.getHeaderRef().setValue(optionalHeaderValue);
    msg.setBuffer("some byte array as buffer".getBytes());
    
    RspList rspList = group.sendMsg(null,msg,testActionCast);
    
    // true selects the successful responses, false the failed ones.
    sysLog.info("sendExampleMsg success RspList :"+GroupUtil.splitRspList(rspList,true));
    sysLog.info("sendExampleMsg error RspList :"+GroupUtil.splitRspList(rspList,false));
  }

  
  
  
  public static void main(String[] args) 
  {
    
    try 
    {
      Log4jUtils.configureFile(new File("log4j.xml"));
      
      // Registered with no listener object.
      Group group = GroupRegistry.instance().registerGroup(new GroupCfg(null,"sampleTestGr","SpiritGroupsCfg"+File.separatorChar+"SGroupDefaultCluster",null,true,10000),null);
      
      HandlerExample handler = (HandlerExample)HandlerRegistry.getInstance().getHandler(HANDLER_TYPE_EXAMPLE);
      
      for (int i = 0; i < 10; i++) 
      {
        handler.sendExampleMsg(group);
      }
    } 
    catch (ChannelException chExc)
    {
      chExc.printStackTrace();
    }
    catch (Exception exc) 
    {
      exc.printStackTrace();
    }
    
    // Reached after errors too, as both catches only print.
    sysLog.info("end of main !!!!!!!!!!!");
  }
}
