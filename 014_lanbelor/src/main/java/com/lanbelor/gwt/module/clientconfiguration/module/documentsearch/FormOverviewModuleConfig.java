/*
 * Holds the configuration of the form overview module. Integer day limits and document codes are
 * read from this object's configured attributes, and FormMetadata children are looked up by
 * formID. The static block registers the class under MODULE_DOCUMENT_FORM_OVERVIEW and initializes
 * FormMetadata when this class is loaded. The integer getters absorb lookup failures and fall back
 * to fixed numbers, while the code getters and getFormMetadata pass exceptions on to the caller.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterAttribute;
import com.lanbelor.codesystem.model.COBIteratorFilterClassName;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.FormMetadata;
import com.lanbelor.valueset.model.impl.DocumentCode;

import java.util.List;

public class FormOverviewModuleConfig extends DocumentSearchBaseModuleConfig {

	private static final long serialVersionUID = 6479776108179124098L;
	
	static
	{
		COBClassModel.instance().addClassDef(
				ModuleResource.MODULE_DOCUMENT_FORM_OVERVIEW.getName(),
			FormOverviewModuleConfig.class, 
			"The client-side configuration of the FormOverviewModule");
		
		// Calling FormMetadata.init() forces that class's static initializer to run when this
		// class is loaded, before getFormMetadata filters children by that class name.
		FormMetadata.init();
	}
	
	public static void init()
	{
		
	}
	
	/**
	 * Builds a new AttrCfgInt on every call and reads overdueDays from this object; on
	 * CodeSystemException the stack trace is printed and 3 is returned, the same number passed to
	 * the descriptor.
	 */
	public int getOverdueDays() {
		try {
			return new AttrCfgInt("overdueDays", FormOverviewModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 3, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return 3;
		}
	}
	
	/**
	 * Same pattern for searchPastDays, with 7 as both the descriptor argument and the catch
	 * result.
	 */
	public int getSearchPastDays() {
		try {
			return new AttrCfgInt("searchPastDays", FormOverviewModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 7, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return 7;
		}
	}
	
	/**
	 * Same pattern for maxTimeframeDays, with 90 in both places.
	 */
	public int getMaxTimeframeDays() {
		try {
			return new AttrCfgInt("maxTimeframeDays", FormOverviewModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 90, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return 90;
		}
	}
	
	/**
	 * Resolves the DocumentCode picked by the indexed filter eventCodeOpen on this object; any
	 * failure is thrown to the caller rather than replaced by a fallback.
	 */
	public DocumentCode getEventCodeOpen() throws Exception
	{
		return new COBCfg<DocumentCode>(
				new COBIteratorFilterIndexed("eventCodeOpen"), FormOverviewModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, null, true, "")
				.value(this);
	}
	
	/**
	 * Same lookup as getEventCodeOpen, keyed by eventCodeFinished.
	 */
	public DocumentCode getEventCodeFinished() throws Exception
	{
		return new COBCfg<DocumentCode>(
				new COBIteratorFilterIndexed("eventCodeFinished"), FormOverviewModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, null, true, "")
				.value(this);
	}
	
	/**
	 * Same lookup as getEventCodeOpen, keyed by classCode.
	 */
	public DocumentCode getClassCode() throws Exception
	{
		return new COBCfg<DocumentCode>(
				new COBIteratorFilterIndexed("classCode"), FormOverviewModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, null, true, "")
				.value(this);
	}
	
	/**
	 * Returns the only {@link FormMetadata} object with the provided formID.
	 * @throws Exception if none or more than one is configured
	 */
	public FormMetadata getFormMetadata(String formID) throws Exception
	{
		// A child must pass both filters, class name FormMetadata and formID equal to the
		// argument; for example, two children with formID "f1" give a list of size 2 and reach the
		// multiple-match exception.
		@SuppressWarnings("unchecked")
		List<FormMetadata> formMetadata = new IteratorCOBImpl<FormMetadata>(this.getChilds(),
			new COBIteratorFilter[] 
			{
				new COBIteratorFilterClassName("FormMetadata"), 
				new COBIteratorFilterAttribute("formID", formID, false)
			}).getList();
		
		// A null list from getList is handled the same way as an empty one.
		if(formMetadata == null || formMetadata.size() == 0)
			throw new Exception("Found no configured FormMetadata with formID: " + formID);
		else if(formMetadata.size() > 1)
			throw new Exception("Missconfiguration: found multiple FormMetadata with the same formID: " + formID);
		else
			return formMetadata.get(0);
	}
	

}
