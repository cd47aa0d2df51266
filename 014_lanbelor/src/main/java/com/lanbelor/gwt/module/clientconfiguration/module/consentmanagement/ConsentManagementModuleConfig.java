/*
 * Holds the consent management module's client settings and moves them from server-only attribute
 * descriptors into plain fields. Each setting has a static descriptor marked @GwtIncompatible,
 * which the GWT compiler drops from client code. afterInitCS, which is also server-only, resolves
 * every descriptor against this object and stores each result in a protected field. The getters
 * only read those fields, so they work in both server and client code, but they return the initial
 * field values until afterInitCS has run. Adding a setting therefore needs a descriptor, a field,
 * a line in afterInitCS and a getter.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.consentmanagement;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.AttrCfgStrList;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultFlag;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultTable;

import java.util.List;

/**
 * The client-side configuration of the ConsentManagementModule: whether it is the patient's own view, what it
 * shows (patient status, logos, the print button of the agreement), the custom use case names (format, length),
 * the XDS consumer of the documents of custom use cases, the use cases that may not be deleted or need the
 * patient's agreement (with the EVDS), the agreement for care providers and the kind of window that adds them,
 * and the table and flags of the documents.
 */
public class ConsentManagementModuleConfig extends SpiritGwtApplicationModuleConfig {

