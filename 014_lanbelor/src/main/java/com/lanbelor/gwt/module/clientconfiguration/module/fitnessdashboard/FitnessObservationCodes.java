/*
 * Holds one configured observation code per fitness measure and copies them all into plain string
 * fields once, so later reads need no code-system lookup. Each measure has a static AttrCfgStr
 * naming its attribute. afterInitCS asks every one of them for this instance's value and stores
 * the result, and the getters return those fields. The descriptors and afterInitCS are marked
 * GwtIncompatible, so GWT leaves them out of client code, and the client sees only the fields and
 * getters. A getter called before afterInitCS returns null, since the fields start out null.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.fitnessdashboard;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

/**
 * The observation codes the fitness dashboard queries, one per measure; a code not configured is
 * null, and the dashboard keeps its default code for it.
 */
public class FitnessObservationCodes extends CI {

	private static final long serialVersionUID = 1L;

	static {
		// Runs before the descriptor fields below are built, because Java runs static initializers
		// in textual order. The class is therefore already registered under
		// FitnessObservationCodes when they name it.
		COBClassModel.instance().addClassDef("FitnessObservationCodes", FitnessObservationCodes.class, "The observation codes of the fitness dashboard");
	}

	/**
	 * Empty; calling it only forces the registration above to run.
	 */
	public static void init() {
	}

	/**
	 * Built once at class initialization and shared by all instances, unlike the per-call
	 * descriptors in FormFiller. Each of these twelve descriptors reads the attribute named in its
	 * first argument for whichever instance is passed to value.
	 */
	@GwtIncompatible
	private static final AttrCfgStr COB_CFG_HEART_RATE = new AttrCfgStr("heartRate", FitnessObservationCodes.class, COBCfgValueResolver.COB_ONLY, null, false, "The observation code of the heart rate");
	@GwtIncompatible
	private static final AttrCfgStr COB_CFG_BLOOD_PRESSURE_DIASTOLIC = new AttrCfgStr("bloodPressureDiastolic", FitnessObservationCodes.class, COBCfgValueResolver.COB_ONLY, null, false, "The observation code of the diastolic blood pressure");
	@GwtIncompatible
	private static final AttrCfgStr COB_CFG_BLOOD_PRESSURE_SYSTOLIC = new AttrCfgStr("bloodPressureSystolic", FitnessObservationCodes.class, COBCfgValueResolver.COB_ONLY, null, false, "The observation code of the systolic blood pressure");
	@GwtIncompatible
	private static final AttrCfgStr COB_CFG_BODY_FAT_PERCENTAGE = new AttrCfgStr("bodyFatPercentage", FitnessObservationCodes.class, COBCfgValueResolver.COB_ONLY, null, false, "The observation code of the body fat percentage");
	@GwtIncompatible
	private static final AttrCfgStr COB_CFG_BODY_MASS = new AttrCfgStr("bodyMass", FitnessObservationCodes.class, COBCfgValueResolver.COB_ONLY, null, false, "The observation code of the body mass");
	@GwtIncompatible
	private static final AttrCfgStr COB_CFG_BODY_MASS_INDEX = new AttrCfgStr("bodyMassIndex", FitnessObservationCodes.class, COBCfgValueResolver.COB_ONLY, null, false, "The observation code of the body mass index");
	@GwtIncompatible
	private static final AttrCfgStr COB_CFG_DISTANCE = new AttrCfgStr("distance", FitnessObservationCodes.class, COBCfgValueResolver.COB_ONLY, null, false, "The observation code of the distance");
	@GwtIncompatible
	private static final AttrCfgStr COB_CFG_ENERGY_BURNED = new AttrCfgStr("energyBurned", FitnessObservationCodes.class, COBCfgValueResolver.COB_ONLY, null, false, "The observation code of the active energy burned");
	@GwtIncompatible
	private static final AttrCfgStr COB_CFG_FLIGHTS_CLIMBED = new AttrCfgStr("flightsClimbed", FitnessObservationCodes.class, COBCfgValueResolver.COB_ONLY, null, false, "The observation code of the flights climbed");
	@GwtIncompatible
	private static final AttrCfgStr COB_CFG_RESPIRATORY_RATE = new AttrCfgStr("respiratoryRate", FitnessObservationCodes.class, COBCfgValueResolver.COB_ONLY, null, false, "The observation code of the respiratory rate");
	@GwtIncompatible
	private static final AttrCfgStr COB_CFG_STEP_COUNT = new AttrCfgStr("stepCount", FitnessObservationCodes.class, COBCfgValueResolver.COB_ONLY, null, false, "The observation code of the step count");
	@GwtIncompatible
	private static final AttrCfgStr COB_CFG_TEMPERATURE = new AttrCfgStr("temperature", FitnessObservationCodes.class, COBCfgValueResolver.COB_ONLY, null, false, "The observation code of the body temperature");

	/**
	 * Cache filled by afterInitCS. Each of the twelve fields below pairs with the descriptor of
	 * the same attribute name and stays null until then.
	 */
	protected String heartRate;
	protected String bloodPressureDiastolic;
	protected String bloodPressureSystolic;
	protected String bodyFatPercentage;
	protected String bodyMass;
	protected String bodyMassIndex;
	protected String distance;
	protected String energyBurned;
	protected String flightsClimbed;
	protected String respiratoryRate;
	protected String stepCount;
	protected String temperature;

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		// The superclass step runs before any attribute is read. The twelve reads then follow in a
		// fixed order, and one that throws CodeSystemException stops the rest, leaving the later
		// fields as they were.
		super.afterInitCS();
		heartRate = COB_CFG_HEART_RATE.value(this);
		bloodPressureDiastolic = COB_CFG_BLOOD_PRESSURE_DIASTOLIC.value(this);
		bloodPressureSystolic = COB_CFG_BLOOD_PRESSURE_SYSTOLIC.value(this);
		bodyFatPercentage = COB_CFG_BODY_FAT_PERCENTAGE.value(this);
		bodyMass = COB_CFG_BODY_MASS.value(this);
		bodyMassIndex = COB_CFG_BODY_MASS_INDEX.value(this);
		distance = COB_CFG_DISTANCE.value(this);
		energyBurned = COB_CFG_ENERGY_BURNED.value(this);
		flightsClimbed = COB_CFG_FLIGHTS_CLIMBED.value(this);
		respiratoryRate = COB_CFG_RESPIRATORY_RATE.value(this);
		stepCount = COB_CFG_STEP_COUNT.value(this);
		temperature = COB_CFG_TEMPERATURE.value(this);
	}

	/**
	 * Returns the cached value without touching the configuration. afterInitCS is the only method
	 * in this class that writes it, so rerunning it is how the value is refreshed.
	 */
	public String getHeartRate() {
		return heartRate;
	}

	public String getBloodPressureDiastolic() {
		return bloodPressureDiastolic;
	}

	public String getBloodPressureSystolic() {
		return bloodPressureSystolic;
	}

	public String getBodyFatPercentage() {
		return bodyFatPercentage;
	}

	public String getBodyMass() {
		return bodyMass;
	}

	public String getBodyMassIndex() {
		return bodyMassIndex;
	}

	public String getDistance() {
		return distance;
	}

	public String getEnergyBurned() {
		return energyBurned;
	}

	public String getFlightsClimbed() {
		return flightsClimbed;
	}

	public String getRespiratoryRate() {
		return respiratoryRate;
	}

	public String getStepCount() {
		return stepCount;
	}

	public String getTemperature() {
		// Like every getter here, a plain field read, so it works in GWT client code as well.
		return temperature;
	}
}
