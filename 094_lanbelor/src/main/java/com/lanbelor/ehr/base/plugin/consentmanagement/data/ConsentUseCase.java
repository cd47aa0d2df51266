/*
 * Code-system item for one consent use case: its id, name, descriptions, logo, flags and code
 * system, plus five ConsentPolicy references for opt-in, opt-out, LeJa, LeNein and identification,
 * any of which may be null. Loading the class registers it under ConsentUseCase in the class model
 * and calls ConsentPolicy.init(), so the policy class is registered too. Once the code system has
 * built the item, afterInitCS copies the configured attributes and the indexed policy children
 * into plain fields, which the getters, setters and reCreate then use. The document uid and
 * participant lists are not configured and are filled through their getters.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.data;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBAttribute;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.ConsentSubmit;

import java.util.ArrayList;
import java.util.List;

public class ConsentUseCase extends CI {

	private static final long serialVersionUID = -5382225599840112314L;

	public static void init() {
	}
	
	static {
		COBClassModel.instance().addClassDef("ConsentUseCase", ConsentUseCase.class, "The ConsentUseCase");

		// Forces ConsentPolicy to initialise, so its class definition is registered whenever this
		// class is.
		ConsentPolicy.init();
	}
	
	@GwtIncompatible
	private static final AttrCfgStr idCfg = new AttrCfgStr("id", ConsentUseCase.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The id");
	
	@GwtIncompatible
	private static final AttrCfgStr nameCfg = new AttrCfgStr("name", ConsentUseCase.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The name");
	
	@GwtIncompatible
	private static final AttrCfgStr descriptionCfg = new AttrCfgStr("description", ConsentUseCase.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The description");
	
	@GwtIncompatible
	private static final AttrCfgStr descriptionShortCfg = new AttrCfgStr("descriptionShort", ConsentUseCase.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The short description");
	
	@GwtIncompatible
	private static final AttrCfgStr pathLogoCfg = new AttrCfgStr("pathLogo", ConsentUseCase.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The path of the logo");
	
	/**
	 * Each policy is looked up among the children by its index name and must be a ConsentPolicy,
	 * with null given as the default. This one uses optIn; the readers below use optOut, leJa,
	 * leNein and identification.
	 */
	@GwtIncompatible
	private static final COBCfg<ConsentPolicy> policyOptInCfg = new COBCfg<ConsentPolicy>(new COBIteratorFilterIndexed("optIn"), ConsentSubmit.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, ConsentPolicy.class, null, false, "The policy for opt-in.");
	
	@GwtIncompatible
	private static final COBCfg<ConsentPolicy> policyOptOutCfg = new COBCfg<ConsentPolicy>(new COBIteratorFilterIndexed("optOut"), ConsentSubmit.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, ConsentPolicy.class, null, false, "The policy for opt-out.");
	
	@GwtIncompatible
	private static final COBCfg<ConsentPolicy> policyLeJaCfg = new COBCfg<ConsentPolicy>(new COBIteratorFilterIndexed("leJa"), ConsentSubmit.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, ConsentPolicy.class, null, false, "The policy for allowing Leistungserbringer.");
	
	/**
	 * Defaults to false, as the field does; subscribable and docAssignable below default to true,
	 * again matching their field initialisers.
	 */
	@GwtIncompatible
	private static final AttrCfgBool isCustomCfg = new AttrCfgBool("isCustom", ConsentUseCase.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "If it is a custom usecase");
	
	@GwtIncompatible
	private static final COBCfg<ConsentPolicy> policyLeNeinCfg = new COBCfg<ConsentPolicy>(new COBIteratorFilterIndexed("leNein"), ConsentSubmit.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, ConsentPolicy.class, null, false, "The policy for disallowing Leistungserbringer.");
	
	@GwtIncompatible
	private static final COBCfg<ConsentPolicy> policyIdentificationCfg = new COBCfg<ConsentPolicy>(new COBIteratorFilterIndexed("identification"), ConsentSubmit.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, ConsentPolicy.class, null, false, "The policy for identify a custom usecase.");
	
	@GwtIncompatible
	private static final AttrCfgStr codeSystemCfg = new AttrCfgStr("codeSystem", ConsentUseCase.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "The CodeSystem");

	@GwtIncompatible
	private static final AttrCfgBool subscribableCfg = new AttrCfgBool("subscribable", ConsentUseCase.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, true, false, "If the use case can be subscribed.");
	
	@GwtIncompatible
	private static final AttrCfgBool docAssignableCfg = new AttrCfgBool("docAssignable", ConsentUseCase.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, true, false, "If the usecase can be assigned to a document.");

	/**
	 * Every new instance gets the element name ConsentUseCase as an attribute.
	 */
	public ConsentUseCase() {
		setAttribute(COBAttribute.elemName.name(),"ConsentUseCase");
	}
	
	@GwtIncompatible
	@Override
	public void afterInitCS() throws CodeSystemException {
		// Base initialisation runs first; then each field takes its configured value, overwriting
		// anything set earlier through a setter.
		super.afterInitCS();
		id = (String) idCfg.value(this);
		name = (String) nameCfg.value(this);
		description = (String) descriptionCfg.value(this);
		descriptionShort = (String) descriptionShortCfg.value(this);
		pathLogo = (String) pathLogoCfg.value(this);
		policyOptIn = (ConsentPolicy) policyOptInCfg.value(this);
		policyOptOut = (ConsentPolicy) policyOptOutCfg.value(this);
		policyLeJa = (ConsentPolicy) policyLeJaCfg.value(this);
		// The Boolean results here and below are unboxed into primitive fields, so these readers
		// must return a non-null value or the assignment throws a NullPointerException.
		isCustom = (Boolean) isCustomCfg.value(this);
		policyLeNein = (ConsentPolicy) policyLeNeinCfg.value(this);
		policyIdentification = (ConsentPolicy) policyIdentificationCfg.value(this);
		codeSystem = (String) codeSystemCfg.value(this);
		subscribable = (Boolean) subscribableCfg.value(this);
		docAssignable = (Boolean) docAssignableCfg.value(this);
	}
	
	/**
	 * Builds a new ConsentUseCase and copies each property through the setters, without running
	 * afterInitCS. The copy refers to the same ConsentPolicy objects and logo as this one. The
	 * document uids and participants are added into the copy's own lists, so adding to or removing
	 * from those lists later does not touch this instance, though the HealthCareProvider elements
	 * themselves are shared.
	 */
	public ConsentUseCase reCreate() {
		ConsentUseCase consentUseCaseClone = new ConsentUseCase();
		
		consentUseCaseClone.setAttributes(this.getAttributes());
		consentUseCaseClone.setId(this.getId());
		consentUseCaseClone.setName(this.getName());
		consentUseCaseClone.setDescription(this.getDescription());
		consentUseCaseClone.setDescriptionShort(this.getDescriptionShort());
		consentUseCaseClone.setLogo(this.getLogo());
		consentUseCaseClone.setPathLogo(this.getPathLogo());
		consentUseCaseClone.setPolicyOptIn(this.getPolicyOptIn());
		consentUseCaseClone.setPolicyOptOut(this.getPolicyOptOut());
		consentUseCaseClone.setPolicyLeJa(this.getPolicyLeJa());
		consentUseCaseClone.setCustom(this.isCustom());
		consentUseCaseClone.setPolicyLeNein(this.getPolicyLeNein());
		consentUseCaseClone.setPolicyIdentification(this.getPolicyIdentification());
		consentUseCaseClone.setCodeSystem(this.getCodeSystem());
		consentUseCaseClone.setSubscribable(this.isSubscribable());
		consentUseCaseClone.setDocAssignable(this.isDocAssignable());
		// Neither list has a setter, so the copy fills its own initially empty lists through the
		// getters.
		consentUseCaseClone.getDocumentUids().addAll(this.getDocumentUids());
		consentUseCaseClone.getParticipants().addAll(this.getParticipants());
		
		return consentUseCaseClone;
	}

	/**
	 * The id of this usecase.
	 */
	protected String id;
	
	/**
	 * The name of this usecase.
	 */
	protected String name;
	
	/**
	 * The longer description of this usecase.
	 */
	protected String description;

	/**
	 * The short description of this usecase
	 */
	protected String descriptionShort;
	
	/**
	 * The logo of this usecase.
	 */
	protected ImageBase64 logo;
	
	/**
	 * The logo path of this usecase.
	 */
	protected String pathLogo;
	
	/**
	 * If this is a custom usecase.
	 */
	protected boolean isCustom;
	
	/**
	 * Document uids tied to this use case. There is no setter, so callers change the list returned
	 * by getDocumentUids, and reCreate copies its elements.
	 */
	protected List<String> documentUids = new ArrayList<String>(0);
	/**
	 * Participating healthcare providers, handled the same way: getParticipants exposes the live
	 * list.
	 */
	protected List<HealthCareProvider> participants = new ArrayList<HealthCareProvider>(0);
	
	/**
	 * The opt-in policy of this usecase.
	 */
	protected ConsentPolicy policyOptIn = null;
	
	/**
	 * The opt-out policy of this usecase.
	 */
	protected ConsentPolicy policyOptOut = null;
	
	/**
	 * The allow healthcare-providers policy of this usecase.
	 */
	protected ConsentPolicy policyLeJa = null;
	
	/**
	 * The deny healthcare-providers policy of this usecase.
	 */
	protected ConsentPolicy policyLeNein = null;
	
	/**
	 * The identification policy of this usecase.
	 */
	protected ConsentPolicy policyIdentification = null;
	
	/**
	 * The corresponding CodeSystem of this usecase.
	 */
	protected String codeSystem = null;
	
	/**
	 * If you can subscribe this usecase.
	 */
	protected boolean subscribable = true;
	
	/**
	 * Whether the use case may be assigned to a document; true until afterInitCS or
	 * setDocAssignable replaces it.
	 */
	protected boolean docAssignable = true;
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDescriptionShort() {
		return descriptionShort;
	}
	
	public void setDescriptionShort(String descriptionShort) {
		this.descriptionShort = descriptionShort;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Returns the live list, not a copy; whatever callers add here is what reCreate later copies.
	 */
	public List<HealthCareProvider> getParticipants() {
		return participants;
	}
	
	/**
	 * The logo has no configured reader, so only setLogo fills it, for example when reCreate
	 * copies it over.
	 */
	public ImageBase64 getLogo() {
		return logo;
	}
	
	public void setLogo(ImageBase64 logo) {
		this.logo = logo;
	}
	
	public String getPathLogo() {
		return pathLogo;
	}
	
	public void setPathLogo(String pathLogo) {
		this.pathLogo = pathLogo;
	}

	public boolean isCustom() {
		return isCustom;
	}

	public void setCustom(boolean isCustom) {
		this.isCustom = isCustom;
	}
	
	public List<String> getDocumentUids() {
		return documentUids;
	}

	public ConsentPolicy getPolicyOptIn() {
		return policyOptIn;
	}

	public void setPolicyOptIn(ConsentPolicy policyOptIn) {
		this.policyOptIn = policyOptIn;
	}

	public ConsentPolicy getPolicyOptOut() {
		return policyOptOut;
	}

	public void setPolicyOptOut(ConsentPolicy policyOptOut) {
		this.policyOptOut = policyOptOut;
	}

	public ConsentPolicy getPolicyIdentification() {
		return policyIdentification;
	}

	public void setPolicyIdentification(ConsentPolicy policyIdentification) {
		this.policyIdentification = policyIdentification;
	}

	public ConsentPolicy getPolicyLeJa() {
		return policyLeJa;
	}
	
	public void setPolicyLeJa(ConsentPolicy policyLeJa) {
		this.policyLeJa = policyLeJa;
	}
	
	public ConsentPolicy getPolicyLeNein() {
		return policyLeNein;
	}

	public void setPolicyLeNein(ConsentPolicy policyLeNein) {
		this.policyLeNein = policyLeNein;
	}

	public String getCodeSystem() {
		return codeSystem;
	}

	public void setCodeSystem(String codeSystem) {
		this.codeSystem = codeSystem;
	}

	/**
	 * True unless the configured value or setSubscribable says otherwise.
	 */
	public boolean isSubscribable() {
		return subscribable;
	}
	
	public void setSubscribable(boolean subscribable) {
		this.subscribable = subscribable;
	}
	
	public boolean isDocAssignable() {
		return docAssignable;
	}
	
	public void setDocAssignable(boolean docAssignable) {
		this.docAssignable = docAssignable;
	}
}
