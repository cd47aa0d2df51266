package com.lanbelor.system.light;

import com.lanbelor.groups.cluster.group.GroupListener;

/**
 * A user of the SystemLight: names the local group the system registers (the first listener's names are
 * used), gets the local group's events and is told before and after the system unregisters.
 */
public interface SystemLightListener extends GroupListener {

	public String getLocalGroupName();

	public void beforeUnRegisterLocalSystem(SystemLight sys);

	public void afterUnRegisterLocalSystem(SystemLight sys);

}
