/*
 * Defines the codes an EhrException carries: a fixed set of shared constants, each pairing an
 * action that equals its field's name with a description for people. Callers read the action
 * through getAction to tell the kind of failure, and toString joins both texts for logs.
 */
package com.lanbelor.ehr.shared.exception;

import java.io.Serializable;

/***
 * The code of an EhrException: the <i>action</i> (the area or kind of the failure, e.g. "PLUGIN_EXECUTE") that
 * clients compare, and a <i>description</i> for people. Travels with the exception to the GWT client.
 */
public class EhrExceptionCode implements Serializable
{
	/***
	 * EHR serial version UID.
	 */
	private static final long serialVersionUID = 3516820738551245367L;

	/**
	 * Each action repeats its constant's name, so LOGIN.getAction() returns "LOGIN"; exceptions
	 * take these shared instances, as EhrPixException does with PIXCONS.
	 */
	public static final EhrExceptionCode UNKNOWN = new EhrExceptionCode("UNKNOWN", "unknown error");
	public static final EhrExceptionCode CONFIG = new EhrExceptionCode("CONFIG", "configuration error");
	public static final EhrExceptionCode SECURITY = new EhrExceptionCode("SECURITY", "security violation");
	public static final EhrExceptionCode LOGIN = new EhrExceptionCode("LOGIN", "login failed");
	public static final EhrExceptionCode GROUPS = new EhrExceptionCode("GROUPS", "cluster group error");
	public static final EhrExceptionCode PLUGIN_CREATOR = new EhrExceptionCode("PLUGIN_CREATOR", "plugin could not be created");
	public static final EhrExceptionCode PLUGIN_CFG = new EhrExceptionCode("PLUGIN_CFG", "plugin configuration error");
	public static final EhrExceptionCode PLUGIN_EXECUTE = new EhrExceptionCode("PLUGIN_EXECUTE", "plugin execution failed");
	public static final EhrExceptionCode PLUGIN_SERVEXEC = new EhrExceptionCode("PLUGIN_SERVEXEC", "plugin servlet execution failed");
	public static final EhrExceptionCode GWT_REMOTING = new EhrExceptionCode("GWT_REMOTING", "GWT remote call failed");
	public static final EhrExceptionCode WS_REMOTING = new EhrExceptionCode("WS_REMOTING", "web service call failed");
	public static final EhrExceptionCode DATA_STORE = new EhrExceptionCode("DATA_STORE", "data store error");
	public static final EhrExceptionCode INTERCOM_STORE = new EhrExceptionCode("INTERCOM_STORE", "intercom store error");
	public static final EhrExceptionCode XDSSRC = new EhrExceptionCode("XDSSRC", "XDS document source error");
	public static final EhrExceptionCode XDSCONS = new EhrExceptionCode("XDSCONS", "XDS document consumer error");
	public static final EhrExceptionCode ADTSRC = new EhrExceptionCode("ADTSRC", "ADT source error");
	public static final EhrExceptionCode PDQCONS = new EhrExceptionCode("PDQCONS", "PDQ consumer error");
	public static final EhrExceptionCode PIXCONS = new EhrExceptionCode("PIXCONS", "PIX consumer error");
	public static final EhrExceptionCode XCPDCONS = new EhrExceptionCode("XCPDCONS", "XCPD consumer error");
	public static final EhrExceptionCode CMPDCONS = new EhrExceptionCode("CMPDCONS", "CMPD consumer error");
	public static final EhrExceptionCode PAM_DDF = new EhrExceptionCode("PAM_DDF", "patients are declared different");
	public static final EhrExceptionCode SMART_ONBOARDING_RETRIEVE_ARTIFACT = new EhrExceptionCode("SMART_ONBOARDING_RETRIEVE_ARTIFACT", "smart onboarding artifact could not be retrieved");

	/**
	 * Not final and left unset by the no-arg constructor, so an instance built that way holds null
	 * for both, and toString gives "null (null)".
	 */
	private String _action;
	private String _description;

	/***
	 * Default constructor (serialization).
	 */
	public EhrExceptionCode() {
	}

	/**
	 * Stores both texts as given, without checks; nothing here keeps an action unique among codes.
	 */
	public EhrExceptionCode(String action, String description) {
		this._action = action;
		this._description = description;
	}

	/**
	 * Equality isn't overridden, so a deserialized code is a different object from its constant;
	 * compare getAction() strings, since a reference check such as code == LOGIN fails on such a
	 * copy.
	 */
	public String getAction() {
		return _action;
	}

	@Override
	public String toString() {
		// Example: CONFIG gives "CONFIG (configuration error)"; the description has no getter and
		// is readable only this way.
		return _action + " (" + _description + ")";
	}
}
