/*
 * A plain data holder with one String field per address part type, plus the use codes and validity
 * time. It carries no JAXB annotations and is filled through setters and read through getters.
 * Nothing here parses or converts: each getter returns exactly what its setter last stored. Every
 * field starts null, so an unset part reads as null, not as an empty string.
 */
package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

/**
 * A postal address read from an AD: the text of each part type (the first part of that type), its
 * use codes and validity time.
 */
public class Address {

	/**
	 * Each part field holds a single string, so when a source address has several parts of one
	 * type, only one of them can be kept here.
	 */
	private String additionalLocator;
	private String buildingNumberSuffix;
	private String careOf;
	private String censusTract;
	private String city;
	private String country;
	private String county;
	/**
	 * The delimiter is kept as its own field, like any other part, with no position, so where it
	 * stood between the other parts cannot be recovered from this object.
	 */
	private String delimiter;
	private String deliveryAddressLine;
	private String deliveryInstallationArea;
	private String deliveryInstallationQualifier;
	private String deliveryInstallationType;
	private String deliveryMode;
	private String deliveryModeIdentifier;
	private String direction;
	private String houseNumber;
	/**
	 * houseNumberNumeric is a String like houseNumber, and no numeric conversion or check happens
	 * here.
	 */
	private String houseNumberNumeric;
	private String postBox;
	private String postalCode;
	private String precinct;
	private String state;
	private String streetAddressLine;
	private String streetName;
	private String streetNameBase;
	private String streetNameType;
	private String unitID;
	private String unitType;
	/**
	 * Unlike the JAXB list getters, getUse does not create a list: it returns null until setUse is
	 * called.
	 */
	private List<String> use;
	private ValidTime validTime;

	public String getAdditionalLocator() {
		return additionalLocator;
	}

	public void setAdditionalLocator(String additionalLocator) {
		this.additionalLocator = additionalLocator;
	}

	public String getBuildingNumberSuffix() {
		return buildingNumberSuffix;
	}

	public void setBuildingNumberSuffix(String buildingNumberSuffix) {
		this.buildingNumberSuffix = buildingNumberSuffix;
	}

	public String getCareOf() {
		return careOf;
	}

	public void setCareOf(String careOf) {
		this.careOf = careOf;
	}

	public String getCensusTract() {
		return censusTract;
	}

	public void setCensusTract(String censusTract) {
		this.censusTract = censusTract;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public String getDeliveryAddressLine() {
		return deliveryAddressLine;
	}

	public void setDeliveryAddressLine(String deliveryAddressLine) {
		this.deliveryAddressLine = deliveryAddressLine;
	}

	public String getDeliveryInstallationArea() {
		return deliveryInstallationArea;
	}

	public void setDeliveryInstallationArea(String deliveryInstallationArea) {
		this.deliveryInstallationArea = deliveryInstallationArea;
	}

	public String getDeliveryInstallationQualifier() {
		return deliveryInstallationQualifier;
	}

	public void setDeliveryInstallationQualifier(String deliveryInstallationQualifier) {
		this.deliveryInstallationQualifier = deliveryInstallationQualifier;
	}

	public String getDeliveryInstallationType() {
		return deliveryInstallationType;
	}

	public void setDeliveryInstallationType(String deliveryInstallationType) {
		this.deliveryInstallationType = deliveryInstallationType;
	}

	public String getDeliveryMode() {
		return deliveryMode;
	}

	public void setDeliveryMode(String deliveryMode) {
		this.deliveryMode = deliveryMode;
	}

	public String getDeliveryModeIdentifier() {
		return deliveryModeIdentifier;
	}

	public void setDeliveryModeIdentifier(String deliveryModeIdentifier) {
		this.deliveryModeIdentifier = deliveryModeIdentifier;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getHouseNumber() {
		return houseNumber;
	}

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	public String getHouseNumberNumeric() {
		return houseNumberNumeric;
	}

	public void setHouseNumberNumeric(String houseNumberNumeric) {
		this.houseNumberNumeric = houseNumberNumeric;
	}

	public String getPostBox() {
		return postBox;
	}

	public void setPostBox(String postBox) {
		this.postBox = postBox;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getPrecinct() {
		return precinct;
	}

	public void setPrecinct(String precinct) {
		this.precinct = precinct;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStreetAddressLine() {
		return streetAddressLine;
	}

	public void setStreetAddressLine(String streetAddressLine) {
		this.streetAddressLine = streetAddressLine;
	}

	public String getStreetName() {
		return streetName;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public String getStreetNameBase() {
		return streetNameBase;
	}

	public void setStreetNameBase(String streetNameBase) {
		this.streetNameBase = streetNameBase;
	}

	public String getStreetNameType() {
		return streetNameType;
	}

	public void setStreetNameType(String streetNameType) {
		this.streetNameType = streetNameType;
	}

	public String getUnitID() {
		return unitID;
	}

	public void setUnitID(String unitID) {
		this.unitID = unitID;
	}

	public String getUnitType() {
		return unitType;
	}

	public void setUnitType(String unitType) {
		this.unitType = unitType;
	}

	public List<String> getUse() {
		return use;
	}

	/**
	 * Stores the caller's list reference as is, so later changes the caller makes to that list
	 * show through getUse; null is accepted.
	 */
	public void setUse(List<String> use) {
		this.use = use;
	}

	public ValidTime getValidTime() {
		return validTime;
	}

	/**
	 * validTime may stay null, and the ValidTime object is stored by reference, like the use list.
	 */
	public void setValidTime(ValidTime validTime) {
		this.validTime = validTime;
	}
}
