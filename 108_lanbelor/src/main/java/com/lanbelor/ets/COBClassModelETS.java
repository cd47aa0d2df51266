package com.lanbelor.ets;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.ets.resource.CAdESCreator;
import com.lanbelor.ets.resource.CAdESValidator;

/**
 * COBclassModel Definition entry for com.lanbelor.ets.
 * 
 */
public class COBClassModelETS {
	
	static{
		//Resources
		COBClassModel.instance().addClassDef("CAdESCreator",CAdESCreator.class,"CAdES (B,T,LT,LTA) Signature creater.");
		// Both registrations run once, when the class is first initialised, so calling the empty
		// init() is enough to make them available.
		COBClassModel.instance().addClassDef("CAdESValidator",CAdESValidator.class,"CAdES (B,T,LT,LTA) Signature validator.");
	}
	
	/**
	 * The init function can be called to trigger the static ClassDef initialisation of COBClassModelETS.
	 */
	public static void init(){
		
	}
	
	
}
