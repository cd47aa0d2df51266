package com.lanbelor.ipack.ws._4060.informationmodel;

import javax.activation.DataHandler;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlMimeType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Content complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Content", propOrder = {
        "bytes"
})
public class Content {

    // The schema requires bytes. The octet-stream MIME type lets a DataHandler payload go as an
    // MTOM attachment when MTOM is enabled, and as base64 text otherwise.
    @XmlElement(required = true)
    @XmlMimeType("application/octet-stream")
    protected DataHandler bytes;
    // This attribute describes the payload and is independent of the fixed octet-stream type on
    // bytes. Neither required flag is checked by the setters, which accept null.
    @XmlAttribute(name = "mimeType", required = true)
    protected String mimeType;

    /**
     * Gets the value of the bytes property.
     *
     * @return possible object is {@link DataHandler }
     */
    public DataHandler getBytes() {
        return bytes;
    }

    /**
     * Sets the value of the bytes property.
     *
     * @param value allowed object is {@link DataHandler }
     */
    public void setBytes(DataHandler value) {
        this.bytes = value;
    }

    /**
     * Gets the value of the mimeType property.
     *
     * @return possible object is {@link String }
     */
    public String getMimeType() {
        return mimeType;
    }

    /**
     * Sets the value of the mimeType property.
     *
     * @param value allowed object is {@link String }
     */
    public void setMimeType(String value) {
        this.mimeType = value;
    }

}
