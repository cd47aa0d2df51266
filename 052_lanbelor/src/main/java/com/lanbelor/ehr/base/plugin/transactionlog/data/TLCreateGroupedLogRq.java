package com.lanbelor.ehr.base.plugin.transactionlog.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Request to create one log entry that groups other logs, referenced by their IDs.
 */
public class TLCreateGroupedLogRq extends EhrRequestBase {

	/**
	 * Default
	 */
	private static final long serialVersionUID = -1836765669753102192L;

	/**
	 * The actor instance
	 */
	private String actorInstance;

	/**
	 * The action that was performed
	 */
	private String action;

	/**
	 * The level which is related to the object being processed
	 */
	private String level;

	/**
	 * The index for which the data can be searched later
	 */
	private String indexText;

	/**
	 * The description that can be rendered in the client
	 */
	private String contentDsc;

	/**
	 * The content itself that can be stored separately and that might not
	 * permanently be available
	 */
	private String contentBuffer;

	/**
	 * Optional indexId :)
	 * 
	 */
	private String indexId = null;

	/**
	 * IDs of the referenced logs
	 */
	private String[] logIDsRefernced = null;

	/**
	 * Returns the stored array itself, so changes by the caller are seen by this request.
	 */
	public String[] getLogIDsRefernced() {
		return logIDsRefernced;
	}

	/**
	 * Keeps the caller's array by reference, not a copy; null means no referenced logs.
	 */
	public void setLogIDsRefernced(String[] logIDsRefernced) {
		this.logIDsRefernced = logIDsRefernced;
	}

	/**
	 * Simple ct
	 */
	public TLCreateGroupedLogRq() {
	}

	/**
	 * Creates a new instance of this class
	 * 
	 * @param level
	 *          Level
	 * @param actorInstance
	 *          Actor instance
	 * @param action
	 *          Action
	 * @param indexText
	 *          Index
	 * @param contentDsc
	 *          Content
	 * @param contentBuffer
	 *          Buffer
	 * @param indexId
	 *          Index-ID
	 * @param logIDsRefernced
	 *          Referenced log IDs
	 */
	public TLCreateGroupedLogRq(String level, String actorInstance, String action,
	    String indexText, String contentDsc, String contentBuffer, String indexId,
	    String[] logIDsRefernced) {

		// Note the parameter order differs from the field order: level comes first in the
		// signature, actorInstance second, so positional calls must follow the signature.
		this.actorInstance = actorInstance;
		this.action = action;
		this.level = level;
		this.indexText = indexText;
		this.contentDsc = contentDsc;
		this.contentBuffer = contentBuffer;
		// The index ID is optional and may stay null.
		this.indexId = indexId;
		this.logIDsRefernced = logIDsRefernced;
	}

	/*
	 * ############## toString ##################
	 */

	public final String toString() {

		// Prints only level, actor instance and action; the index, content, buffer and referenced
		// IDs are left out, so large content never ends up in this text.
		return "level :" + this.level + ", actorInstnace :" + this.actorInstance
		    + ", action :" + this.action;
	}

	/*
	 * ############## accessors ##################
	 */

	public String getActorInstance() {
		return actorInstance;
	}

	public void setActorInstance(String actorInstance) {
		this.actorInstance = actorInstance;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getIndexText() {
		return indexText;
	}

	public void setIndexText(String indexText) {
		this.indexText = indexText;
	}

	public String getContentDsc() {
		return contentDsc;
	}

	public void setContentDsc(String contentDsc) {
		this.contentDsc = contentDsc;
	}

	public String getContentBuffer() {
		return contentBuffer;
	}

	public void setContentBuffer(String contentBuffer) {
		this.contentBuffer = contentBuffer;
	}

	public String getIndexId() {
		return indexId;
	}

	public void setIndexId(String indexId) {
		this.indexId = indexId;
	}

}
