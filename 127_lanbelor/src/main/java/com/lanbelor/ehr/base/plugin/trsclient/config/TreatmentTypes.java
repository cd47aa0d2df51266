/*
 * Holds the configured treatment types. It exposes four named TreatmentType children, each
 * selected by one of the index keys defined in TreatmentType, plus a map of TreatmentType children
 * collected by class. The static block registers the class, runs TreatmentType's registration
 * through its init call, and builds the five descriptors. afterInitCS then resolves these
 * descriptors against this instance and stores the results in fields that the getters return as
 * they are. Before afterInitCS runs, every getter returns null.
 */
package com.lanbelor.ehr.base.plugin.trsclient.config;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CobCfgIterator;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.codesystem.model.IteratorCOB;

import java.util.Map;

///////////////////////////////////////////////////////////////////////////////
/**
 * This CI manages the configured treatment types.
 * <p><em>Class:</em> TreatmentTypes</p>
 */
public class TreatmentTypes extends CI {

	private static final long serialVersionUID = -6337682698947486981L;
	/* static fields **/
	private static final COBCfg<TreatmentType> treatmentTypeAdmissionCfg;
	private static final COBCfg<TreatmentType> treatmentTypeAmbulantCfg;
	private static final COBCfg<TreatmentType> treatmentTypeDischargeCfg;
	private static final COBCfg<TreatmentType> treatmentTypeDelegationCfg;
	/**
	 * Unlike the four COBCfg descriptors, this CobCfgIterator yields an IteratorCOB over several
	 * entries instead of a single value.
	 */
	private static final CobCfgIterator<TreatmentType> treatmentTypesCfg;


	////////////////////////////////////////////////////////////////////////////
	//####################  static Constructor and Initialization  ###########//

	//########################################################################################
	static {
		//##########################################################
		// add new class to COBClassModel:
		COBClassModel.instance().addClassDef("TreatmentTypes", TreatmentTypes.class, "TreatmentTypes");
		// Calling the empty init forces TreatmentType's static block to run first, so that class
		// is registered before the descriptors naming TreatmentType.class are created.
		TreatmentType.init();

		//---------------------------------------------------------------------
		// add attribute configuration COBCfgs:
		treatmentTypeAdmissionCfg = new COBCfg<>
		(new COBIteratorFilterIndexed(TreatmentType.CFG_KEY_TREATMENT_TYPE_ADMISSON), TreatmentTypes.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, TreatmentType.class, null, true, "TreatmentType for admission");
		// The four named descriptors differ only in the index key and the description they pass.
		treatmentTypeAmbulantCfg = new COBCfg<>
		(new COBIteratorFilterIndexed(TreatmentType.CFG_KEY_TREATMENT_TYPE_AMBULANT), TreatmentTypes.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, TreatmentType.class, null, true, "TreatmentType for ambulant");
		treatmentTypeDischargeCfg = new COBCfg<>
		(new COBIteratorFilterIndexed(TreatmentType.CFG_KEY_TREATMENT_TYPE_DISCHARGE), TreatmentTypes.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, TreatmentType.class, null, true, "TreatmentType for discharge");
		treatmentTypeDelegationCfg = new COBCfg<>
		(new COBIteratorFilterIndexed(TreatmentType.CFG_KEY_TREATMENT_TYPE_DELEGATION), TreatmentTypes.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, TreatmentType.class, null, true, "TreatmentType for delegation");

		// --- add collecting iterators (no attr in cfg):
		treatmentTypesCfg = new CobCfgIterator<>(new COBIteratorFilterClass(TreatmentType.class), TreatmentTypes.class, TreatmentType.class, false, "TreatmentTypesCfg");
	} // --<< end static initializer 'TreatmentTypes' >>-------------------+
	//########################################################################################
	public static void init() {
	}

	////////////////////////////////////////////////////////////////////////////
	protected TreatmentType treatmentTypeAdmission = null;
	protected TreatmentType treatmentTypeAmbulant = null;
	protected TreatmentType treatmentTypeDischarge = null;
	protected TreatmentType treatmentTypeDelegation = null;
	/**
	 * Filled from the class-filtered iterator, so its entries are selected by class rather than by
	 * one of the four named keys.
	 */
	protected Map<String, TreatmentType> treatmentTypes = null;

	////////////////////////////////////////////////////////////////////////////
	//####################  Constructor and Initialization  ##################//


	////////////////////////////////////////////////////////////////////////////
	/**
	 * Instantiates a new treatmentTypes.
	 */
	public TreatmentTypes() {
		super();
	}


	////////////////////////////////////////////////////////////////////////////
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();

		// init members and internal fields:
		// ------------------------------------
		treatmentTypeAdmission = treatmentTypeAdmissionCfg.value(this); 
		treatmentTypeAmbulant = treatmentTypeAmbulantCfg.value(this); 
		treatmentTypeDischarge = treatmentTypeDischargeCfg.value(this); 
		treatmentTypeDelegation = treatmentTypeDelegationCfg.value(this);
		// The named lookups above and this collection are independent, and none of them reads
		// another's field, so their order among themselves is free.
		IteratorCOB<TreatmentType> iter = treatmentTypesCfg.value(this);
		// iter is used without a null check, so this relies on value returning an iterator even
		// when no TreatmentType child exists.
		treatmentTypes = iter.getKeyMap(false);
	}


	////////////////////////////////////////////////////////////////////////////
	//####################  Instance Methods ###################################//

	/**
	 * @return the treatmentTypeAdmission
	 */
	public TreatmentType getTreatmentTypeAdmission() {
		// Returns null until afterInitCS has run, and the other three named getters behave the
		// same way.
		return treatmentTypeAdmission;
	}

	/**
	 * @return the treatmentTypeAmbulant
	 */
	public TreatmentType getTreatmentTypeAmbulant() {
		return treatmentTypeAmbulant;
	}

	/**
	 * @return the treatmentTypeDischarge
	 */
	public TreatmentType getTreatmentTypeDischarge() {
		return treatmentTypeDischarge;
	}

	/**
	 * @return the treatmentTypeDelegation
	 */
	public TreatmentType getTreatmentTypeDelegation() {
		return treatmentTypeDelegation;
	}

	/**
	 * @return the treatmentTypes
	 */
	public Map<String, TreatmentType> getTreatmentTypes() {
		// Returns the map from getKeyMap without copying it, so callers share this object's map.
		return treatmentTypes;
	}

} // --<< end of Entity Config TreatmentTypes >>---------------------+
