/*
 * Binds the parameters of a find-candidates query through JAXB field access. The outer class holds
 * the query control values and one ParameterList. ParameterList holds one lazily created list per
 * kind of criterion, and each criterion class pairs a list of typed values with optional semantics
 * text. Callers build a query by setting the control fields, attaching a ParameterList, and adding
 * criterion objects and their values through the list getters, which have no setters.
 */
package com.lanbelor.hl7v3.ws.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The parameters of a PDQ find candidates query.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPA_MT201306UV02.QueryByParameter", propOrder = { "queryId", "statusCode", "responseModalityCode", "responsePriorityCode", "initialQuantity", "initialQuantityCode", "parameterList" })
public class PRPAMT201306UV02QueryByParameter {

    // Every element here is optional, so a query with only a parameter list, or with none at all,
    // still marshals.
    @XmlElement(required = false)
    protected II queryId;
    @XmlElement(required = false)
    protected CS statusCode;
    @XmlElement(required = false)
    protected CS responseModalityCode;
    @XmlElement(required = false)
    protected CS responsePriorityCode;
    // initialQuantity and initialQuantityCode are separate fields, and this class does not check
    // that they are set together.
    @XmlElement(required = false)
    protected INT initialQuantity;
    @XmlElement(required = false)
    protected CS initialQuantityCode;
    // This is the only path to the search criteria; null leaves no parameterList element and so no
    // criteria in the output.
    @XmlElement(required = false)
    protected ParameterList parameterList;

    public II getQueryId() {
        return queryId;
    }

    public void setQueryId(II value) {
        this.queryId = value;
    }

    // statusCode, responseModalityCode, responsePriorityCode and initialQuantityCode are all CS
    // values with plain getters and setters.
    public CS getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(CS value) {
        this.statusCode = value;
    }

    public CS getResponseModalityCode() {
        return responseModalityCode;
    }

    public void setResponseModalityCode(CS value) {
        this.responseModalityCode = value;
    }

    public CS getResponsePriorityCode() {
        return responsePriorityCode;
    }

    public void setResponsePriorityCode(CS value) {
        this.responsePriorityCode = value;
    }

    public INT getInitialQuantity() {
        return initialQuantity;
    }

    public void setInitialQuantity(INT value) {
        this.initialQuantity = value;
    }

    public CS getInitialQuantityCode() {
        return initialQuantityCode;
    }

    public void setInitialQuantityCode(CS value) {
        this.initialQuantityCode = value;
    }

    // Returns the stored ParameterList or null; unlike the list getters it does not create one, so
    // check for null before adding criteria.
    public ParameterList getParameterList() {
        return parameterList;
    }

    // Replaces the whole object, so criteria added to a previous ParameterList are not carried
    // over.
    public void setParameterList(ParameterList value) {
        this.parameterList = value;
    }

