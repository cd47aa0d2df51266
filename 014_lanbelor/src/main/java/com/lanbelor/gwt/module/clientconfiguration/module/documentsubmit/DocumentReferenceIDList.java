/*
 * Groups DocumentReferenceID entries. The list is not stored but derived on each call by filtering
 * this node's children down to DocumentReferenceID instances. Loading the class registers it under
 * "DocumentReferenceIDList" and then initializes DocumentReferenceID, which in turn registers
 * DocumentReferenceIDRelation.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

public class DocumentReferenceIDList extends CI {
	private static final long serialVersionUID = 2318290711108288027L;
	static
	{
		COBClassModel.instance ().addClassDef ("DocumentReferenceIDList", DocumentReferenceIDList.class, "");
		DocumentReferenceID.init();
	}

	public static void init () { }

	@GwtIncompatible
	@Override
	public void afterInitCS () throws CodeSystemException {
		super.afterInitCS( );
	}




	/**
	 * list of DocumentReferenceID
	 */
	public List<DocumentReferenceID> getDocumentReferenceIDs(){
		// Children of other classes are dropped by the class filter.
		return new IteratorCOBImpl(this.getChilds(), new COBIteratorFilter[] {
				new COBIteratorFilterClass(DocumentReferenceID.class)}).getList();
	}
}
