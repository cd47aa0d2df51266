/*
 * Carries per-transaction state for the queue: the forward record being worked on, plus the owning
 * queue and application. These are set through the three-argument constructor, or through the
 * setters after the empty one.
 */
package com.lanbelor.queue;

import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.melvitro.dto.forward.ForwardDto;

public class QueueTransactionData extends SusiTransactionDataImpl {

	private ForwardDto actDto = null;
	private SpiritQueue queue = null;
	private SpiritQueueApp queueApp = null;
	
	public QueueTransactionData(ForwardDto actDto, SpiritQueueApp app, SpiritQueue q) {
		this.actDto = actDto;
		this.queueApp = app;
		this.queue = q;
	}
	
	public SpiritQueue getQueue() {
		return queue;
	}

	public void setQueue(SpiritQueue queue) {
		this.queue = queue;
	}

	public SpiritQueueApp getQueueApp() {
		return queueApp;
	}

	public void setQueueApp(SpiritQueueApp queueApp) {
		this.queueApp = queueApp;
	}

	/**
	 * Leaves all three references null; SpiritQueue.getTransactionInstance creates data this way.
	 */
	public QueueTransactionData() {
		
	}
	
	public ForwardDto getActDto() {
		return actDto;
	}

	public void setActDto(ForwardDto actDto) {
		this.actDto = actDto;
	}

	

}
