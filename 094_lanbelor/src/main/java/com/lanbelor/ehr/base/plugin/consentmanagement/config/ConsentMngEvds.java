/*
 * Configures the submission of an EVDS on a CI node. The static block registers the class and
 * builds three descriptors: a BppcDocumentSubmit located through the index "evdsSubmit", an
 * integer wait in milliseconds, and a string domain id. afterInitCS copies their values for this
 * node into fields that the getters return.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.config;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.ehr.base.plugin.xdssource.config.shared.BppcDocumentSubmit;

public class ConsentMngEvds
	extends CI
{

	private static final long serialVersionUID = -4444195013502349819L;

	/** The config for submitting an EVDS */
	@GwtIncompatible
	private static final COBCfg<BppcDocumentSubmit> evdsSubmitCfg;

	/** How long to wait in milliseconds */
	@GwtIncompatible
	private static final AttrCfgInt waitMillisBeforeRequeryPatientCfg;

	/** The domainId of the CPID */
	@GwtIncompatible
	private static final AttrCfgStr domainIdCpidCfg;

	public static void init()
	{
	}

	static
	{
		COBClassModel.instance().addClassDef("ConsentMngEvds", ConsentMngEvds.class,
				"The client-side configuration of the SpiritGwtApplicationModule");

		// Unlike an attribute lookup, the submit configuration is located through an indexed
		// filter keyed "evdsSubmit" and typed as BppcDocumentSubmit.
		evdsSubmitCfg = new COBCfg<BppcDocumentSubmit>(new COBIteratorFilterIndexed("evdsSubmit"),
				ConsentMngEvds.class, COBCfgValueResolver.COB_ONLY, BppcDocumentSubmit.class, null, false,
				"The config for submitting an EVDS");

		// Built with the literal 0, the same as the field initializer, so getters return 0 before
		// afterInitCS has run.
		waitMillisBeforeRequeryPatientCfg = new AttrCfgInt("waitMillisBeforeRequeryPatient", ConsentMngEvds.class,
				COBCfgValueResolver.COB_ONLY, 0, false, "How long to wait in milliseconds");

		domainIdCpidCfg = new AttrCfgStr("domainIdCpid", ConsentMngEvds.class, COBCfgValueResolver.COB_ONLY, null,
				false, "The domainId of the CPID");
	}

	protected BppcDocumentSubmit evdsSubmit = null;
	protected int waitMillisBeforeRequeryPatient = 0;
	protected String domainIdCpid = null;

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException
	{
		// Lets the superclass finish its initialization before the descriptors read from this
		// node.
		super.afterInitCS();

		this.evdsSubmit = (BppcDocumentSubmit) evdsSubmitCfg.value(this);
		// Casting to Integer and then unboxing into an int throws NullPointerException if the
		// descriptor yields null.
		this.waitMillisBeforeRequeryPatient = (Integer) waitMillisBeforeRequeryPatientCfg.value(this);
		this.domainIdCpid = (String) domainIdCpidCfg.value(this);
	}

	/**
	 * Null until afterInitCS has assigned it.
	 */
	public BppcDocumentSubmit getEvdsSubmit()
	{
		return evdsSubmit;
	}

	public int getWaitMillisBeforeRequeryPatient()
	{
		return waitMillisBeforeRequeryPatient;
	}

	/**
	 * Returns the cached domain id, which can be null since both the field initializer and the
	 * descriptor literal are null.
	 */
	public String getDomainIdCpid()
	{
		return domainIdCpid;
	}
}
