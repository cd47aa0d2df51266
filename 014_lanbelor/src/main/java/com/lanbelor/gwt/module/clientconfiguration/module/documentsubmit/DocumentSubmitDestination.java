/*
 * Describes one destination a document can be submitted to: source, home community, label, a
 * preselection flag and the token context, each resolved from a named attribute on this node at
 * call time. The two context checks combine an explicit boolean attribute with a fallback on the
 * context string, so either form of configuration is understood. Failed lookups are printed and
 * end in null for the strings and false for the flags.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CP;

public class DocumentSubmitDestination extends CP {
	private static final long serialVersionUID = 2318290711108288027L;
	static
	{
		COBClassModel.instance ().addClassDef ("DocumentSubmitDestination", DocumentSubmitDestination.class, "");
	}

	public static void init () { }

	@GwtIncompatible
	@Override
	public void afterInitCS () throws CodeSystemException {
		super.afterInitCS( );
	}


	public String getXdsSource() {
		String source = null;
		try {
			source = (String)new AttrCfgStr("xdsSource", DocumentSubmitDestination.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
		}
		return source;
	}

	public String getHomeCommunity() {
		String homeCommunity = null;
		try {
			homeCommunity = (String)new AttrCfgStr("homeCommunity", DocumentSubmitDestination.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
		}
		return homeCommunity;
	}

	public String getLabel() {
		String value = null;
		try {
			value = (String)new AttrCfgStr("label", DocumentSubmitDestination.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
		}
		return value;
	}

	public Boolean isPreSelected() {
		// Starting from false means a CodeSystemException yields false instead of null.
		Boolean value = false;
		try {
			value = (Boolean)new AttrCfgBool("isPreSelected", DocumentSubmitDestination.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * context of the saml token (should be one of ["noebis", "elga"])
	 */
	public String getContext() {
		String value = null;
		try {
			value = (String)new AttrCfgStr("context", DocumentSubmitDestination.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
		}
		return value;
	}

	public Boolean isContextNoebis() {
		Boolean value = false;
		try {
			// The default passed here is null rather than false, and the null check below relies
			// on it to tell an absent flag from an explicit false.
			Boolean isNoebis = (Boolean)new AttrCfgBool("isContextNoebis", DocumentSubmitDestination.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
			// Example: with isContextNoebis unset and context "noebis" the result is true; with
			// context "elga" it is false; with both unset it is false. getContext() is resolved
			// twice here and swallows its own errors by returning null.
			if(isNoebis!=null)
				return isNoebis;
			else if(getContext()!=null)
				return getContext().equals("noebis");
		} catch (CodeSystemException e) {
			e.printStackTrace();
		}
		return value;
	}

	public Boolean isContextElga() {
		Boolean value = false;
		try {
			Boolean isElga = (Boolean)new AttrCfgBool("isContextElga", DocumentSubmitDestination.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
			// Same precedence as isContextNoebis: an explicit isContextElga wins over the context
			// string, so isContextElga false together with context "elga" reports false.
			if(isElga!=null)
				return isElga;
			else if(getContext()!=null)
				return getContext().equals("elga");
		} catch (CodeSystemException e) {
			e.printStackTrace();
		}
		return value;
	}

}
