package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for COMT_MT000013GB01.VerifyNHSNumberResponse-v1-0 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "COMT_MT000013GB01.VerifyNHSNumberResponse-v1-0", propOrder = {
    "component"
})
public class COMTMT000013GB01VerifyNHSNumberResponseV10 {

    @XmlElementRef(name = "component", namespace = "urn:hl7-org:v3", type = JAXBElement.class, required = false)
    protected JAXBElement<COMTMT000013GB01Component> component;

    /**
     * Gets the value of the component property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link COMTMT000013GB01Component }{@code >}
     *     
     */
    public JAXBElement<COMTMT000013GB01Component> getComponent() {
        return component;
    }

    /**
     * Sets the value of the component property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link COMTMT000013GB01Component }{@code >}
     *     
     */
    public void setComponent(JAXBElement<COMTMT000013GB01Component> value) {
        this.component = value;
    }

}
