package com.lanbelor.valueset.model.access;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.valueset.model.impl.COBClassModelValueSet;

/**
 * Access to a code system of scheme sets (value sets) by its definition; its cs() is the
 * SchemeSetSystem read from the code system's file (classpath resource "cs/&lt;name&gt;.xml"), which
 * is read when the access is made. Server side only.
 */
@GwtIncompatible
public class SchemeSetAccess extends CSAccess<SpiritCodeSystem> {

	/**
	 * @param codeSystemDef the code system
	 * @param lang the language of the displays asked for; the code system files hold one language
	 * @throws CodeSystemException when the code system can't be read
	 */
	public SchemeSetAccess(CodeSystemDef codeSystemDef, String lang) throws CodeSystemException {
		super(codeSystemDef.getName(), null);
		COBClassModelValueSet.init();
		cs();
	}
}
