/*
 * Answers which document context menu actions are allowed, as seven boolean flags. When the
 * constructor gets a non-null DocumentActions configuration, each getter returns the matching
 * allow flag from it and ignores the local field. Only when the configuration is null do the
 * getters return the fields, which the setters write and which start false.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui;

import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentActions;

public class DocumentContextMenuSetting {

	/**
	 * Set only by the constructor. While it is non-null, the setters below have no visible effect
	 * on their getters.
	 */
	private DocumentActions documentActionsConfig = null;
	
	/**
	 * Fallback values, read only when the configuration is null; all of them default to false.
	 */
	private boolean isAttest = false;
	private boolean isMetadataEditable = false;
	private boolean isRestrictedUpdateMetadata = false;
	private boolean isUpdateMetadata = false;
	private boolean isUpdateStatus = false;
	private boolean isDeleteMetadata = false;
	private boolean isDeleteDocument = false;
	
	public DocumentContextMenuSetting(DocumentActions config) {
		documentActionsConfig = config;
	}
	
	public boolean isAttest() {
		if (documentActionsConfig != null) {
			return documentActionsConfig.isAllowAttest();
		}
		return isAttest;
	}
	
	public void setAttest(boolean isAttest) {
		this.isAttest = isAttest;
	}
	
	public boolean isMetadataEditable() {
		if (documentActionsConfig != null) {
			// Maps to the configuration's metadata options flag, whose name differs from this
			// getter's.
			return documentActionsConfig.isAllowMetadataOptions();
		}
		return isMetadataEditable;
	}
	
	public void setMetadataEditable(boolean isMetadataEditable) {
		this.isMetadataEditable = isMetadataEditable;
	}
	
	public boolean isUpdateMetadata() {
		if (documentActionsConfig != null) {
			return documentActionsConfig.isAllowUpdateMetadata();
		}
		return isUpdateMetadata;
	}
	
	public void setUpdateMetadata(boolean isUpdateMetadata) {
		this.isUpdateMetadata = isUpdateMetadata;
	}
	
	public boolean isRestrictedUpdateMetadata() {
		if (documentActionsConfig != null) {
			return documentActionsConfig.isAllowRestrictedUpdateMetadata();
		}
		return isRestrictedUpdateMetadata;
	}
	
	public void setRestrictedUpdateMetadata(boolean isRestrictedUpdateMetadata) {
		this.isRestrictedUpdateMetadata = isRestrictedUpdateMetadata;
	}
	
	public boolean isUpdateStatus() {
		if (documentActionsConfig != null) {
			return documentActionsConfig.isAllowUpdateStatus();
		}
		return isUpdateStatus;
	}
	
	public void setUpdateStatus(boolean isUpdateStatus) {
		this.isUpdateStatus = isUpdateStatus;
	}
	
	public boolean isDeleteMetadata() {
		if (documentActionsConfig != null) {
			return documentActionsConfig.isAllowDeleteMetadata();
		}
		return isDeleteMetadata;
	}
	
	public void setDeleteMetadata(boolean isDeleteMetadata) {
		this.isDeleteMetadata = isDeleteMetadata;
	}
	
	public boolean isDeleteDocument() {
		if (documentActionsConfig != null) {
			return documentActionsConfig.isAllowDeleteDocument();
		}
		return isDeleteDocument;
	}
	
	public void setDeleteDocument(boolean isDeleteDocument) {
		this.isDeleteDocument = isDeleteDocument;
	}
}
