/*
 * Holds the display and filter settings for a document list. The constructor reads them once from
 * the portal configuration and from the optional basic configuration, and getters and setters
 * expose them afterwards. The grid cell contents, tree-view behaviour, info icons, code filters
 * and the preview and insert switches come from configuration. Drag and drop, the context-menu
 * switches and several filters start from field defaults and change only through setters. Settings
 * are not linked after construction, so a setter changes only its own value.
 */
package com.lanbelor.gwt.ehr.gui.client.report.search;

import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;

import java.util.ArrayList;
import java.util.List;

public class ReportListEntryLayout {
	private BasicConfiguration basicConfiguration = null;
	private Configuration portalConfiguration = null;
	/**
	 * Nine cells of a grid, named column then row; for example, c2r3 is column 2, third row. Each
	 * cell holds the multi-value entry read from "Document Table Data" for that cell and has no
	 * setter.
	 */
	private String[] c1r1 = null, c1r2 = null, c1r3 = null, c2r1 = null, c2r2 = null, c2r3 = null, c3r1 = null, c3r2 = null, c3r3 = null;
	/**
	 * isAttestedVisible and isDragAndDropEnabled are never read from configuration, so they stay
	 * true until their setters are called. The two info-icon flags are always overwritten by the
	 * constructor.
	 */
	private boolean isUnattestedInfoIcon = false, isAttestedVisible = true, isOutsideCriteriaInfoIcon = false, isDragAndDropEnabled = true;
	private boolean isTreeView = true;
	/**
	 * The constructor always overwrites these three, and sets them to false whenever tree view is
	 * off.
	 */
	private boolean isOpenSubnodes = true, isMarkLatest = true, isLIFO = false;
	private boolean isIgnoreFilterAndVisibility = false;
	/**
	 * Each filter list starts empty, not null. The constructor may add to the format code, folder
	 * type code and both attestation lists, and every setter keeps the non-null rule.
	 */
	private List<String> documentClassCodeFilter = new ArrayList<String>();
	private List<String> documentFormatCodeFilter = new ArrayList<String>();
	private List<String> folderTypeCodeFilter = new ArrayList<String>();
	private List<String> attestionFilter = new ArrayList<String>();
	private List<String> attestionIconFilter = new ArrayList<String>();
	/**
	 * isXdrSend stays false unless the constructor gets a basic configuration with a non-empty XDR
	 * source and recipient. remoteObjectFilter changes only through its setter.
	 */
	private boolean remoteObjectFilter = false, isXdrSend = false;
	/**
	 * These switches are not read from configuration. All start true except the EFA edit entry,
	 * which starts false.
	 */
	private boolean isContextMenuEditEnabled = true, isContextMenuEditEFAEnabled = false, isContextMenuAttestEnabled = true, isContextMenuLifecycleEnabled = true, isContextMenuStatusChangeEnabled = true,  isContextMenuDeleteEnabled = true, isContextMenuXdrEnabled = true, isContextMenuSignatureEnabled = true;
	/**
	 * The constructor always fills these from "Document Search"/"General", whatever the search
	 * switches say.
	 */
	private String workflowFormatCode = null, efaTypeCode = null, efaBPPCCode = null;
	private boolean isEmptyFolderDisplay = true;
	private boolean isPreviewOnMouseOver = false, isPreview = false;
	private boolean isReportInsert = false, isFormsInsert = false;