    /**
     * The demographics searched for.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "PRPA_MT201306UV02.ParameterList", propOrder = { "livingSubjectAdministrativeGender", "livingSubjectBirthTime", "livingSubjectId", "livingSubjectName", "mothersMaidenName", "otherIDsScopingOrganization", "patientAddress", "patientTelecom" })
    public static class ParameterList {

        // Each field is a list of the matching nested criterion class, and the propOrder above
        // fixes their XML order whatever order callers fill them in.
        @XmlElement(required = false)
        protected List<LivingSubjectAdministrativeGender> livingSubjectAdministrativeGender;
        @XmlElement(required = false)
        protected List<LivingSubjectBirthTime> livingSubjectBirthTime;
        @XmlElement(required = false)
        protected List<LivingSubjectId> livingSubjectId;
        @XmlElement(required = false)
        protected List<LivingSubjectName> livingSubjectName;
        @XmlElement(required = false)
        protected List<MothersMaidenName> mothersMaidenName;
        @XmlElement(required = false)
        protected List<OtherIDsScopingOrganization> otherIDsScopingOrganization;
        @XmlElement(required = false)
        protected List<PatientAddress> patientAddress;
        @XmlElement(required = false)
        protected List<PatientTelecom> patientTelecom;

        // Each getter creates its list on first use and returns the same list thereafter; an
        // unused getter leaves the field null, so that parameter is omitted from the query.
        public List<LivingSubjectAdministrativeGender> getLivingSubjectAdministrativeGender() {
            if (livingSubjectAdministrativeGender == null) {
                livingSubjectAdministrativeGender = new ArrayList<LivingSubjectAdministrativeGender>();
            }
            return this.livingSubjectAdministrativeGender;
        }

        public List<LivingSubjectBirthTime> getLivingSubjectBirthTime() {
            if (livingSubjectBirthTime == null) {
                livingSubjectBirthTime = new ArrayList<LivingSubjectBirthTime>();
            }
            return this.livingSubjectBirthTime;
        }

        // Several LivingSubjectId entries can be added, each holding its own list of identifiers.
        public List<LivingSubjectId> getLivingSubjectId() {
            if (livingSubjectId == null) {
                livingSubjectId = new ArrayList<LivingSubjectId>();
            }
            return this.livingSubjectId;
        }

        public List<LivingSubjectName> getLivingSubjectName() {
            if (livingSubjectName == null) {
                livingSubjectName = new ArrayList<LivingSubjectName>();
            }
            return this.livingSubjectName;
        }

        public List<MothersMaidenName> getMothersMaidenName() {
            if (mothersMaidenName == null) {
                mothersMaidenName = new ArrayList<MothersMaidenName>();
            }
            return this.mothersMaidenName;
        }

        // Like livingSubjectId, this parameter carries II values, but it marshals under its own
        // element name.
        public List<OtherIDsScopingOrganization> getOtherIDsScopingOrganization() {
            if (otherIDsScopingOrganization == null) {
                otherIDsScopingOrganization = new ArrayList<OtherIDsScopingOrganization>();
            }
            return this.otherIDsScopingOrganization;
        }

        public List<PatientAddress> getPatientAddress() {
            if (patientAddress == null) {
                patientAddress = new ArrayList<PatientAddress>();
            }
            return this.patientAddress;
        }

        // Last in propOrder, so telecom criteria always follow address criteria in the XML.
        public List<PatientTelecom> getPatientTelecom() {
            if (patientTelecom == null) {
                patientTelecom = new ArrayList<PatientTelecom>();
            }
            return this.patientTelecom;
        }
    }

    /**
     * Query parameter livingSubjectAdministrativeGender.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "PRPA_MT201306UV02.LivingSubjectAdministrativeGender", propOrder = { "value", "semanticsText" })
    public static class LivingSubjectAdministrativeGender {

        // value comes first in propOrder, then semanticsText; this pair layout repeats in every
        // criterion class below, and the classes differ only in the type of the value element.
        @XmlElement(required = false)
        protected List<CE> value;
        @XmlElement(required = false)
        protected ST semanticsText;

        // Holds any number of gender codes for this one parameter, and duplicates are kept as
        // given.
        public List<CE> getValue() {
            if (value == null) {
                value = new ArrayList<CE>();
            }
            return this.value;
        }

        public ST getSemanticsText() {
            return semanticsText;
        }

        // The parameter shadows the value field, so this.semanticsText is what gets assigned and
        // the value list is untouched.
        public void setSemanticsText(ST value) {
            this.semanticsText = value;
        }
    }

    /**
     * Query parameter livingSubjectBirthTime.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "PRPA_MT201306UV02.LivingSubjectBirthTime", propOrder = { "value", "semanticsText" })
    public static class LivingSubjectBirthTime {

        // Birth time criteria use IVLTS, the same type as the patients' effectiveTime, not the TS
        // used for a person's birthTime.
        @XmlElement(required = false)
        protected List<IVLTS> value;
        @XmlElement(required = false)
        protected ST semanticsText;

        // Lazy like the other value getters: an empty list on the first call and the same list
        // afterwards.
        public List<IVLTS> getValue() {
            if (value == null) {
                value = new ArrayList<IVLTS>();
            }
            return this.value;
        }

        public ST getSemanticsText() {
            return semanticsText;
        }

        public void setSemanticsText(ST value) {
            this.semanticsText = value;
        }
    }

    /**
     * Query parameter livingSubjectId.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "PRPA_MT201306UV02.LivingSubjectId", propOrder = { "value", "semanticsText" })
    public static class LivingSubjectId {

        // Holds II values, the same type as the patients' id lists, so identifier objects read
        // from a patient can be added here directly.
        @XmlElement(required = false)
        protected List<II> value;
        @XmlElement(required = false)
        protected ST semanticsText;

        public List<II> getValue() {
            if (value == null) {
                value = new ArrayList<II>();
            }
            return this.value;
        }

        public ST getSemanticsText() {
            return semanticsText;
        }

        public void setSemanticsText(ST value) {
            this.semanticsText = value;
        }
    }

    /**
     * Query parameter livingSubjectName.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "PRPA_MT201306UV02.LivingSubjectName", propOrder = { "value", "semanticsText" })
    public static class LivingSubjectName {

        // Names here are EN, while mothersMaidenName below and the person's name list use PN.
        @XmlElement(required = false)
        protected List<EN> value;
        @XmlElement(required = false)
        protected ST semanticsText;

        // Adding to this list adds names to one name criterion; separate name criteria need more
        // LivingSubjectName objects in the ParameterList.
        public List<EN> getValue() {
            if (value == null) {
                value = new ArrayList<EN>();
            }
            return this.value;
        }

        public ST getSemanticsText() {
            return semanticsText;
        }

        public void setSemanticsText(ST value) {
            this.semanticsText = value;
        }
    }

    /**
     * Query parameter mothersMaidenName.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "PRPA_MT201306UV02.MothersMaidenName", propOrder = { "value", "semanticsText" })
    public static class MothersMaidenName {

        // Holds PN values, matching the person's name list.
        @XmlElement(required = false)
        protected List<PN> value;
        @XmlElement(required = false)
        protected ST semanticsText;

        public List<PN> getValue() {
            if (value == null) {
                value = new ArrayList<PN>();
            }
            return this.value;
        }

        public ST getSemanticsText() {
            return semanticsText;
        }

        public void setSemanticsText(ST value) {
            this.semanticsText = value;
        }
    }

    /**
     * Query parameter otherIDsScopingOrganization.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "PRPA_MT201306UV02.OtherIDsScopingOrganization", propOrder = { "value", "semanticsText" })
    public static class OtherIDsScopingOrganization {

        // Holds organization identifiers as II values.
        @XmlElement(required = false)
        protected List<II> value;
        @XmlElement(required = false)
        protected ST semanticsText;

        public List<II> getValue() {
            if (value == null) {
                value = new ArrayList<II>();
            }
            return this.value;
        }

        public ST getSemanticsText() {
            return semanticsText;
        }

        public void setSemanticsText(ST value) {
            this.semanticsText = value;
        }
    }

    /**
     * Query parameter patientAddress.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "PRPA_MT201306UV02.PatientAddress", propOrder = { "value", "semanticsText" })
    public static class PatientAddress {

        // Holds AD values, the same type as the person's addr list.
        @XmlElement(required = false)
        protected List<AD> value;
        @XmlElement(required = false)
        protected ST semanticsText;

        // Several addresses can be listed in one criterion.
        public List<AD> getValue() {
            if (value == null) {
                value = new ArrayList<AD>();
            }
            return this.value;
        }

        public ST getSemanticsText() {
            return semanticsText;
        }

        public void setSemanticsText(ST value) {
            this.semanticsText = value;
        }
    }

    /**
     * Query parameter patientTelecom.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "PRPA_MT201306UV02.PatientTelecom", propOrder = { "value", "semanticsText" })
    public static class PatientTelecom {

        // Holds TEL values, the same type as the person's telecom list.
        @XmlElement(required = false)
        protected List<TEL> value;
        @XmlElement(required = false)
        protected ST semanticsText;

        public List<TEL> getValue() {
            if (value == null) {
                value = new ArrayList<TEL>();
            }
            return this.value;
        }

        // Returns null unless the text was set or unmarshalled; no default text is supplied.
        public ST getSemanticsText() {
            return semanticsText;
        }

        // As in the other criterion classes, the parameter named value shadows the field, and only
        // semanticsText changes.
        public void setSemanticsText(ST value) {
            this.semanticsText = value;
        }
    }
}
