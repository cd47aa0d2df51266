/*
 * Reads one configured document reference entry. Its label, reference ID, style and removable and
 * mandatory flags come from named string and boolean attributes on this node. Its selectable
 * relations are the child nodes of class DocumentReferenceIDRelation. Each getter builds a new
 * attribute accessor and resolves it against this instance on every call, so nothing is cached in
 * fields. Loading the class registers it with the class model under "DocumentReferenceID" and then
 * initializes DocumentReferenceIDRelation, so registering this type also registers the relation
 * type.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

public class DocumentReferenceID extends CI {
	private static final long serialVersionUID = 2318290711108288027L;
	static
	{
		COBClassModel.instance ().addClassDef ("DocumentReferenceID", DocumentReferenceID.class, "");
		DocumentReferenceIDRelation.init();
	}

	/**
	 * Calling this empty method forces class initialization, which runs the static block above;
	 * the other config classes use it to trigger registration.
	 */
	public static void init () { }

	@GwtIncompatible
	@Override
	public void afterInitCS () throws CodeSystemException {
		super.afterInitCS( );
	}



	public String getLabel(){
		String label = null;
		try {
			// On a CodeSystemException the stack trace is printed and label stays null, so callers
			// must cope with a null label.
			label = (String)new AttrCfgStr("label", DocumentReferenceID.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
		}
		return label;
	}



	public String getReferenceID(){
		String ref = null;
		try {
			ref = (String)new AttrCfgStr("referenceID", DocumentReferenceID.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
		}
		return ref;
	}


	public Boolean isRemovable(){
		Boolean ref = false;
		try {
			// Unlike the other getters, this catches every Exception, so a failed lookup and a
			// value that is not a Boolean both end in false.
			ref = (Boolean)new AttrCfgBool("isRemovable", DocumentReferenceID.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
		} catch (Exception e) {
			return false;
		}

		return ref;
	}

	public Boolean isMandatory(){
		Boolean mandatory = false;
		try {
			mandatory = (Boolean)new AttrCfgBool("isMandatory", DocumentReferenceID.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return false;
		}

		return mandatory;
	}


	public String getStyle() {
		String value = null;
		try {
			value = (String)new AttrCfgStr("style", DocumentReferenceID.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
		}
		return value;
	}


	/**
	 * collection of selectable document ids
	 */
	public List<DocumentReferenceIDRelation> getDocumentReferenceIDRelation(){
		// Only children of class DocumentReferenceIDRelation pass the filter; other child types
		// are skipped.
		return new IteratorCOBImpl(this.getChilds(), new COBIteratorFilter[] {
				new COBIteratorFilterClass(DocumentReferenceIDRelation.class)}).getList();
	}
}