	/**
	 * Reads the layout settings from the portal configuration.
	 * 
	 * @param basicConfiguration BasicConfiguration, may be null
	 * @param portalConfiguration Configuration
	 */
	public ReportListEntryLayout(BasicConfiguration basicConfiguration, Configuration portalConfiguration) throws ConfigurationException {
		// Any ConfigurationException from a later read ends construction, so no partly read layout
		// is ever returned.
		this.basicConfiguration = basicConfiguration;
		this.portalConfiguration = portalConfiguration;
		// All nine reads use the same section path, with the column name as the second element and
		// the row name as the key.
		c1r1 = this.portalConfiguration.getStringMultiValue(new String[]{"Document Table Data", "Column 1"}, "First Row");
		c1r2 = this.portalConfiguration.getStringMultiValue(new String[]{"Document Table Data", "Column 1"}, "Second Row");
		c1r3 = this.portalConfiguration.getStringMultiValue(new String[]{"Document Table Data", "Column 1"}, "Third Row");
		c2r1 = this.portalConfiguration.getStringMultiValue(new String[]{"Document Table Data", "Column 2"}, "First Row");
		c2r2 = this.portalConfiguration.getStringMultiValue(new String[]{"Document Table Data", "Column 2"}, "Second Row");
		c2r3 = this.portalConfiguration.getStringMultiValue(new String[]{"Document Table Data", "Column 2"}, "Third Row");
		c3r1 = this.portalConfiguration.getStringMultiValue(new String[]{"Document Table Data", "Column 3"}, "First Row");
		c3r2 = this.portalConfiguration.getStringMultiValue(new String[]{"Document Table Data", "Column 3"}, "Second Row");
		c3r3 = this.portalConfiguration.getStringMultiValue(new String[]{"Document Table Data", "Column 3"}, "Third Row");
		isTreeView = this.portalConfiguration.getBooleanValue(new String[]{"Document Search", "Display Options"}, "Tree view");
		// The three tree-only options are read only when tree view is on; otherwise they are set
		// to false without reading the configuration. For example, "Open all Subnodes" true with
		// "Tree view" false still gives isOpenSubnodes false.
		isOpenSubnodes = (isTreeView == true ? this.portalConfiguration.getBooleanValue(new String[]{"Document Search", "Display Options"}, "Open all Subnodes") : false);
		isMarkLatest = (isTreeView == true ? this.portalConfiguration.getBooleanValue(new String[]{"Document Search", "Display Options"}, "Mark last Document") : false);
		isLIFO = (isTreeView == true ? this.portalConfiguration.getBooleanValue(new String[]{"Document Search", "Display Options"}, "Last in first out") : false);
		isUnattestedInfoIcon = this.portalConfiguration.getBooleanValue(new String[]{"Document Search", "Display Options"}, "Unattested Document");
		// The unattested filter codes are read only when the unattested icon is on. Each code goes
		// into both attestation lists, which are separate objects, so replacing one through its
		// setter later leaves the other as filled here.
		if(isUnattestedInfoIcon) {
			String[] filterClassCodes = this.portalConfiguration.getStringMultiValue(new String[]{"Document Search", "Display Options"}, "Unattested Filter");
			for(String filterClassCode : filterClassCodes) {
				attestionFilter.add(filterClassCode);
				attestionIconFilter.add(filterClassCode);
			}
		}
		isOutsideCriteriaInfoIcon = this.portalConfiguration.getBooleanValue(new String[]{"Document Search", "Display Options"}, "Outside Criteria Document");
		// Without a basic configuration, no XDR check runs and isXdrSend keeps its default of
		// false.
		if(basicConfiguration != null) {
			String xdrSource = this.basicConfiguration.getXdrSource();
			String xdrRecipient = this.basicConfiguration.getXdrRecipient();
			// Sending counts as possible only when both strings have at least one character:
			// source "a" with recipient "" gives false.
			isXdrSend = (xdrSource.length() == 0 || xdrRecipient.length() == 0) ? false : true; 
		}
		// The workflow format code joins the format filter only when both switches are true.
		// filterWorkflow is not read at all when WorkflowReportSearch is false.
		if(portalConfiguration.getBooleanValue(new String[]{"Document Search", "General"}, "WorkflowReportSearch")) {
			if(portalConfiguration.getBooleanValue(new String[]{"Document Search", "General"}, "filterWorkflow")) {
				documentFormatCodeFilter.add(portalConfiguration.getStringValue(new String[]{"Document Search", "General"}, "Workflow FormatCode"));
			}
		}
		// Same two-level check for EFA, but this adds the EFA type code to the folder type code
		// filter.
		if(portalConfiguration.getBooleanValue(new String[]{"Document Search", "General"}, "EFAReportSearch")) {
			if(portalConfiguration.getBooleanValue(new String[]{"Document Search", "General"}, "filterEFA")) {
				folderTypeCodeFilter.add(portalConfiguration.getStringValue(new String[]{"Document Search", "General"}, "EFA TypeCode"));
			}
		}
		// These codes are read again here without any condition, so the getters return them even
		// when the matching search or filter switch is off.
		workflowFormatCode = portalConfiguration.getStringValue(new String[]{"Document Search", "General"}, "Workflow FormatCode");
		efaTypeCode = portalConfiguration.getStringValue(new String[]{"Document Search", "General"}, "EFA TypeCode");
		efaBPPCCode = portalConfiguration.getStringValue(new String[]{"Document Search", "General"}, "EFA BPPCCode");
		isPreviewOnMouseOver = portalConfiguration.getBooleanValue(new String[]{"Document Search", "Display Options"}, "Preview on mouse over");
		isPreview = portalConfiguration.getBooleanValue(new String[]{"Document Search", "Display Options"}, "Preview for all");
		// The two insert flags come from the "Document Insert" section rather than "Document
		// Search".
		isReportInsert = portalConfiguration.getBooleanValue(new String[]{"Document Insert", "General"}, "StandardReportInsert");
		isFormsInsert = portalConfiguration.getBooleanValue(new String[]{"Document Insert", "General"}, "CDAReportInsert");
	}

