/*
 * JAXB registry of factory methods. Each create method returns a new empty instance of one
 * envelope type. createDistributionEnvelope wraps a DistributionEnvelopeType in a JAXBElement
 * named by the shared QName, so it can be marshalled as the DistributionEnvelope element.
 */
package pds.interactions.itk.distributionEnvelope;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _DistributionEnvelope_QNAME = new QName("urn:nhs-itk:ns:201005", "DistributionEnvelope");
    
	public IdentityType createIdentityType() {
		return new IdentityType();
	}
	
	public DistributionHeaderType createDistributionHeaderType() {
		return new DistributionHeaderType();
	}
	
	public HandlingSpecType createHandlingSpecType() {
		return new HandlingSpecType();
	}
	
	public AuditIdentityType createAuditIdentityType() {
		return new AuditIdentityType();
	}
	
	public PayloadType createPayloadType() {
		return new PayloadType();
	}
	
	public DistributionEnvelopeType createDistributionEnvelopeType() {
		return new DistributionEnvelopeType();
	}
	
	public PayloadsType createPayloadsType() {
		return new PayloadsType();
	}
	
	public AddressType createAddressType() {
		return new AddressType();
	}
	
	public HandlingType createHandlingType() {
		return new HandlingType();
	}
	
	public AddressListType createAddressListType() {
		return new AddressListType();
	}
	
	public ManifestItemType createManifestItemType() {
		return new ManifestItemType();
	}
	
	public ManifestType createManifestType() {
		return new ManifestType();
	}
	
    @XmlElementDecl(namespace = "urn:nhs-itk:ns:201005", name = "DistributionEnvelope")
    public JAXBElement<DistributionEnvelopeType> createDistributionEnvelope(DistributionEnvelopeType value) {
        // A null scope makes JAXBElement use GlobalScope, which marks this as a top-level element
        // declaration.
        return new JAXBElement<DistributionEnvelopeType>(_DistributionEnvelope_QNAME, DistributionEnvelopeType.class, null, value);
    }
	
}
