/*
 * Binds a patient's person to XML through JAXB field access, which reads and writes the fields
 * directly rather than through the accessors. Repeatable elements are lists that their getters
 * create lazily and callers fill, since they have no setters. Single-valued elements have plain
 * getters and setters and are omitted when null. Output follows the propOrder sequence, and both
 * attributes start from fixed defaults.
 */
package com.lanbelor.hl7v3.ws.common;

import java.util.ArrayList;
import java.util.List;

import com.lanbelor.hl7v3.ws.interfaces.Person;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The person of a patient (xsd type PRPA_MT201301UV02.Person), the patientPerson of every patient model
 * of this library.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPA_MT201301UV02.Person", propOrder = { "name", "desc", "telecom", "administrativeGenderCode", "birthTime", "deceasedInd", "deceasedTime", "multipleBirthInd", "multipleBirthOrderNumber", "addr", "maritalStatusCode", "religiousAffiliationCode", "raceCode", "ethnicGroupCode", "asOtherIDs", "asCitizen", "asMember", "personalRelationship", "birthPlace", "languageCommunication" })
public class PRPAMT201301UV02Person implements Person {

    // Every mapped element field must appear in the propOrder list above; a field added here
    // without an entry there makes JAXB reject the class when the context is built.
    @XmlElement(required = false)
    protected List<PN> name;
    @XmlElement(required = false)
    protected ED desc;
    @XmlElement(required = false)
    protected List<TEL> telecom;
    // Gender, marital status and religion are single codes, and null leaves that element out.
    @XmlElement(required = false)
    protected CE administrativeGenderCode;
    @XmlElement(required = false)
    protected TS birthTime;
    // deceasedInd and deceasedTime are independent fields with no cross-check in this class, so
    // either can be set without the other.
    @XmlElement(required = false)
    protected BL deceasedInd;
    @XmlElement(required = false)
    protected TS deceasedTime;
    // multipleBirthInd and multipleBirthOrderNumber are likewise set separately.
    @XmlElement(required = false)
    protected BL multipleBirthInd;
    @XmlElement(required = false)
    protected INT multipleBirthOrderNumber;
    @XmlElement(required = false)
    protected List<AD> addr;
    @XmlElement(required = false)
    protected CE maritalStatusCode;
    @XmlElement(required = false)
    protected CE religiousAffiliationCode;
    @XmlElement(required = false)
    protected List<CE> raceCode;
    @XmlElement(required = false)
    protected List<CE> ethnicGroupCode;
    // Each of these typed lists nests another PRPA_MT201301UV02 class, and an empty list marshals
    // to no elements, so empty and absent look the same in the XML.
    @XmlElement(required = false)
    protected List<PRPAMT201301UV02OtherIDs> asOtherIDs;
    @XmlElement(required = false)
    protected List<PRPAMT201301UV02Citizen> asCitizen;
    @XmlElement(required = false)
    protected List<PRPAMT201301UV02Member> asMember;
    @XmlElement(required = false)
    protected List<PRPAMT201301UV02PersonalRelationship> personalRelationship;
    @XmlElement(required = false)
    protected PRPAMT201301UV02BirthPlace birthPlace;
    @XmlElement(required = false)
    protected List<PRPAMT201301UV02LanguageCommunication> languageCommunication;
    // Neither attribute has a setter, so these defaults are written on every marshal; only
    // unmarshalling a document that carries other values replaces them.
    @XmlAttribute(name = "classCode")
    protected String classCode = "PSN";
    @XmlAttribute(name = "determinerCode")
    protected String determinerCode = "INSTANCE";

    // Returns the same list object on every call after the first, so changes made through it are
    // what gets marshalled.
    public List<PN> getName() {
        if (name == null) {
            name = new ArrayList<PN>();
        }
        return this.name;
    }

    public ED getDesc() {
        return desc;
    }

    public void setDesc(ED value) {
        this.desc = value;
    }

