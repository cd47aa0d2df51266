package com.lanbelor.ipack.ws.document;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex type containing information about an employee.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "department", "familyName", "fullName", "givenName", "institutionName",
    "institutionOid", "middleNames", "namePrefix", "nameSuffix", "roles", "specialities",
    "subDepartment", "uniqueId" }, name = "EmployeeCT")
public class EmployeeCT {

  /**
   * Department to which an employee is assigned to in the service establishment.
   */
  protected String department;

  /**
   * Family name of an employee.
   */
  protected String familyName;

  /**
   * Full name of an employee.
   */
  protected String fullName;

  /**
   * Given name of an employee.
   */
  protected String givenName;

  /**
   * Name of the institution which an employee works for.
   */
  protected String institutionName;

  /**
   * ObjectIdentifier of the institution that an employee works for.
   */
  protected String institutionOid;

  /**
   * Middle names of an employee.
   */
  protected String middleNames;

  /**
   * Name prefix of an employee.
   */
  protected String namePrefix;

  /**
   * Name suffix of an employee.
   */
  protected String nameSuffix;

  /**
   * Roles an employee has set.
   */
  protected List<String> roles;

  /**
   * Specialities an employee has set.
   */
  protected List<String> specialities;

  /**
   * Sub division an employee works for.
   */
  protected String subDepartment;

  /**
   * Employee id and id of the authority, which assigned the id to the employee.
   */
  protected UniqueIdCT uniqueId;

  /**
   * Gets the value of the department property.
   *
   * @return possible object is {@link String }
   */
  public String getDepartment() {
    // With field access, marshalling reads these fields directly and never calls the getters or
    // setters, so logic added to them would not change the XML.
    return this.department;
  }

  /**
   * Sets the value of the department property.
   *
   * @param value allowed object is {@link String }
   */
  public void setDepartment(String value) {
    // Setters store the value as given, including null, which marshals as an absent element.
    this.department = value;
  }

  /**
   * Gets the value of the familyName property.
   *
   * @return possible object is {@link String }
   */
  public String getFamilyName() {
    return this.familyName;
  }

  /**
   * Sets the value of the familyName property.
   *
   * @param value allowed object is {@link String }
   */
  public void setFamilyName(String value) {
    this.familyName = value;
  }

  /**
   * Gets the value of the fullName property.
   *
   * @return possible object is {@link String }
   */
  public String getFullName() {
    return this.fullName;
  }

  /**
   * Sets the value of the fullName property.
   *
   * @param value allowed object is {@link String }
   */
  public void setFullName(String value) {
    // fullName is stored apart from givenName and familyName, and nothing here keeps them
    // consistent.
    this.fullName = value;
  }

  /**
   * Gets the value of the givenName property.
   *
   * @return possible object is {@link String }
   */
  public String getGivenName() {
    return this.givenName;
  }

  /**
   * Sets the value of the givenName property.
   *
   * @param value allowed object is {@link String }
   */
  public void setGivenName(String value) {
    this.givenName = value;
  }

  /**
   * Gets the value of the institutionName property.
   *
   * @return possible object is {@link String }
   */
  public String getInstitutionName() {
    return this.institutionName;
  }

  /**
   * Sets the value of the institutionName property.
   *
   * @param value allowed object is {@link String }
   */
  public void setInstitutionName(String value) {
    this.institutionName = value;
  }

  /**
   * Gets the value of the institutionOid property.
   *
   * @return possible object is {@link String }
   */
  public String getInstitutionOid() {
    return this.institutionOid;
  }

  /**
   * Sets the value of the institutionOid property.
   *
   * @param value allowed object is {@link String }
   */
  public void setInstitutionOid(String value) {
    // institutionOid is a plain string, and no format check happens here.
    this.institutionOid = value;
  }

  /**
   * Gets the value of the middleNames property.
   *
   * @return possible object is {@link String }
   */
  public String getMiddleNames() {
    return this.middleNames;
  }

  /**
   * Sets the value of the middleNames property.
   *
   * @param value allowed object is {@link String }
   */
  public void setMiddleNames(String value) {
    this.middleNames = value;
  }

  /**
   * Gets the value of the namePrefix property.
   *
   * @return possible object is {@link String }
   */
  public String getNamePrefix() {
    return this.namePrefix;
  }

  /**
   * Sets the value of the namePrefix property.
   *
   * @param value allowed object is {@link String }
   */
  public void setNamePrefix(String value) {
    this.namePrefix = value;
  }

  /**
   * Gets the value of the nameSuffix property.
   *
   * @return possible object is {@link String }
   */
  public String getNameSuffix() {
    return this.nameSuffix;
  }

  /**
   * Sets the value of the nameSuffix property.
   *
   * @param value allowed object is {@link String }
   */
  public void setNameSuffix(String value) {
    this.nameSuffix = value;
  }

  /**
   * Gets the value of the roles property.
   *
   * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any
   * modification you make to the returned list will be present inside the JAXB object. This is why
   * there is not a <CODE>set</CODE> method for the roles property.
   *
   * <p>For example, to add a new item, do as follows:
   *
   * <pre>
   * getRoles().add(newItem);
   * </pre>
   *
   * <p>Objects of the following type(s) are allowed in the list {@link String }
   *
   * @return Roles an employee has set.
   */
  public List<String> getRoles() {
    // The list is created on first access and kept, so callers can add to it without a null check.
    // A fresh instance returns an empty list, not null.
    if (this.roles == null) {
      this.roles = new ArrayList<String>();
    }
    // The returned list is the stored field itself, so edits change what gets marshalled. An empty
    // list writes no role elements, the same as null.
    return this.roles;
  }

  /**
   * Gets the value of the specialities property.
   *
   * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any
   * modification you make to the returned list will be present inside the JAXB object. This is why
   * there is not a <CODE>set</CODE> method for the specialities property.
   *
   * <p>For example, to add a new item, do as follows:
   *
   * <pre>
   * getSpecialities().add(newItem);
   * </pre>
   *
   * <p>Objects of the following type(s) are allowed in the list {@link String }
   *
   * @return Specialities an employee has set.
   */
  public List<String> getSpecialities() {
    // Same lazy creation as roles: once this is called, the field is never null again for this
    // instance.
    if (this.specialities == null) {
      this.specialities = new ArrayList<String>();
    }
    // This is the live list. Duplicates are kept and marshalled in insertion order.
    return this.specialities;
  }

  /**
   * Gets the value of the subDepartment property.
   *
   * @return possible object is {@link String }
   */
  public String getSubDepartment() {
    return this.subDepartment;
  }

  /**
   * Sets the value of the subDepartment property.
   *
   * @param value allowed object is {@link String }
   */
  public void setSubDepartment(String value) {
    this.subDepartment = value;
  }

  /**
   * Gets the value of the uniqueId property.
   *
   * @return possible object is {@link UniqueIdCT }
   */
  public UniqueIdCT getUniqueId() {
    // Returns the stored object, not a copy, so changing it changes this employee's marshalled
    // uniqueId.
    return this.uniqueId;
  }

  /**
   * Sets the value of the uniqueId property.
   *
   * @param value allowed object is {@link UniqueIdCT }
   */
  public void setUniqueId(UniqueIdCT value) {
    // Stores the reference, so one UniqueIdCT set on two employees is shared between them.
    this.uniqueId = value;
  }
}
