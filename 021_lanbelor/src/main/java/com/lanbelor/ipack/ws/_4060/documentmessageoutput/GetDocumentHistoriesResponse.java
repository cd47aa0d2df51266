package com.lanbelor.ipack.ws._4060.documentmessageoutput;

import com.lanbelor.ipack.ws._4060.servicemodel.AdapterResponse;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getDocumentHistoriesResponse complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="getDocumentHistoriesResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:serviceModel:4060}status"/>
 *         &lt;element name="histories">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="history" type="{urn:cgm:ihe:ipack:ws:documentMessageOutput:4060}DocumentHistory" maxOccurs="unbounded" minOccurs="0"/>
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
@XmlType(name = "getDocumentHistoriesResponse", propOrder = {"status", "histories"})
public class GetDocumentHistoriesResponse {
  // status precedes histories on the wire, per propOrder, and uses the serviceModel namespace.
  @XmlElement(namespace = "urn:cgm:ihe:ipack:ws:serviceModel:4060", required = true)
  protected AdapterResponse status;
  // Unlike value in the lookup responses, histories is required. The schema expects the wrapper
  // even when it holds no history, but a null here omits it.
  @XmlElement(required = true)
  protected Histories histories;

  /**
   * Gets the value of the status property.
   *
   * @return possible object is {@link AdapterResponse }
   */
  public AdapterResponse getStatus() {
    return this.status;
  }

  /**
   * Sets the value of the status property.
   *
   * @param value allowed object is {@link AdapterResponse }
   */
  public void setStatus(AdapterResponse value) {
    this.status = value;
  }

  /**
   * Gets the value of the histories property.
   *
   * @return possible object is {@link Histories }
   */
  public Histories getHistories() {
    return this.histories;
  }

  /**
   * Sets the value of the histories property.
   *
   * @param value allowed object is {@link Histories }
   */
  public void setHistories(Histories value) {
    this.histories = value;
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
   *         &lt;element name="history" type="{urn:cgm:ihe:ipack:ws:documentMessageOutput:4060}DocumentHistory" maxOccurs="unbounded" minOccurs="0"/>
   *       &lt;/sequence>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "",
      propOrder = {"history"}
  )
  public static class Histories {
    // No annotation, so the element name comes from the field: each list item is written as a
    // history element, and the schema allows zero of them.
    protected List<DocumentHistory> history;

    /**
     * Gets the value of the history property.
     *
     * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the history property.
     *
     * <p>For example, to add a new item, do as follows:
     *
     * <pre>
     *    getHistory().add(newItem);
     * </pre>
     *
     * <p>Objects of the following type(s) are allowed in the list {@link DocumentHistory }
     */
    public List<DocumentHistory> getHistory() {
      // Lazy creation keeps this getter from returning null. An empty list writes an empty
      // histories element, which the schema accepts.
      if (this.history == null) {
        this.history = new ArrayList<>();
      }

      return this.history;
    }
  }
}
