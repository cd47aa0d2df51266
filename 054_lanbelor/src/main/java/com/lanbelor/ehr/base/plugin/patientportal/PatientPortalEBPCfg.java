/*
 * Holds the patient portal plugin's settings: attribute descriptors name each setting, and
 * afterInitCS reads them all into plain fields once initialisation finishes, so the getters only
 * return those cached values. Until afterInitCS has run, every field keeps its initial null, false
 * or 0.
 */
package com.lanbelor.ehr.base.plugin.patientportal;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.config.EhrDomains;

public class PatientPortalEBPCfg extends EhrConfigBaseCS
{

	private static final long serialVersionUID = 9212254289034080574L;
	
	
	/**
	 * The only descriptor declared as a public instance field; the others are private static.
	 */
	public AttrCfgStr pdqConsumerCfg =
		new AttrCfgStr("pdqConsumer",
			PatientPortalEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null,
			false, "The pdq consumer to query");
	
	/**
	 * Unlike the other settings, EhrDomains is resolved with COB_AND_PARENTS rather than COB_ONLY.
	 */
	private static final COBCfg<EhrDomains> ehrDomainsCfg =
			new COBCfg<EhrDomains>(new COBIteratorFilterClass(EhrDomains.class),
					PatientPortalEBPCfg.class,
					COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS,
					EhrDomains.class, null,
					true, "EhrDomains");
		
	private static final AttrCfgBool ensureLocalPatientCfg =
			new AttrCfgBool("ensureLocalPatient",
					PatientPortalEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false,
					false, "Ensure the patient is local");
		
		private static final AttrCfgInt waitMillisBeforeRequeryAfterFeedCfg =
			new AttrCfgInt("waitMillisBeforeRequeryAfterFeed",
				PatientPortalEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 0,
				false, "How long to wait in milliseconds");
		
		private static final AttrCfgStr versionTermsOfUseCfg =
			new AttrCfgStr("versionTermsOfUse",
				PatientPortalEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null,
				false, "The version of the terms of use.");
		
		private static final AttrCfgStr versionDataPrivacyCfg =
			new AttrCfgStr("versionDataPrivacy",
				PatientPortalEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null,
				false, "The version of the data privacy.");
		
		private static final AttrCfgStr urlAgreementPageCfg =
			new AttrCfgStr("urlAgreementPage",
				PatientPortalEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null,
				false, "The url of the agreement page.");
		

	/**
	 * Cached copies of the attribute values, filled only by afterInitCS.
	 */
	protected String pdqConsumer  = null;
	protected EhrDomains ehrDomains = null;
	
	protected boolean ensureLocalPatient = false;
	protected int waitMillisBeforeRequeryAfterFeed = 0;
	
	protected String versionTermsOfUse = null;
	protected String versionDataPrivacy = null;
	protected String urlAgreementPage = null;
	
	@Override
	public void afterInitCS() throws CodeSystemException
	{
		// The superclass initialisation runs first, before any attribute value is read from this
		// object.
		super.afterInitCS();
		// Each value(this) call resolves the setting against this configuration object.
		pdqConsumer = (String)pdqConsumerCfg.value(this);
		
		// Yields a whole EhrDomains object rather than a single attribute, hence a COBCfg
		// descriptor instead of an AttrCfg type.
		ehrDomains = (EhrDomains)ehrDomainsCfg.value(this);
		
		// The casts unbox the Boolean and Integer results into the primitive fields.
		ensureLocalPatient = (Boolean)ensureLocalPatientCfg.value(this);
		waitMillisBeforeRequeryAfterFeed = (Integer)waitMillisBeforeRequeryAfterFeedCfg.value(this);
		
		versionTermsOfUse = (String)versionTermsOfUseCfg.value(this);
		versionDataPrivacy = (String)versionDataPrivacyCfg.value(this);
		urlAgreementPage = (String)urlAgreementPageCfg.value(this);
	}

	public String getPdqConsumer()
	{
		return pdqConsumer;
	}

	public EhrDomains getEhrDomains()
	{
		return ehrDomains;
	}

	public boolean isEnsureLocalPatient()
	{
		return ensureLocalPatient;
	}

	public int getWaitMillisBeforeRequeryAfterFeed()
	{
		return waitMillisBeforeRequeryAfterFeed;
	}

	public String getVersionTermsOfUse()
	{
		return versionTermsOfUse;
	}

	public String getVersionDataPrivacy()
	{
		return versionDataPrivacy;
	}
	
	public String getUrlAgreementPage()
	{
		return this.urlAgreementPage;
	}
}
