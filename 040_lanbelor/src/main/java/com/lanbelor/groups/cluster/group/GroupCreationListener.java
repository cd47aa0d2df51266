package com.lanbelor.groups.cluster.group;

/**
 * Told by the GroupRegistry when it creates the group instance for a registration, before the group
 * connects (so the group is known when its first view arrives).
 */
public interface GroupCreationListener {

	public void groupInstanceCreated(Group group);

}
