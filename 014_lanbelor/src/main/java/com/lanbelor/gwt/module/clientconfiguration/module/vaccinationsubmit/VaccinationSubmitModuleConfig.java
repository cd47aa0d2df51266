/*
 * Resolves the client-side settings of the vaccination submit module from a loaded configuration
 * object, and registers the class with the global COBClassModel. The static block runs once, when
 * the class is first initialized, for example through the no-op init() that the central loader
 * calls. Each getter builds a new descriptor (AttrCfgStr, AttrCfgBool or COBCfg) on every call
 * from the attribute key, this class and the COB_ONLY resolver. It then resolves that descriptor
 * against this instance with value(this) and casts the result.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.vaccinationsubmit;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.valueset.model.impl.DocumentCode;

/**
 * The client-side configuration of the SpiritGwtApplicationModule
 * {@code ModuleResource.MODULE_VACCINATION_SUBMIT}.
 */
public class VaccinationSubmitModuleConfig extends SpiritGwtApplicationModuleConfig {

  private static final long serialVersionUID = -9209110347136330543L;

  /**
   * Adds the class definition of this class to the configuration to the global {@link COBClassModel#instance()}.
   */
  static {
    // The definition is keyed by the module resource's name, not by the class name, and carries a
    // short description.
    COBClassModel.instance().addClassDef(ModuleResource.MODULE_VACCINATION_SUBMIT.getName(), VaccinationSubmitModuleConfig.class,
        "The client-side configuration of the SpiritGwtApplicationModule");

    // This runs after the registration above, so VaccinationRoleMappings is initialized whenever
    // this class is; getVaccinationRoleMappings later casts a resolved entry to that type.
    VaccinationRoleMappings.init();
  }

  /**
   * A method to invoke the static init method.
   */
  public static void init() {
    // Do nothing since we only need a reference to the class to initialize the static part
  }

  /**
   * Initializes the config object after its content is loaded.
   */
  @GwtIncompatible
  @Override
  public void afterInitCS() throws CodeSystemException {
    // The method only delegates to the superclass. @GwtIncompatible keeps it out of GWT client
    // compilation, so it exists only in JVM-side code.
    super.afterInitCS();
  }

  /**
   * Unlike the other string getters, this one passes true as the fifth constructor argument.
   */
  public String getVaccinationTemplate() throws CodeSystemException {
    return (String) new AttrCfgStr("vaccinationTemplate",
        VaccinationSubmitModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
  }

  public String getTreatmentType() throws CodeSystemException {
    return (String) new AttrCfgStr("treatmentType",
            VaccinationSubmitModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
  }

  /**
   * This descriptor carries "-1" where the other string getters pass null. new Long parses the
   * resolved string and throws NumberFormatException if it is null or not a decimal number; the
   * result is then unboxed to the primitive return type. For example, "86400000" yields 86400000L.
   */
  public long getTreatmentValidityInMillis() throws CodeSystemException {
    return new Long((String) new AttrCfgStr("treatmentValidityInMillis",
            VaccinationSubmitModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "-1", false, "").value(this));
  }

  public String getSetting() throws CodeSystemException {
    return (String) new AttrCfgStr("setting",
            VaccinationSubmitModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
  }

  /**
   * Code-valued settings use COBCfg with an indexed iterator filter on the key and
   * DocumentCode.class as the expected type, with a description as the last argument. The five
   * DocumentCode getters differ only in key and text, and all of them declare the broad Exception.
   */
  public DocumentCode getClassCode() throws Exception {
    return (DocumentCode) new COBCfg(new COBIteratorFilterIndexed("classCode"),
        VaccinationSubmitModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, null, false,
        "The ClassCode to set for the Vaccination to submit").value(this);
  }

  public DocumentCode getFormatCode() throws Exception {
    return (DocumentCode) new COBCfg(new COBIteratorFilterIndexed("formatCode"),
        VaccinationSubmitModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, null, false,
        "The FormatCode to set for the Vaccination to submit").value(this);
  }

  public DocumentCode getPracticeSettingCode() throws Exception {
    return (DocumentCode) new COBCfg(new COBIteratorFilterIndexed("practiceSettingCode"),
        VaccinationSubmitModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, null, false,
        "The PracticeSettingCode to set for the Vaccination to submit").value(this);
  }

  public DocumentCode getHealthcareFacilityTypeCode() throws Exception {
    return (DocumentCode) new COBCfg(new COBIteratorFilterIndexed("healthcareFacilityTypeCode"),
        VaccinationSubmitModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, null, false,
        "The HealthcareFacilityTypeCode to set for the Vaccination to submit").value(this);
  }

  public DocumentCode getContentTypeCode() throws Exception {
    return (DocumentCode) new COBCfg(new COBIteratorFilterIndexed("contentTypeCode"),
        VaccinationSubmitModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentCode.class, null, false,
        "The ContentTypeCode to set for the Vaccination to submit").value(this);
  }

  /**
   * Boolean flags use AttrCfgBool. This getter passes true in the fourth position, where every
   * other flag getter in this class passes false, and the cast result is returned boxed.
   */
  public Boolean isPersonGroupActive() throws CodeSystemException {
    return (Boolean) new AttrCfgBool("isPersonGroupActive",
        VaccinationSubmitModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, true, false, "").value(this);
  }

  public Boolean isVaccinationPastIllnessActive() throws CodeSystemException {
    return (Boolean) new AttrCfgBool("isVaccinationPastIllnessActive",
        VaccinationSubmitModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
  }

  public Boolean isVaccinationExpositionRiskActive() throws CodeSystemException {
    return (Boolean) new AttrCfgBool("isVaccinationExpositionRiskActive",
        VaccinationSubmitModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
  }

  public Boolean isVaccinationAdviceActive() throws CodeSystemException {
    return (Boolean) new AttrCfgBool("isVaccinationAdviceActive",
        VaccinationSubmitModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
  }

  public Boolean isAuthorEditable() throws CodeSystemException {
    return (Boolean) new AttrCfgBool("isAuthorEditable",
        VaccinationSubmitModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
  }

  public Boolean isDataEntererEditable() throws CodeSystemException {
    return (Boolean) new AttrCfgBool("isDataEntererEditable",
        VaccinationSubmitModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
  }

  public Boolean isLegalAuthenticatorEditable() throws CodeSystemException {
    return (Boolean) new AttrCfgBool("isLegalAuthenticatorEditable",
        VaccinationSubmitModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
  }

  /**
   * This follows the same COBCfg pattern, but the key equals the simple type name and the result
   * is cast to VaccinationRoleMappings. It declares only CodeSystemException, unlike the
   * DocumentCode getters.
   */
  public VaccinationRoleMappings getVaccinationRoleMappings() throws CodeSystemException {
    return (VaccinationRoleMappings) new COBCfg(new COBIteratorFilterIndexed("VaccinationRoleMappings"), VaccinationSubmitModuleConfig.class,
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, VaccinationRoleMappings.class, null, false, "").value(this);
  }
}
