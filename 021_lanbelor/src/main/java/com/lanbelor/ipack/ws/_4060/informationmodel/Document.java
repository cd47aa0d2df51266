package com.lanbelor.ipack.ws._4060.informationmodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Document complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Document", propOrder = {
        "metadata",
        "content"
})
public class Document {

    // Unannotated fields still map to optional child elements through FIELD access. propOrder
    // writes metadata before content, and a null field is left out.
    protected DocumentMetadata metadata;
    // Content requires bytes and mimeType in the schema whenever a content element is written.
    protected Content content;

    /**
     * Gets the value of the metadata property.
     *
     * @return possible object is {@link DocumentMetadata }
     */
    public DocumentMetadata getMetadata() {
        return metadata;
    }

    /**
     * Sets the value of the metadata property.
     *
     * @param value allowed object is {@link DocumentMetadata }
     */
    public void setMetadata(DocumentMetadata value) {
        this.metadata = value;
    }

    /**
     * Gets the value of the content property.
     *
     * @return possible object is {@link Content }
     */
    public Content getContent() {
        return content;
    }

    /**
     * Sets the value of the content property.
     *
     * @param value allowed object is {@link Content }
     */
    public void setContent(Content value) {
        this.content = value;
    }

}