	public BasicConfiguration getBasicConfiguration() {
		return basicConfiguration;
	}

	public Configuration getConfiguration() {
		return portalConfiguration;
	}

	public String[] getColumn1Row1() {
		return c1r1;
	}

	public String[] getColumn1Row2() {
		return c1r2;
	}

	public String[] getColumn1Row3() {
		return c1r3;
	}

	public String[] getColumn2Row1() {
		return c2r1;
	}

	public String[] getColumn2Row2() {
		return c2r2;
	}

	public String[] getColumn2Row3() {
		return c2r3;
	}

	public String[] getColumn3Row1() {
		return c3r1;
	}

	public String[] getColumn3Row2() {
		return c3r2;
	}

	public String[] getColumn3Row3() {
		return c3r3;
	}

	/**
	 * Changes only this flag; the three tree-only options keep the values the constructor
	 * computed.
	 */
	public void setIsTreeView(boolean isTreeView) {
		this.isTreeView = isTreeView;
	}

	public boolean isTreeView() {
		return isTreeView;
	}

	public boolean isOpenSubnodes() {
		return isOpenSubnodes;
	}

	public boolean isMarkLatest() {
		return isMarkLatest;
	}

	public boolean isLIFO() {
		return isLIFO;
	}

	public boolean isUnattestedInfoIcon() {
		return isUnattestedInfoIcon;
	}

	public void setIsAttestedVisible(boolean isAttestedVisible) {
		this.isAttestedVisible = isAttestedVisible;
	}

	public boolean isAttestedVisible() {
		return isAttestedVisible;
	}

	public boolean isOutsideCriteriaInfoIcon() {
		return isOutsideCriteriaInfoIcon;
	}

  public boolean isXdrSend() {
    return isXdrSend;
  }

	public void setIsDragAndDropEnabled(boolean isDragAndDropEnabled) {
		this.isDragAndDropEnabled = isDragAndDropEnabled;
	}

	public boolean isDragAndDropEnabled() {
		return isDragAndDropEnabled;
	}

	public void setIsIgnoreFilterAndVisibility(boolean isIgnoreFilterAndVisibility) {
		this.isIgnoreFilterAndVisibility = isIgnoreFilterAndVisibility;
	}

	public boolean isIgnoreFilterAndVisibility() {
		return isIgnoreFilterAndVisibility;
	}

	/**
	 * A null argument becomes a fresh empty list, so the getter never returns null. A non-null
	 * list is stored itself, not copied, so later changes by the caller show through the getter.
	 */
	public void setClassCodeFilter(List<String> classCodeFilter) {
		if(classCodeFilter == null) {
			documentClassCodeFilter = new ArrayList<String>();
		} else{
			documentClassCodeFilter = classCodeFilter;
		}
	}

	/**
	 * Returns the stored list itself, so adding to it changes the filter in place.
	 */
	public List<String> getClassCodeFilter() {
		return documentClassCodeFilter;
	}

	/**
	 * Same null rule as setClassCodeFilter. It replaces, rather than extends, any workflow format
	 * code the constructor added.
	 */
	public void setFormatCodeFilter(List<String> formatCodeFilter) {
		if(formatCodeFilter == null) {
			documentFormatCodeFilter = new ArrayList<String>();
		} else{
			documentFormatCodeFilter = formatCodeFilter;
		}
	}

	public List<String> getFormatCodeFilter() {
		return documentFormatCodeFilter;
	}

	/**
	 * Replaces the list the constructor may have filled with the EFA type code; null becomes an
	 * empty list.
	 */
	public void setFolderTypeCodeFilter(List<String> folderTypeCodeFilter) {
		if(folderTypeCodeFilter == null) {
			this.folderTypeCodeFilter = new ArrayList<String>();
		} else{
			this.folderTypeCodeFilter = folderTypeCodeFilter;
		}
	}

	public List<String> getFolderTypeCodeFilter() {
		return folderTypeCodeFilter;
	}

	/**
	 * Replaces only this list; the icon list filled from the same unattested codes stays as it is.
	 */
	public void setAttestionFilter(List<String> attestionFilter) {
		if(attestionFilter == null) {
			this.attestionFilter = new ArrayList<String>();
		} else{
			this.attestionFilter = attestionFilter;
		}
	}

	public List<String> getAttestionFilter() {
		return attestionFilter;
	}

	public void setAttestionIconFilter(List<String> attestionIconFilter) {
		if(attestionIconFilter == null) {
			this.attestionIconFilter = new ArrayList<String>();
		} else{
			this.attestionIconFilter = attestionIconFilter;
		}
	}

