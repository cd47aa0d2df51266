package com.lanbelor.system.light;

import com.lanbelor.groups.cluster.group.Group;
import com.lanbelor.groups.cluster.group.GroupCfg;
import com.lanbelor.groups.cluster.group.GroupListener;
import com.lanbelor.groups.cluster.group.GroupRegistry;
import com.lanbelor.susi.core.resource.cluster.SusiClusterResource;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jgroups.Address;
import org.jgroups.ChannelClosedException;
import org.jgroups.ChannelException;
import org.jgroups.ChannelNotConnectedException;
import org.jgroups.PhysicalAddress;

/**
 * S Y S T E M  -  L I G H T<br>
 * <br>
 * Lightweight system which keeps ONE instance within the VM.<br>
 * It registers a local group based on the local group name and group-listener name of the first
 * SystemLightListener and the JGroups configuration file of the given cluster resource.<br>
 * <br>
 * Features:<br> 
 * <br>
 * 1) Multiple listeners can be added to one instance<br> 
 * 2) one listener can NOT be added multiple times<br> 
 * 3) NO shutdown mechanism of an application is provided. The user is responsible to tear down any application himself.
 * <br>
 * Usage:<br> 
 * <br>
 * The first SystemLightListener passed to getInstance() creates the instance; its local group name and
 * group-listener name must not be null.<br>
 * Further calls of getInstance() only add the given listener to the existing instance.<br>
 * After using the system unRegisterLocalSystem() must be called ONLY ONE TIME within the whole VM!
 */
public class SystemLight implements GroupListener{

	/**
	 * Lock used only while creating the single instance.
	 */
	private static Object syncObj = new Object();
	
	/**
	 * Stays null until a constructor call completes; if the constructor throws, it stays null and
	 * a later getInstance tries again.
	 */
	private static volatile SystemLight instance = null;
	
	//Group registered that is local system.
	private Group localGroup = null;
	
	private static Logger sysLog = LogManager.getLogger(SystemLight.class.getName());
	
	private ArrayList<SystemLightListener> listLocalSystemListener = new ArrayList<SystemLightListener>();
	
	private SystemLightListener initSysListener = null;
	
	//Make sure the SystemLightHandler is loaded and registered before any system is created.
	static {
		SystemLightHandler.instance();
	}
	
	/**
	 * The first listener becomes the initiator. Both names are checked before anything is
	 * registered, so a null name leaves no group behind.
	 */
	private SystemLight(SusiClusterResource clusterResource, SystemLightListener sysListener) throws ChannelException, UnknownHostException, Exception {
		initSysListener = sysListener;
		sysLog.info(" initLocalSys,  start to init local System ...");
		sysLog.info("\n\n");
		sysLog.info(" I N I T - L O C A L - S Y S T E M ");
		
		if(sysListener.getLocalGroupName() == null) {
			throw new Exception("SystemLightLocal getLocalGroupName == null");
		}
		
		if(sysListener.getGroupListenerName() == null) {
			throw new Exception("SystemLightLocal getListenerName == null");
		}
		// Added before registerGroup, so the initiator is already in the list when this object
		// starts receiving group callbacks.
		listLocalSystemListener.add(sysListener);
		
		sysLog.info(" initLocalSys, localGroup '"+ sysListener.getLocalGroupName() +"', serverInstance '"+ sysListener.getGroupListenerName() );
		
		// The JGroups config file is resolved against the cluster resource's CS directory and
		// passed on as an absolute path.
		File f = new File(clusterResource.getCS().getCsDir(), clusterResource.getJGroupsCfgFile());
		
		System.out.println("cluster file :"+ f.getAbsolutePath());
		
		// This object is the GroupListener, so view changes of the local group arrive in
		// groupViewChanged and are forwarded.
		localGroup = GroupRegistry.instance().registerGroup(
						new GroupCfg(sysListener.getGroupListenerName(), sysListener.getLocalGroupName(), 
								     f.getAbsolutePath(), null, true, 10000), 
						this);
		
		
	}
	
	/**
	 * 
	 * Retrieves all members of the local group whose address matches the given regex.<br>
	 * Use '.*' to retrieve all members of the group.<br>
	 * 
	 * @param regex
	 * @return the ArrayList<Address> retrieved
	 * @throws ChannelNotConnectedException
	 * @throws ChannelClosedException
	 * @throws Exception
	 */
	public ArrayList<Address> querySystem(String regex) throws ChannelNotConnectedException, ChannelClosedException, Exception {
		
		ArrayList<Address> listSys = new ArrayList<Address>();
		// String.matches must match the whole toString() of an address, so "abc" only hits an
		// address that is exactly abc; use ".*abc.*" for a substring. An invalid regex throws
		// PatternSyntaxException. No members gives an empty list.
		Vector<Address> v = localGroup.getAllMembers();
		
		for(int i=0; i < v.size(); i++) {
			if(v.get(i).toString().matches(regex)) {
				listSys.add(v.get(i));
			}
		}
		
		return listSys;
		
	}
	
