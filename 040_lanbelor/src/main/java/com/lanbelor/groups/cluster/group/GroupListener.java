package com.lanbelor.groups.cluster.group;

import org.jgroups.Address;
import org.jgroups.PhysicalAddress;

/**
 * Listener of a group's membership events. On each new view the group calls groupViewChanged, then
 * newMemeber for each member that joined and lostMemeber for each member that left, then coordinatorChange
 * if the coordinator changed.
 */
public interface GroupListener {

	/**
	 * The name of this listener (logged by the group).
	 */
	public String getGroupListenerName();

	public void groupViewChanged(Group group);

	public void newMemeber(Group group, Address addr);

	/**
	 * @param phAddr the physical address the member had, null if it was never known
	 */
	public void lostMemeber(Group group, Address addr, PhysicalAddress phAddr);

	/**
	 * @param oldCoordinator null on the first view
	 */
	public void coordinatorChange(Group group, Address oldCoordinator, Address newCoordinator);

}
