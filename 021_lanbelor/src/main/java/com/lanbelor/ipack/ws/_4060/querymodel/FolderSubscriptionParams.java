package com.lanbelor.ipack.ws._4060.querymodel;

import com.lanbelor.ipack.ws._4060.informationmodel.CodedValue;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for FolderSubscriptionParams complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="FolderSubscriptionParams">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="folderUniqueId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="codeList" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element ref="{urn:cgm:ihe:ipack:ws:queryModel:4060}type" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FolderSubscriptionParams", propOrder = {
    "folderUniqueId",
    "codeList"
})
public class FolderSubscriptionParams {

    // This is a plain string element. Null omits it, while an empty string is written as an empty
    // element.
    protected String folderUniqueId;
    // Null omits codeList. Because its type elements have minOccurs 0, an empty CodeList is
    // allowed by the schema, unlike the document filter wrappers.
    protected FolderSubscriptionParams.CodeList codeList;

    /**
     * Gets the value of the folderUniqueId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFolderUniqueId() {
        return folderUniqueId;
    }

    /**
     * Sets the value of the folderUniqueId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFolderUniqueId(String value) {
        this.folderUniqueId = value;
    }

    /**
     * Gets the value of the codeList property.
     * 
     * @return
     *     possible object is
     *     {@link FolderSubscriptionParams.CodeList }
     *     
     */
    public FolderSubscriptionParams.CodeList getCodeList() {
        // This returns null when no codeList element was present; it does not create one.
        return codeList;
    }

    /**
     * Sets the value of the codeList property.
     * 
     * @param value
     *     allowed object is
     *     {@link FolderSubscriptionParams.CodeList }
     *     
     */
    public void setCodeList(FolderSubscriptionParams.CodeList value) {
        this.codeList = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{urn:cgm:ihe:ipack:ws:queryModel:4060}type" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "type"
    })
    public static class CodeList {

        // These type elements take the package default namespace, shown in the schema as the query
        // model. They do not match the information-model "type" used by the document params' Types
        // lists, so the two lists cannot be swapped on the wire.
        protected List<CodedValue> type;

        /**
         * Gets the value of the type property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the type property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getType().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link CodedValue }
         * 
         * 
         */
        public List<CodedValue> getType() {
            // This never returns null. An empty list inside a set CodeList writes an empty
            // codeList element.
            if (type == null) {
                type = new ArrayList<CodedValue>();
            }
            return this.type;
        }

    }

}