	/**
	 * retrieves the instance of SystemLight (or null)
	 * @return
	 */
	public static SystemLight getNullAbleInstance() {
		// Null until the first successful getInstance.
		return instance;
	}
	
	/**
	 * retrieves the initiatorName of the LightSystem
	 */
	@Override
	public String getGroupListenerName() {
		// Always the initiator's name, however many listeners are added later.
		return initSysListener.getGroupListenerName();
	}
	
	public static SystemLight getInstance(SusiClusterResource clusterResource, SystemLightListener sysList) throws ChannelException, Exception {

		// Once an instance exists, clusterResource is ignored and only the listener is added.
		if(instance == null) {
			synchronized (syncObj) {
				if(instance == null) {
					sysLog.debug("SysLight getInstance -> instance is NULL -> create new one for sysInitiator '"+sysList.getGroupListenerName()+"'");
					instance = new SystemLight(clusterResource, sysList);
				} else {
					instance.addSystemListener(sysList);
				}
			}
		} else {
			// Null and duplicate listeners are dropped there.
			instance.addSystemListener(sysList);
		}

		return instance;
	}
	
	/**
	 * unregisters the local system and notifies all listeners before and after the local group is removed.
	 * 
	 * Nothing is done if the local group is null.
	 */
	public void unRegisterLocalSystem() {

		// Order: every listener gets beforeUnRegisterLocalSystem, then the group is removed, then
		// every listener gets afterUnRegisterLocalSystem. The static instance is not reset, so
		// getInstance keeps returning this object.
		if(localGroup != null) {
			
			sysLog.info("unRegisterLocalSystem of group '"+ localGroup.getGroupName() +"'");
			
			for(int i=0; i < listLocalSystemListener.size(); i++) {
				sysLog.debug("unRegisterLocalSystem '"+ localGroup.getGroupName() +"', call SystemListener with sysID '"+ listLocalSystemListener.get(i).getGroupListenerName()+"' for beforeUnRegisterLocalSystem");
				listLocalSystemListener.get(i).beforeUnRegisterLocalSystem(this);
			}
			
			//Note: take the returned Group from removeGroup
			localGroup = GroupRegistry.instance().removeGroup(localGroup);
			
			// The group name logged here comes from the Group returned by removeGroup.
			for(int i=0; i < listLocalSystemListener.size(); i++) {
				sysLog.debug("unRegisterLocalSystem '"+ localGroup.getGroupName() +"', call SystemListener with sysID '"+ listLocalSystemListener.get(i).getGroupListenerName()+"' for afterUnRegisterLocalSystem");
				listLocalSystemListener.get(i).afterUnRegisterLocalSystem(this);
			}
			
		} else {
			sysLog.info("unRegisterLocalSystem -> local system already null");
		}
		
	}
	
	/**
	 * Adds a SystemLightListener which is notified during unregistering of the system or view changes of the local group
	 * 
	 * @note if a SystemLightListener is added is has the same purpose as the initial added ones, that is the INITIATOR 
	 * of the SystemLight !!
	 * 
	 * @param sysListener
	 */
	public void addSystemListener(SystemLightListener sysListener) {
	
		if(sysListener == null) {
			sysLog.debug("addSystemListener given SysLightListener is NULL");
			return;
		}
		
		//check already added listener
		//---------------------------------------------------------------------
		synchronized (listLocalSystemListener) {
			if(!listLocalSystemListener.contains(sysListener)) {
				sysLog.debug("addSystemListener for initiatorName '"+sysListener.getGroupListenerName()+"'");
				listLocalSystemListener.add(sysListener);
			} else {
				sysLog.debug("do NOT addSystemListener for initiatorName '"+sysListener.getGroupListenerName()+"' is allready added !!");
			}
		}
		
	}
	
	
	
	/**
	 * 
	 * @return the local group
	 */
	public  Group getLocalGroup() {
		return localGroup;
	}

	/**
	 * Forwards to every listener in the order they were added, the initiator first.
	 */
	@Override
	public void groupViewChanged(Group group) {

		if(sysLog.isDebugEnabled()) {
			sysLog.debug("received viewChanged for system '"+ this.getGroupListenerName() +"' group :"+ group.toString());
		}
		
		ArrayList<SystemLightListener> listeners;
		synchronized (listLocalSystemListener) {
			listeners = new ArrayList<SystemLightListener>(listLocalSystemListener);
		}
		
		for(int i=0; i < listeners.size(); i++) {
			
			if(sysLog.isDebugEnabled()) {
				sysLog.debug("viewChanged '"+ group.getGroupName() +"', call SystemListener with initName '"+ listeners.get(i).getGroupListenerName() +"' for viewChanged");
			}
			listeners.get(i).groupViewChanged(group);
		}
	}

	public void lostMemeber(Group group, Address addr, PhysicalAddress phAddr) {
		//Nothing to be done here
	}

	public void newMemeber(Group group, Address addr) {
		//Nothing to be done here
	}

	@Override
	public void coordinatorChange(Group group, Address oldCoordinator, Address newCoordinator) {
		//Nothing to be done here
	}
	
}