    public List<TEL> getTelecom() {
        if (telecom == null) {
            telecom = new ArrayList<TEL>();
        }
        return this.telecom;
    }

    public CE getAdministrativeGenderCode() {
        return administrativeGenderCode;
    }

    public void setAdministrativeGenderCode(CE value) {
        this.administrativeGenderCode = value;
    }

    public TS getBirthTime() {
        return birthTime;
    }

    public void setBirthTime(TS value) {
        this.birthTime = value;
    }

    public BL getDeceasedInd() {
        return deceasedInd;
    }

    public void setDeceasedInd(BL value) {
        this.deceasedInd = value;
    }

    public TS getDeceasedTime() {
        return deceasedTime;
    }

    public void setDeceasedTime(TS value) {
        this.deceasedTime = value;
    }

    public BL getMultipleBirthInd() {
        return multipleBirthInd;
    }

    public void setMultipleBirthInd(BL value) {
        this.multipleBirthInd = value;
    }

    public INT getMultipleBirthOrderNumber() {
        return multipleBirthOrderNumber;
    }

    public void setMultipleBirthOrderNumber(INT value) {
        this.multipleBirthOrderNumber = value;
    }

    public List<AD> getAddr() {
        if (addr == null) {
            addr = new ArrayList<AD>();
        }
        return this.addr;
    }

    public CE getMaritalStatusCode() {
        return maritalStatusCode;
    }

    public void setMaritalStatusCode(CE value) {
        this.maritalStatusCode = value;
    }

    public CE getReligiousAffiliationCode() {
        return religiousAffiliationCode;
    }

    public void setReligiousAffiliationCode(CE value) {
        this.religiousAffiliationCode = value;
    }

    // raceCode and ethnicGroupCode each hold any number of codes in insertion order, which is also
    // their output order.
    public List<CE> getRaceCode() {
        if (raceCode == null) {
            raceCode = new ArrayList<CE>();
        }
        return this.raceCode;
    }

    public List<CE> getEthnicGroupCode() {
        if (ethnicGroupCode == null) {
            ethnicGroupCode = new ArrayList<CE>();
        }
        return this.ethnicGroupCode;
    }

    // Other identifiers, citizenships, memberships and relationships are all reached through lazy
    // getters like this one; add entries through the returned list.
    public List<PRPAMT201301UV02OtherIDs> getAsOtherIDs() {
        if (asOtherIDs == null) {
            asOtherIDs = new ArrayList<PRPAMT201301UV02OtherIDs>();
        }
        return this.asOtherIDs;
    }

    public List<PRPAMT201301UV02Citizen> getAsCitizen() {
        if (asCitizen == null) {
            asCitizen = new ArrayList<PRPAMT201301UV02Citizen>();
        }
        return this.asCitizen;
    }

    public List<PRPAMT201301UV02Member> getAsMember() {
        if (asMember == null) {
            asMember = new ArrayList<PRPAMT201301UV02Member>();
        }
        return this.asMember;
    }

    public List<PRPAMT201301UV02PersonalRelationship> getPersonalRelationship() {
        if (personalRelationship == null) {
            personalRelationship = new ArrayList<PRPAMT201301UV02PersonalRelationship>();
        }
        return this.personalRelationship;
    }

    // birthPlace is single-valued, unlike most person associations, so it uses a getter and setter
    // pair.
    public PRPAMT201301UV02BirthPlace getBirthPlace() {
        return birthPlace;
    }

    public void setBirthPlace(PRPAMT201301UV02BirthPlace value) {
        this.birthPlace = value;
    }

    // Languages keep insertion order, and duplicates are not filtered.
    public List<PRPAMT201301UV02LanguageCommunication> getLanguageCommunication() {
        if (languageCommunication == null) {
            languageCommunication = new ArrayList<PRPAMT201301UV02LanguageCommunication>();
        }
        return this.languageCommunication;
    }
}
