/*
 * JAXB binding for a full patient record: identifiers, names, addresses, demographic fields,
 * contact data and a last-update timestamp. The XML layer reads and writes the fields directly in
 * propOrder, so child element order follows that list. Repeating elements are lists reached only
 * through lazily created getters. Single values have plain getter and setter pairs, and each of
 * them is null when its element is absent.
 */
package com.lanbelor.ipack.ws.document;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PatientCT", namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema", propOrder = {
    "patientIds",
    "personNames",
    "addresses",
    "gender",
    "birthDate",
    "birthPlace",
    "citizenship",
    "deathDate",
    "deathIndicator",
    "emailBusiness",
    "emailHome",
    "language",
    "maritalStatus",
    "phoneBusiness",
    "phoneHome",
    "socialSecurityNumber",
    "lastUpdateTime"
})
public class PatientCT {

    // Each repeated patientIds element becomes one entry, kept in document order.
    protected List<PatientIdCT> patientIds;
    protected List<PersonNameCT> personNames;
    protected List<AddressCT> addresses;
    // Written in the schema as xs:string holding the Gender constant's value.
    @XmlSchemaType(name = "string")
    protected Gender gender;
    // Mapped to xs:dateTime rather than xs:date, as are deathDate and lastUpdateTime, so the
    // calendar carries a time part and any timezone the XML gave.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar birthDate;
    protected String birthPlace;
    protected String citizenship;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar deathDate;
    // Boxed, so an absent element stays null and is distinct from false.
    protected Boolean deathIndicator;
    protected String emailBusiness;
    protected String emailHome;
    protected String language;
    protected String maritalStatus;
    protected String phoneBusiness;
    protected String phoneHome;
    protected String socialSecurityNumber;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar lastUpdateTime;

    // Returns the live list and creates it on first use, so adding to it changes this patient. No
    // setter exists to replace it.
    public List<PatientIdCT> getPatientIds() {
        if (patientIds == null) {
            patientIds = new ArrayList<PatientIdCT>();
        }
        return this.patientIds;
    }

    public List<PersonNameCT> getPersonNames() {
        if (personNames == null) {
            personNames = new ArrayList<PersonNameCT>();
        }
        return this.personNames;
    }

    // Uses the same lazy pattern as the other list getters. An empty list means no address
    // elements were read and none were added.
    public List<AddressCT> getAddresses() {
        if (addresses == null) {
            addresses = new ArrayList<AddressCT>();
        }
        return this.addresses;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender value) {
        this.gender = value;
    }

    public XMLGregorianCalendar getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(XMLGregorianCalendar value) {
        this.birthDate = value;
    }

    public String getBirthPlace() {
        return birthPlace;
    }

    public void setBirthPlace(String value) {
        this.birthPlace = value;
    }

    public String getCitizenship() {
        return citizenship;
    }

    public void setCitizenship(String value) {
        this.citizenship = value;
    }

    public XMLGregorianCalendar getDeathDate() {
        return deathDate;
    }

    public void setDeathDate(XMLGregorianCalendar value) {
        this.deathDate = value;
    }

    // Returns the boxed value, which is null when unset. Unboxing it into a boolean without a null
    // check throws NullPointerException.
    public Boolean isDeathIndicator() {
        return deathIndicator;
    }

    public void setDeathIndicator(Boolean value) {
        this.deathIndicator = value;
    }

    public String getEmailBusiness() {
        return emailBusiness;
    }

    public void setEmailBusiness(String value) {
        this.emailBusiness = value;
    }

    public String getEmailHome() {
        return emailHome;
    }

    public void setEmailHome(String value) {
        this.emailHome = value;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String value) {
        this.language = value;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String value) {
        this.maritalStatus = value;
    }

    public String getPhoneBusiness() {
        return phoneBusiness;
    }

    public void setPhoneBusiness(String value) {
        this.phoneBusiness = value;
    }

    public String getPhoneHome() {
        return phoneHome;
    }

    public void setPhoneHome(String value) {
        this.phoneHome = value;
    }

    public String getSocialSecurityNumber() {
        return socialSecurityNumber;
    }

    public void setSocialSecurityNumber(String value) {
        this.socialSecurityNumber = value;
    }

    public XMLGregorianCalendar getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(XMLGregorianCalendar value) {
        this.lastUpdateTime = value;
    }

}
