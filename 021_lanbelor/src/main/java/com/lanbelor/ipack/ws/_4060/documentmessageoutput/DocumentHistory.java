package com.lanbelor.ipack.ws._4060.documentmessageoutput;

import com.lanbelor.ipack.ws._4060.informationmodel.DocumentId;
import com.lanbelor.ipack.ws._4060.informationmodel.ReferenceId;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DocumentHistory complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="DocumentHistory">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:informationModel:4060}documentId" minOccurs="0"/>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:informationModel:4060}referenceId" minOccurs="0"/>
 *         &lt;element name="entries">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="entry" type="{urn:cgm:ihe:ipack:ws:documentMessageOutput:4060}DocumentHistoryEntry" maxOccurs="unbounded"/>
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
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DocumentHistory", propOrder = {"documentId", "referenceId", "entries"})
public class DocumentHistory {
  // documentId and referenceId are both optional in the schema, so a null field simply omits its
  // element. Both use the informationModel namespace, while entries below names none and follows
  // this package's defaults.
  @XmlElement(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060")
  protected DocumentId documentId;
  @XmlElement(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060")
  protected ReferenceId referenceId;
  // The entries wrapper is required, and the schema expects at least one entry inside it.
  // propOrder fixes the output as documentId, then referenceId, then entries.
  @XmlElement(required = true)
  protected Entries entries;

  /**
   * Gets the value of the documentId property.
   *
   * @return possible object is {@link DocumentId }
   */
  public DocumentId getDocumentId() {
    return this.documentId;
  }

  /**
   * Sets the value of the documentId property.
   *
   * @param value allowed object is {@link DocumentId }
   */
  public void setDocumentId(DocumentId value) {
    this.documentId = value;
  }

  /**
   * Gets the value of the referenceId property.
   *
   * @return possible object is {@link ReferenceId }
   */
  public ReferenceId getReferenceId() {
    return this.referenceId;
  }

  /**
   * Sets the value of the referenceId property.
   *
   * @param value allowed object is {@link ReferenceId }
   */
  public void setReferenceId(ReferenceId value) {
    this.referenceId = value;
  }

  /**
   * Gets the value of the entries property.
   *
   * @return possible object is {@link Entries }
   */
  public Entries getEntries() {
    return this.entries;
  }

  /**
   * Sets the value of the entries property.
   *
   * @param value allowed object is {@link Entries }
   */
  public void setEntries(Entries value) {
    this.entries = value;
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
   *         &lt;element name="entry" type="{urn:cgm:ihe:ipack:ws:documentMessageOutput:4060}DocumentHistoryEntry" maxOccurs="unbounded"/>
   *       &lt;/sequence>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "",
      propOrder = {"entry"}
  )
  public static class Entries {
    // Entries is a static nested class so JAXB can create it without an outer instance. Its list
    // has no setter, so items are added through getEntry.
    @XmlElement(required = true)
    protected List<DocumentHistoryEntry> entry;

    /**
     * Gets the value of the entry property.
     *
     * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the entry property.
     *
     * <p>For example, to add a new item, do as follows:
     *
     * <pre>
     *    getEntry().add(newItem);
     * </pre>
     *
     * <p>Objects of the following type(s) are allowed in the list {@link DocumentHistoryEntry }
     */
    public List<DocumentHistoryEntry> getEntry() {
      // Lazy creation means this getter never returns null; a fresh object, or one unmarshalled
      // from an entries element with no children, yields an empty list here. An empty list
      // marshals as an empty entries element, which falls short of the schema's one-entry minimum.
      if (this.entry == null) {
        this.entry = new ArrayList<>();
      }

      return this.entry;
    }
  }
}
