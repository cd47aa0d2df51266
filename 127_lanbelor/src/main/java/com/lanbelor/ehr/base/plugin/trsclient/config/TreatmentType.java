/*
 * Represents one configured treatment type that carries a validity period in milliseconds. The
 * static block registers the class with COBClassModel and defines the validityTimeInMillis string
 * setting. afterInitCS parses that string into a long, which the getter returns. TreatmentTypes
 * runs this registration by calling init before it uses TreatmentType as a value class.
 */
package com.lanbelor.ehr.base.plugin.trsclient.config;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

///////////////////////////////////////////////////////////////////////////////
/**
 * This CI manages a treatment type and its validity time.
 * <p><em>Class:</em> TreatmentType</p>
 */
public class TreatmentType extends CI {

	private static final long serialVersionUID = -8029967494473331712L;

	/**
	 * TreatmentTypes uses these four keys to select its named entries, so changing a value changes
	 * which configured child is found.
	 */
	public static final String CFG_KEY_TREATMENT_TYPE_ADMISSON = "treatmentTypeAdmission";
	public static final String CFG_KEY_TREATMENT_TYPE_AMBULANT = "treatmentTypeAmbulant";
	public static final String CFG_KEY_TREATMENT_TYPE_DISCHARGE = "treatmentTypeDischarge";
	public static final String CFG_KEY_TREATMENT_TYPE_DELEGATION = "treatmentTypeDelegation";

	/* attributes **/
	@GwtIncompatible
	private static final AttrCfgStr validityTimeInMillisCfg;



	////////////////////////////////////////////////////////////////////////////
	//####################  static Constructor and Initialization  ###########//

	//########################################################################################
	static {
		//##########################################################
		// add new class to COBClassModel:
		COBClassModel.instance().addClassDef("TreatmentType", TreatmentType.class, "TreatmentType");

		// The setting is stored as a string with "0" as the default argument, so an unset value
		// parses to 0 milliseconds.
		validityTimeInMillisCfg = new AttrCfgStr("validityTimeInMillis", TreatmentType.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "0", false, "The validity time");

	} // --<< end static initializer 'TreatmentType' >>-------------------+
	//########################################################################################
	public static void init() {
	}

	////////////////////////////////////////////////////////////////////////////
	protected long validityTimeInMillis = 0;


	////////////////////////////////////////////////////////////////////////////
	//####################  Constructor and Initialization  ##################//


	////////////////////////////////////////////////////////////////////////////
	/**
	 * Instantiates a new treatmentType.
	 */
	public TreatmentType() {
		super();
	}


	////////////////////////////////////////////////////////////////////////////
	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();

		// init members and internal fields:
		// ------------------------------------
		String validtyMillis = validityTimeInMillisCfg.value(this); 
		// Long.valueOf turns "3600000" into one hour. It throws NumberFormatException for
		// non-numeric text such as "5s" and for numbers beyond the long range.
		validityTimeInMillis = Long.valueOf(validtyMillis);
	}


	////////////////////////////////////////////////////////////////////////////
	//####################  Instance Methods ###################################//


	/**
	 * @return the validityTimeInMillis
	 */
	public long getValidityTimeInMillis() {
		// Returns 0 until afterInitCS has run, or when the setting is "0".
		return validityTimeInMillis;
	}

} // --<< end of Entity Config TreatmentType >>---------------------+