	/**
	 * Serialized forms of this config match only while this value is unchanged; changing it makes
	 * earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}

	static {
		// The class definition is registered under the module's resource name from ModuleResource,
		// not under a literal class name as the A2R2 classes use.
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_CONSENT_MANAGEMENT.getName(), ConsentManagementModuleConfig.class, "The client-side configuration of the ConsentManagementModule");
		// Loads the two document classes so their definitions exist whenever this config is
		// registered; these calls run before the descriptor fields below are created, because
		// static initializers run in textual order.
		DocumentSearchResultTable.init();
		DocumentSearchResultFlag.init();
	}

	/**
	 * Each descriptor names its attribute, its owner class and the COB_ONLY resolver, and takes a
	 * fourth argument equal to the matching field's initializer below (true only for
	 * closeWindowAfterAdd), followed by a description.
	 */
	@GwtIncompatible
	private static final AttrCfgBool patientCfg = new AttrCfgBool("patient", ConsentManagementModuleConfig.class, COBCfgValueResolver.COB_ONLY, false, false, "If the patient manages the own consents (patient portal).");
	@GwtIncompatible
	private static final AttrCfgBool showPatientStatusCfg = new AttrCfgBool("showPatientStatus", ConsentManagementModuleConfig.class, COBCfgValueResolver.COB_ONLY, false, false, "If the status of the patient is shown.");
	@GwtIncompatible
	private static final AttrCfgBool showConsentUseCaseLogoCfg = new AttrCfgBool("showConsentUseCaseLogo", ConsentManagementModuleConfig.class, COBCfgValueResolver.COB_ONLY, false, false, "If the logos of the consent use cases are shown.");
	@GwtIncompatible
	private static final AttrCfgBool showPatientAgreementPrintButtonCfg = new AttrCfgBool("showPatientAgreementPrintButton", ConsentManagementModuleConfig.class, COBCfgValueResolver.COB_ONLY, false, false, "If the patient agreement can be printed.");
	@GwtIncompatible
	private static final AttrCfgBool closeWindowAfterAddCfg = new AttrCfgBool("closeWindowAfterAdd", ConsentManagementModuleConfig.class, COBCfgValueResolver.COB_ONLY, true, false, "If the window closes after a consent was added.");
	@GwtIncompatible
	private static final AttrCfgStr customUseCaseNameRegexCfg = new AttrCfgStr("customUseCaseNameRegex", ConsentManagementModuleConfig.class, COBCfgValueResolver.COB_ONLY, null, false, "The format of the names of custom use cases.");
	@GwtIncompatible
	private static final AttrCfgBool showHcpLogoCfg = new AttrCfgBool("showHcpLogo", ConsentManagementModuleConfig.class, COBCfgValueResolver.COB_ONLY, false, false, "If the logos of the care providers are shown.");
	/**
	 * Per its description, 0 means any length, and 0 is also the field's initial value.
	 */
	@GwtIncompatible
	private static final AttrCfgInt customUseCaseNameMaxLengthCfg = new AttrCfgInt("customUseCaseNameMaxLength", ConsentManagementModuleConfig.class, COBCfgValueResolver.COB_ONLY, 0, false, "The maximal length of the names of custom use cases (0: any).");
	@GwtIncompatible
	private static final AttrCfgStr xdsConsumerCfg = new AttrCfgStr("xdsConsumer", ConsentManagementModuleConfig.class, COBCfgValueResolver.COB_ONLY, null, false, "The XDS consumer that finds the documents of custom use cases.");
	@GwtIncompatible
	private static final AttrCfgStrList disallowConsentUseCaseDeleteForKeyCfg = new AttrCfgStrList("disallowConsentUseCaseDeleteForKey", ConsentManagementModuleConfig.class, COBCfgValueResolver.COB_ONLY, null, false, "The keys of the consent use cases that may not be deleted, comma separated.");
	@GwtIncompatible
	private static final AttrCfgStrList requiresConsentUseCaseAgreementForKeyCfg = new AttrCfgStrList("requiresConsentUseCaseAgreementForKey", ConsentManagementModuleConfig.class, COBCfgValueResolver.COB_ONLY, null, false, "The keys of the consent use cases that need the patient's agreement, comma separated.");
	@GwtIncompatible
	private static final AttrCfgStrList requiresConsentUseCaseAgreementWithEVDSForKeyCfg = new AttrCfgStrList("requiresConsentUseCaseAgreementWithEVDSForKey", ConsentManagementModuleConfig.class, COBCfgValueResolver.COB_ONLY, null, false, "The keys of the consent use cases that need the patient's agreement with the EVDS, comma separated.");
	@GwtIncompatible
	private static final AttrCfgBool requiresHcpAgreementCfg = new AttrCfgBool("requiresHcpAgreement", ConsentManagementModuleConfig.class, COBCfgValueResolver.COB_ONLY, false, false, "If a consent for a care provider needs the patient's agreement.");
	@GwtIncompatible
	private static final AttrCfgStr hcpAddWindowTypeCfg = new AttrCfgStr("hcpAddWindowType", ConsentManagementModuleConfig.class, COBCfgValueResolver.COB_ONLY, null, false, "The kind of window that adds care providers.");
	/**
	 * Unlike the attribute descriptors, this one resolves an object through an indexed filter
	 * keyed "DocumentSearchResultTable" and is typed by DocumentSearchResultTable.class; the flag
	 * descriptor below works the same way with "DocumentSearchResultFlag".
	 */
	@GwtIncompatible
	private static final COBCfg<DocumentSearchResultTable> documentSearchResultTableCfg = new COBCfg<DocumentSearchResultTable>(new COBIteratorFilterIndexed("DocumentSearchResultTable"),
			ConsentManagementModuleConfig.class, COBCfgValueResolver.COB_ONLY, DocumentSearchResultTable.class, null, false, "The table of the documents of custom use cases.");
	@GwtIncompatible
	private static final COBCfg<DocumentSearchResultFlag> documentSearchResultFlagCfg = new COBCfg<DocumentSearchResultFlag>(new COBIteratorFilterIndexed("DocumentSearchResultFlag"),
			ConsentManagementModuleConfig.class, COBCfgValueResolver.COB_ONLY, DocumentSearchResultFlag.class, null, false, "The flags of the documents.");