	public List<String> getAttestionIconFilter() {
		return attestionIconFilter;
	}

	/**
	 * No configuration key feeds this flag, so this setter is the only way to turn it on.
	 */
	public void setIsRemoteObjectFilter(boolean remoteObjectFilter) {
		this.remoteObjectFilter = remoteObjectFilter;
	}

	public boolean isRemoteObjectFilter() {
		return remoteObjectFilter;
	}

	/**
	 * Overrides the code read by the constructor without touching the format code filter, which
	 * may still hold the old value.
	 */
	public void setWorkflowFormatCode(String workflowFormatCode) {
		this.workflowFormatCode = workflowFormatCode;
	}

	public String getWorkflowFormatCode() {
		return workflowFormatCode;
	}

	/**
	 * Overrides the EFA type code only; the folder type code filter may still hold the value read
	 * by the constructor.
	 */
	public void setEFATypeCode(String efaTypeCode) {
		this.efaTypeCode = efaTypeCode;
	}

	public String getEFATypeCode() {
		return efaTypeCode;
	}

	public void setEFABPPCCode(String efaBPPCCode) {
		this.efaBPPCCode = efaBPPCCode;
	}

	public String getEFABPPCCode() {
		return efaBPPCCode;
	}

	public void setIsContextMenuEditEnabled(boolean isContextMenuEditEnabled) {
		this.isContextMenuEditEnabled = isContextMenuEditEnabled;
	}

	public boolean isContextMenuEditEnabled() {
		return isContextMenuEditEnabled;
	}

	public void setIsContextMenuEditEFAEnabled(boolean isContextMenuEditEFAEnabled) {
		this.isContextMenuEditEFAEnabled = isContextMenuEditEFAEnabled;
	}

	public boolean isContextMenuEditEFAEnabled() {
		return isContextMenuEditEFAEnabled;
	}

	public void setIsContextMenuAttestEnabled(boolean isContextMenuAttestEnabled) {
		this.isContextMenuAttestEnabled = isContextMenuAttestEnabled;
	}

	public boolean isContextMenuAttestEnabled() {
		return isContextMenuAttestEnabled;
	}

	public void setIsContextMenuLifecycleEnabled(boolean isContextMenuLifecycleEnabled) {
		this.isContextMenuLifecycleEnabled = isContextMenuLifecycleEnabled;
	}

	public boolean isContextMenuLifecycleEnabled() {
		return isContextMenuLifecycleEnabled;
	}

	public void setIsContextMenuStatusChangeEnabled(boolean isContextMenuStatusChangeEnabled) {
		this.isContextMenuStatusChangeEnabled = isContextMenuStatusChangeEnabled;
	}

	public boolean isContextMenuStatusChangeEnabled() {
		return isContextMenuStatusChangeEnabled;
	}

	public void setIsContextMenuDeleteEnabled(boolean isContextMenuDeleteEnabled) {
		this.isContextMenuDeleteEnabled = isContextMenuDeleteEnabled;
	}

	public boolean isContextMenuDeleteEnabled() {
		return isContextMenuDeleteEnabled;
	}

	public void setIsContextMenuXdrEnabled(boolean isContextMenuXdrEnabled) {
		this.isContextMenuXdrEnabled = isContextMenuXdrEnabled;
	}

	public boolean isContextMenuXdrEnabled() {
		return isContextMenuXdrEnabled;
	}

	public void setIsContextMenuSignatureEnabled(boolean isContextMenuSignatureEnabled) {
		this.isContextMenuSignatureEnabled = isContextMenuSignatureEnabled;
	}

	public boolean isContextMenuSignatureEnabled() {
		return isContextMenuSignatureEnabled;
	}

	public void setIsEmptyFolderDisplay(boolean isEmptyFolderDisplay) {
		this.isEmptyFolderDisplay = isEmptyFolderDisplay;
	}

	public boolean isEmptyFolderDisplay() {
		return isEmptyFolderDisplay;
	}

	/**
	 * Returns the "Preview on mouse over" display option.
	 */
	public boolean isIconPreviewOnMouseOver() {
		return isPreviewOnMouseOver;
	}

	/**
	 * Returns the "Preview for all" display option.
	 */
	public boolean isIconPreview() {
		return isPreview;
	}

	/**
	 * True when "StandardReportInsert" is set under "Document Insert"/"General".
	 */
	public boolean isReportInsert() {
		return isReportInsert;
	}

	/**
	 * Backed by the "CDAReportInsert" key.
	 */
	public boolean isFormsInsert() {
		return isFormsInsert;
	}
}
