package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DocumentCT complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DocumentCT", propOrder = {
        "metadata",
        "content"
})
public class DocumentCT {

    // Both elements are optional, with metadata written before content. Metadata is the concrete
    // DocumentMetadataCT, and its own elements follow the inherited ones.
    protected DocumentMetadataCT metadata;
    // Nothing ties content.mimeType to the metadata mimeType.
    protected ContentCT content;

    /**
     * Gets the value of the metadata property.
     *
     * @return possible object is
     * {@link DocumentMetadataCT }
     */
    public DocumentMetadataCT getMetadata() {
        return metadata;
    }

    /**
     * Sets the value of the metadata property.
     *
     * @param value allowed object is
     *              {@link DocumentMetadataCT }
     */
    public void setMetadata(DocumentMetadataCT value) {
        this.metadata = value;
    }

    /**
     * Gets the value of the content property.
     *
     * @return possible object is
     * {@link ContentCT }
     */
    public ContentCT getContent() {
        return content;
    }

    /**
     * Sets the value of the content property.
     *
     * @param value allowed object is
     *              {@link ContentCT }
     */
    public void setContent(ContentCT value) {
        this.content = value;
    }

}
