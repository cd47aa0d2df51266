package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Abstract, so only the listed subclasses are instantiated, and they inherit representation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BIN")
@XmlSeeAlso({
    CdaNPfITED.class,
    ED.class
})
public abstract class BIN
    extends ANY
{

    @XmlAttribute
    protected CsBinaryDataEncoding representation;

    /**
     * Gets the value of the representation property.
     * 
     * @return
     *     possible object is
     *     {@link CsBinaryDataEncoding }
     *     
     */
    public CsBinaryDataEncoding getRepresentation() {
        // TXT is a fallback for Java callers only. A null field still writes no representation
        // attribute.
        if (representation == null) {
            return CsBinaryDataEncoding.TXT;
        } else {
            return representation;
        }
    }

    /**
     * Sets the value of the representation property.
     * 
     * @param value
     *     allowed object is
     *     {@link CsBinaryDataEncoding }
     *     
     */
    public void setRepresentation(CsBinaryDataEncoding value) {
        this.representation = value;
    }

}
