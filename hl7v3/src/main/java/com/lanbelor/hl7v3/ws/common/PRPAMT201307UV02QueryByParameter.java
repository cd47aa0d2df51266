/*
 * Binds the query-by-parameter block to XML through JAXB field access. The outer class holds a
 * query id, status and priority codes, and one ParameterList. That list holds any number of
 * DataSource entries and one PatientIdentifier, and each of those carries a list of II values and
 * an optional ST text. Elements are written in the propOrder on each type, so reordering the
 * fields changes nothing but editing propOrder changes the XML. List members have no setters;
 * callers fill the list that the getter returns.
 */
package com.lanbelor.hl7v3.ws.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The parameters of a PIX get identifiers query.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPA_MT201307UV02.QueryByParameter", propOrder = { "queryId", "statusCode", "responsePriorityCode", "parameterList" })
public class PRPAMT201307UV02QueryByParameter {

    // Every element in this class is optional, and a field left null is simply not written when
    // marshalling.
    @XmlElement(required = false)
    protected II queryId;
    @XmlElement(required = false)
    protected CS statusCode;
    @XmlElement(required = false)
    protected CS responsePriorityCode;
    @XmlElement(required = false)
    protected ParameterList parameterList;

    public II getQueryId() {
        return queryId;
    }

    public void setQueryId(II value) {
        this.queryId = value;
    }

    public CS getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(CS value) {
        this.statusCode = value;
    }

    public CS getResponsePriorityCode() {
        return responsePriorityCode;
    }

    public void setResponsePriorityCode(CS value) {
        this.responsePriorityCode = value;
    }

    public ParameterList getParameterList() {
        return parameterList;
    }

    public void setParameterList(ParameterList value) {
        this.parameterList = value;
    }

    /**
     * The domains asked for and the patient identifier.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "PRPA_MT201307UV02.ParameterList", propOrder = { "dataSource", "patientIdentifier" })
    public static class ParameterList {

        @XmlElement(required = false)
        protected List<DataSource> dataSource;
        @XmlElement(required = false)
        protected PatientIdentifier patientIdentifier;

        // Creates the list on the first call and returns the same live instance after that, so
        // adding to the returned list is how data sources are set. Under field access JAXB fills
        // the field directly, and the field stays null if no dataSource element arrived; this
        // getter hides that null.
        public List<DataSource> getDataSource() {
            if (dataSource == null) {
                dataSource = new ArrayList<DataSource>();
            }
            return this.dataSource;
        }

        public PatientIdentifier getPatientIdentifier() {
            return patientIdentifier;
        }

        public void setPatientIdentifier(PatientIdentifier value) {
            this.patientIdentifier = value;
        }
    }

    /**
     * A domain whose identifiers are asked for (value: the domain root).
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "PRPA_MT201307UV02.DataSource", propOrder = { "value", "semanticsText" })
    public static class DataSource {

        @XmlElement(required = false)
        protected List<II> value;
        @XmlElement(required = false)
        protected ST semanticsText;

        // The same lazy creation as the other list getters: it never returns null, and changes to
        // the returned list go straight into what is marshalled.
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
     * The identifier of the patient asked for.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "PRPA_MT201307UV02.PatientIdentifier", propOrder = { "value", "semanticsText" })
    public static class PatientIdentifier {

        @XmlElement(required = false)
        protected List<II> value;
        @XmlElement(required = false)
        protected ST semanticsText;

        // Returns the live list, created empty on the first call; each II added becomes one value
        // element, in list order.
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
}
