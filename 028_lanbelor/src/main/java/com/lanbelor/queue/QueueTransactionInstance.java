/*
 * Represents one running queue transaction. It hands its data, definition and service to the
 * daemon base class and keeps its own map of the group threads chosen in this run, which
 * SpiritQueue.addGroupsToExecute fills next to the queue-wide map.
 */
package com.lanbelor.queue;

import com.lanbelor.exception.SException;
import com.lanbelor.queue.impl.GroupThread;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.Map;

public class QueueTransactionInstance extends DaemonTransactionInstance {

	/**
	 * Keyed by the "FqGr_"-prefixed group name; holds only the groups that this instance claimed.
	 */
	private Map<String,GroupThread> selectedGroups = new HashMap<String,GroupThread>();
	public QueueTransactionInstance(SusiTransactionData data,	QueueTransaction transaction, STL stl,SpiritQueue service) throws SException {
		super(data, transaction, stl, service);
	}

	/**
	 * gets the service which the daemon instance serves
	 * @return Corresponding queue service instance
	 */
	public final SpiritQueue serviceFq() {
		return (SpiritQueue)super.service();
	}

	public Map<String,GroupThread> getActualSelectedGroups() {
		return selectedGroups;
	}
	 
	 
}
