package com.lanbelor.fhir.extractor.dstu3;

import org.hl7.fhir.dstu3.model.Address;
import org.hl7.fhir.dstu3.model.ContactPoint;
import org.hl7.fhir.dstu3.model.Organization;

/**
 * Reads the data of an organisation's self-registration from a FHIR DSTU3 Organization: its name,
 * email, phone, address (the first one that is not the billing address, type "postal": DSTU3 has no use "billing"), billing address and
 * the contact person (the first contact). The extensions are those of {@link UserExtractor}: the
 * user's credentials and the VAT id on the Organization, the company name and VAT id of the billing
 * on the billing address, the house number on an address line. Each method gives null when the value
 * is absent.
 */
public class OrganizationExtractor {

	private final Organization organization;

	public OrganizationExtractor(Organization organization) {
		this.organization = organization;
	}

	public String extractName() {
		return organization.getName();
	}

	public String extractCompanyVatID() {
		return UserExtractor.extension(organization.getExtensionByUrl(UserExtractor.EXT_VAT_ID));
	}

	public String extractOrganizationtEmail() {
		return UserExtractor.telecom(organization.getTelecom(), ContactPoint.ContactPointSystem.EMAIL);
	}

	public String extractOrganizationPhone() {
		return UserExtractor.telecom(organization.getTelecom(), ContactPoint.ContactPointSystem.PHONE);
	}

	public String extractCountry() {
		Address address = address(false);
		return address != null ? address.getCountry() : null;
	}

	public String extractCity() {
		Address address = address(false);
		return address != null ? address.getCity() : null;
	}

	public String extractStreet() {
		return UserExtractor.street(address(false));
	}

	public String extractHouseNumber() {
		return UserExtractor.houseNumber(address(false));
	}

	public String extractPostalCode() {
		Address address = address(false);
		return address != null ? address.getPostalCode() : null;
	}

	public String extractBillingCity() {
		Address address = address(true);
		return address != null ? address.getCity() : null;
	}

	public String extractBillingStreet() {
		return UserExtractor.street(address(true));
	}

	public String extractBillingHouseNumber() {
		return UserExtractor.houseNumber(address(true));
	}

	public String extractBillingPostalCode() {
		Address address = address(true);
		return address != null ? address.getPostalCode() : null;
	}

	public String extractBillingCompanyName() {
		Address address = address(true);
		return address != null ? UserExtractor.extension(address.getExtensionByUrl(UserExtractor.EXT_COMPANY_NAME)) : null;
	}

	public String extractBillingCompanyVatID() {
		Address address = address(true);
		return address != null ? UserExtractor.extension(address.getExtensionByUrl(UserExtractor.EXT_VAT_ID)) : null;
	}

	public String extractUsername() {
		return UserExtractor.extension(organization.getExtensionByUrl(UserExtractor.EXT_USERNAME));
	}

	public String extractUserPassword() {
		return UserExtractor.extension(organization.getExtensionByUrl(UserExtractor.EXT_PASSWORD));
	}

	public String extractUserPasswordRepeat() {
		return UserExtractor.extension(organization.getExtensionByUrl(UserExtractor.EXT_PASSWORD_REPEAT));
	}

	public String extractContactPersonGivenName() {
		Organization.OrganizationContactComponent contact = contact();
		return contact != null && contact.hasName() && contact.getName().hasGiven() ? contact.getName().getGiven().get(0).getValue() : null;
	}

	public String extractContactPersonFamilyName() {
		Organization.OrganizationContactComponent contact = contact();
		return contact != null && contact.hasName() ? contact.getName().getFamily() : null;
	}

	public String extractContactPersonPhone() {
		Organization.OrganizationContactComponent contact = contact();
		return contact != null ? UserExtractor.telecom(contact.getTelecom(), ContactPoint.ContactPointSystem.PHONE) : null;
	}

	public String extractContactPersonEmail() {
		Organization.OrganizationContactComponent contact = contact();
		return contact != null ? UserExtractor.telecom(contact.getTelecom(), ContactPoint.ContactPointSystem.EMAIL) : null;
	}

	private Organization.OrganizationContactComponent contact() {
		return organization.hasContact() ? organization.getContactFirstRep() : null;
	}

	private Address address(boolean billing) {
		for (Address address : organization.getAddress()) {
			if ((address.getType() == Address.AddressType.POSTAL) == billing)
				return address;
		}
		return null;
	}
}