	protected boolean patient = false;
	protected boolean showPatientStatus = false;
	protected boolean showConsentUseCaseLogo = false;
	protected boolean showPatientAgreementPrintButton = false;
	/**
	 * This is the only setting whose initial value is true, so isCloseWindowAfterAdd returns true
	 * until afterInitCS stores a resolved value.
	 */
	protected boolean closeWindowAfterAdd = true;
	protected String customUseCaseNameRegex = null;
	protected boolean showHcpLogo = false;
	protected int customUseCaseNameMaxLength = 0;
	protected String xdsConsumer = null;
	/**
	 * Before afterInitCS the three key lists are null, not empty, so callers must handle null.
	 */
	protected List<String> disallowConsentUseCaseDeleteForKey = null;
	protected List<String> requiresConsentUseCaseAgreementForKey = null;
	protected List<String> requiresConsentUseCaseAgreementWithEVDSForKey = null;
	protected boolean requiresHcpAgreement = false;
	protected String hcpAddWindowType = null;
	protected DocumentSearchResultTable documentSearchResultTable = null;
	protected DocumentSearchResultFlag documentSearchResultFlag = null;

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		// The base class step runs first, and then each descriptor is resolved against this
		// object; the assignments that follow overwrite the field initializers.
		super.afterInitCS();
		// The Boolean cast unboxes the result into a primitive, so a null from any boolean
		// descriptor here would throw NullPointerException; the same holds for the int stored into
		// customUseCaseNameMaxLength.
		patient = (Boolean) patientCfg.value(this);
		showPatientStatus = (Boolean) showPatientStatusCfg.value(this);
		showConsentUseCaseLogo = (Boolean) showConsentUseCaseLogoCfg.value(this);
		showPatientAgreementPrintButton = (Boolean) showPatientAgreementPrintButtonCfg.value(this);
		closeWindowAfterAdd = (Boolean) closeWindowAfterAddCfg.value(this);
		// String and list results are stored as returned, so a null result leaves the field null.
		customUseCaseNameRegex = customUseCaseNameRegexCfg.value(this);
		showHcpLogo = (Boolean) showHcpLogoCfg.value(this);
		customUseCaseNameMaxLength = customUseCaseNameMaxLengthCfg.value(this);
		xdsConsumer = xdsConsumerCfg.value(this);
		disallowConsentUseCaseDeleteForKey = disallowConsentUseCaseDeleteForKeyCfg.value(this);
		requiresConsentUseCaseAgreementForKey = requiresConsentUseCaseAgreementForKeyCfg.value(this);
		requiresConsentUseCaseAgreementWithEVDSForKey = requiresConsentUseCaseAgreementWithEVDSForKeyCfg.value(this);
		requiresHcpAgreement = (Boolean) requiresHcpAgreementCfg.value(this);
		hcpAddWindowType = hcpAddWindowTypeCfg.value(this);
		// The table and flag come back from the generic COBCfg and are cast to their types, so a
		// value of another class would throw ClassCastException here.
		documentSearchResultTable = (DocumentSearchResultTable) documentSearchResultTableCfg.value(this);
		documentSearchResultFlag = (DocumentSearchResultFlag) documentSearchResultFlagCfg.value(this);
	}

	public boolean isPatient() {
		return patient;
	}

	public boolean isShowPatientStatus() {
		return showPatientStatus;
	}

	public boolean isShowConsentUseCaseLogo() {
		return showConsentUseCaseLogo;
	}

	public boolean isShowPatientAgreementPrintButton() {
		return showPatientAgreementPrintButton;
	}

	public boolean isCloseWindowAfterAdd() {
		return closeWindowAfterAdd;
	}

	public String getCustomUseCaseNameRegex() {
		return customUseCaseNameRegex;
	}

	public boolean isShowHcpLogo() {
		return showHcpLogo;
	}

	public int getCustomUseCaseNameMaxLength() {
		return customUseCaseNameMaxLength;
	}

	public String getXdsConsumer() {
		return xdsConsumer;
	}

	/**
	 * Returns the field itself, not a copy, so a caller that changes the list also changes this
	 * config's list; the two list getters below do the same.
	 */
	public List<String> getDisallowConsentUseCaseDeleteForKey() {
		return disallowConsentUseCaseDeleteForKey;
	}

	public List<String> getRequiresConsentUseCaseAgreementForKey() {
		return requiresConsentUseCaseAgreementForKey;
	}

	public List<String> getRequiresConsentUseCaseAgreementWithEVDSForKey() {
		return requiresConsentUseCaseAgreementWithEVDSForKey;
	}

	public boolean isRequiresHcpAgreement() {
		return requiresHcpAgreement;
	}

	public String getHcpAddWindowType() {
		return hcpAddWindowType;
	}

	/**
	 * Returns the object stored by afterInitCS, or null before it has run.
	 */
	public DocumentSearchResultTable getDocumentSearchResultTable() {
		return documentSearchResultTable;
	}

	public DocumentSearchResultFlag getDocumentSearchResultFlag() {
		return documentSearchResultFlag;
	}
}
