/*
 * Carries the parameters of a request to create a CDA template: the inherited CDA type and
 * patient, plus a context, two flags and optional creator name parts. It is a plain mutable holder
 * in which every field has a setter and no value is validated.
 */
package com.lanbelor.ehr.base.plugin.cda.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * Request for creating a CDA template.
 */
public class CdaTemplateRq extends CdaCreationRq {

	private static final long serialVersionUID = 1503354098441123801L;

  /**
   * Defaults to ELGA, so a request made with the no-argument constructor uses that context until
   * it is set otherwise.
   */
  private CdaContext cdaContext = CdaContext.ELGA;
	private boolean isGlobalTemplate = false;
	
	private boolean isMetadataBinding = false;

  /**
   * The three creator name parts stay null unless they are set, because neither constructor fills
   * them.
   */
  private String creatorPersonTitle = null;
  private String creatorPersonSurname = null;
  private String creatorPersonName = null;
	
  /**
   * Context in which the CDA template is created.
   */
  public enum CdaContext {
    ELGA, XDW
  }

  public CdaTemplateRq() {

  }

	/**
	 * This constructor goes through the setters, so a null cdaContext passed here replaces the
	 * ELGA default with null.
	 */
	public CdaTemplateRq(String objCdaType, EhrPatientClientDto objPatient, CdaContext cdaContext,
			boolean isGlobalTemplate, boolean isMetadataBinding) {
    setCdaType(objCdaType);
    setPatient(objPatient);
    setCdaContext(cdaContext);
		setIsGlobalTemplate(isGlobalTemplate);
		setIsMetadataBinding(isMetadataBinding);
	}

  public void setCdaContext(CdaContext cdaContext) {
    this.cdaContext = cdaContext;
  }

  public CdaContext getCdaContext() {
    return cdaContext;
  }

	public void setIsGlobalTemplate(boolean isGlobalTemplate) {
		this.isGlobalTemplate = isGlobalTemplate;
	}

	public boolean isGlobalTemplate() {
		return isGlobalTemplate;
	}
	
	public void setIsMetadataBinding(boolean isMetadataBinding) {
		this.isMetadataBinding = isMetadataBinding;
	}

	public boolean isMetadataBinding() {
		return isMetadataBinding;
	}

  public String getCreatorPersonTitle() {
    return creatorPersonTitle;
  }

  public void setCreatorPersonTitle(String creatorPersonTitle) {
    this.creatorPersonTitle = creatorPersonTitle;
  }

  public String getCreatorPersonSurname() {
    return creatorPersonSurname;
  }

  public void setCreatorPersonSurname(String creatorPersonSurname) {
    this.creatorPersonSurname = creatorPersonSurname;
  }

  public String getCreatorPersonName() {
    return creatorPersonName;
  }

  public void setCreatorPersonName(String creatorPersonName) {
    this.creatorPersonName = creatorPersonName;
  }

}
