package com.lanbelor.ipack.ws._4060.documentmessageoutput;

import com.lanbelor.ipack.ws._4060.informationmodel.DocumentMetadata;
import com.lanbelor.ipack.ws._4060.servicemodel.AdapterResponse;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getMetadataResponse complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="getMetadataResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{urn:cgm:ihe:ipack:ws:serviceModel:4060}status"/>
 *         &lt;element name="value" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element ref="{urn:cgm:ihe:ipack:ws:informationModel:4060}documentMetadata" maxOccurs="unbounded" minOccurs="0"/>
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
@XmlType(name = "getMetadataResponse", propOrder = {"status", "value"})
public class GetMetadataResponse {
  // The required status element, in the serviceModel namespace, always comes before value.
  @XmlElement(namespace = "urn:cgm:ihe:ipack:ws:serviceModel:4060", required = true)
  protected AdapterResponse status;
  // Unannotated, yet bound as the optional value element through field access. null means no value
  // element at all; an empty Value still writes an empty one.
  protected Value value;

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
   * Gets the value of the value property.
   *
   * @return possible object is {@link Value }
   */
  public Value getValue() {
    return this.value;
  }

  /**
   * Sets the value of the value property.
   *
   * @param value allowed object is {@link Value }
   */
  public void setValue(Value value) {
    this.value = value;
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
   *         &lt;element ref="{urn:cgm:ihe:ipack:ws:informationModel:4060}documentMetadata" maxOccurs="unbounded" minOccurs="0"/>
   *       &lt;/sequence>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "",
      propOrder = {"documentMetadata"}
  )
  public static class Value {
    // Zero or more documentMetadata elements from the informationModel namespace, placed directly
    // inside value.
    @XmlElement(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060")
    protected List<DocumentMetadata> documentMetadata;

    /**
     * Gets the value of the documentMetadata property.
     *
     * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the documentMetadata property.
     *
     * <p>For example, to add a new item, do as follows:
     *
     * <pre>
     *    getDocumentMetadata().add(newItem);
     * </pre>
     *
     * <p>Objects of the following type(s) are allowed in the list {@link DocumentMetadata }
     */
    public List<DocumentMetadata> getDocumentMetadata() {
      // The list is created on first access, so callers can always add to it and never see null,
      // even when the unmarshalled value element had no children.
      if (this.documentMetadata == null) {
        this.documentMetadata = new ArrayList<>();
      }

      return this.documentMetadata;
    }
  }
}
