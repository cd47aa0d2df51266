package com.lanbelor.ipack.ws._4060.informationmodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for NewDocument complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NewDocument", propOrder = {
        "metadata",
        "content"
})
public class NewDocument {

    // This has the same shape as Document, but its metadata is NewDocumentMetadata, which has no
    // patientId, tags or status. Both children are optional elements, and a null one is left out.
    protected NewDocumentMetadata metadata;
    // content reuses Content, so its bytes and mimeType are required by the schema whenever
    // content is written.
    protected Content content;

    /**
     * Gets the value of the metadata property.
     *
     * @return possible object is {@link NewDocumentMetadata }
     */
    public NewDocumentMetadata getMetadata() {
        return metadata;
    }

    /**
     * Sets the value of the metadata property.
     *
     * @param value allowed object is {@link NewDocumentMetadata }
     */
    public void setMetadata(NewDocumentMetadata value) {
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
