/*
 * Collects the configured submit destinations. The list is derived on each call by filtering this
 * node's children down to DocumentSubmitDestination instances. Loading the class registers it
 * under "DocumentSubmitDestinations" and initializes DocumentSubmitDestination, so that type is
 * registered as well.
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

public class DocumentSubmitDestinations extends CI {
	private static final long serialVersionUID = -3255192061930369966L;
	static
	{
		COBClassModel.instance ().addClassDef ("DocumentSubmitDestinations", DocumentSubmitDestinations.class, "");
		// Calling init() runs that class's static block, registering it right after this one.
		DocumentSubmitDestination.init();
	}

	public static void init () { }

	@GwtIncompatible
	@Override
	public void afterInitCS () throws CodeSystemException {
		super.afterInitCS( );
	}



	public List<DocumentSubmitDestination> getDocumentSubmitDestinations(){
		return new IteratorCOBImpl(this.getChilds(), new COBIteratorFilter[] {
				new COBIteratorFilterClass(DocumentSubmitDestination.class)}).getList();
	}

}
