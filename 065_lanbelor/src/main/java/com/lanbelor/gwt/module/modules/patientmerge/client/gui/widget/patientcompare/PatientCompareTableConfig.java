package com.lanbelor.gwt.module.modules.patientmerge.client.gui.widget.patientcompare;

import com.lanbelor.config.interfaces.domain.Domain;

import java.util.List;

/**
 * Bean for config parameters.
 */
public class PatientCompareTableConfig
{
  /**
   * The list of domains available for the patientcompare module.
   */
  protected List<Domain> availableDomains;

  /**
   * The domain ssn.
   */
  protected Domain domainSsn;

  /**
   * The flag indicating whether the patient comparison export should be enabled or not
   */
  protected boolean patientComparisonExportEnabled;

  /**
   * The patient attribute domain ids to exclude.
   */
  protected String[] domainIdsExclude;

  /**
   * The patient attributes to skip.
   */
  protected Integer[] patientAttributesToSkip;

  /**
   * The local working domain of patientmerge module.
   */
  protected Domain domainLocalWorkingDomain;

  /**
   * The patient attribute domain ids not to exclude.
   */
  protected String[] domainIdsToNotExclude;

  /**
   * @return the availableDomains
   */
  public List<Domain> getAvailableDomains()
  {
    // This returns the stored list itself, not a copy, so changes made by a caller also change
    // this config. It is null until set.
    return availableDomains;
  }

  /**
   * @param availableDomains the availableDomains to set
   */
  public void setAvailableDomains(final List<Domain> availableDomains)
  {
    this.availableDomains = availableDomains;
  }

  /**
   * @return the domainSsn
   */
  public Domain getDomainSsn()
  {
    // domainSsn and domainLocalWorkingDomain are both null until their setters are called.
    return domainSsn;
  }

  /**
   * @param domainSsn the domainSsn to set
   */
  public void setDomainSsn(final Domain domainSsn)
  {
    this.domainSsn = domainSsn;
  }

  /**
   * @return true if the patient comparison export is enabled; false otherwise
   */
  public boolean isPatientComparisonExportEnabled()
  {
    // This is a primitive boolean, so export stays disabled (false) until the setter enables it.
    return patientComparisonExportEnabled;
  }

  /**
   * @param patientComparisonExportEnabled {@literal true} if the patient comparison export is enabled; {@literal false} otherwise
   */
  public void setPatientComparisonExportEnabled(final boolean patientComparisonExportEnabled)
  {
    this.patientComparisonExportEnabled = patientComparisonExportEnabled;
  }

  /**
   * @return the patient attributes to skip
   */
  public Integer[] getPatientAttributesToSkip()
  {
    // The arrays are stored and returned by reference without copying. Each one is null until set,
    // so callers must check for null before iterating.
    return patientAttributesToSkip;
  }

  /**
   * @param patientAttributesToSkip the patient attributes to skip to set
   */
  public void setPatientAttributesToSkip(final Integer[] patientAttributesToSkip)
  {
    this.patientAttributesToSkip = patientAttributesToSkip;
  }

  /**
   * @return the patient attributes domains ids to exclude
   */
  public String[] getDomainIdsExclude()
  {
    // domainIdsExclude and domainIdsToNotExclude are independent fields. Nothing here checks that
    // an id appears in only one of them.
    return domainIdsExclude;
  }

  /**
   * @param domainIdsExclude The patient attribute domains ids to exclude to set
   */
  public void setDomainIdsExclude(final String[] domainIdsExclude)
  {
    this.domainIdsExclude = domainIdsExclude;
  }

  /**
   * @return the domainLocalWorkingDomain
   */
  public Domain getDomainLocalWorkingDomain()
  {
    return domainLocalWorkingDomain;
  }

  /**
   * @param domainLocalWorkingDomain the domainLocalWorkingDomain to set
   */
  public void setDomainLocalWorkingDomain(final Domain domainLocalWorkingDomain)
  {
    this.domainLocalWorkingDomain = domainLocalWorkingDomain;
  }

  /**
   * @return the patient attributes domain ids NOT to exclude
   */
  public String[] getDomainIdsToNotExclude()
  {
    return domainIdsToNotExclude;
  }

  /**
   * @param domainIdsToNotExclude The patient attribute domain ids NOT to exclude to set
   */
  public void setDomainIdsToNotExclude(final String[] domainIdsToNotExclude)
  {
    this.domainIdsToNotExclude = domainIdsToNotExclude;
  }
}
