/*
 * Holds the result of a directory lookup: a status word, person and contact fields, and a
 * free-form attribute map. A response is built either with only a status, for outcomes such as not
 * found or error, or with the person fields and no status. Callers then add phone, mobile and
 * extra attributes through setters and addAttribute. The contact strings default to an empty
 * string, while directoryId, organization and department default to null.
 */
package com.lanbelor.ehr.base.plugin.hpdconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.io.Serializable;
import java.util.HashMap;

public class DirectoryResponse extends EhrResponseBase implements Serializable {

	private static final long serialVersionUID = -1105822743497602140L;
	
	/**
	 * Status is set only by the one-argument constructor; there is no setter, so it stays ""
	 * otherwise.
	 */
	private String status = "";
	
	private String directoryId = null;
	
	private String title = "";
	
	private String surname = "";
	
	private String name = "";
	
	private String mail = "";
	
	private String phone = "";
	
	private String mobile = "";
	
	private String organization = null;
	
	private String department = null;
	
	private HashMap<String, String> attributeMap = new HashMap<String, String>();
	
	/**
	 * Candidate status values a caller may pass to the one-argument constructor.
	 */
	public static final String NOT_PROCESSED = "notProcessed";
	public static final String NOT_FOUND = "notFound";
	public static final String SUCCESS = "success";
	public static final String ERROR = "error";
	
	public DirectoryResponse() {
		super();
	}
	
	public DirectoryResponse(String status) {
		super();
		this.status = status;
	}
	
	/**
	 * Leaves status, phone and mobile at their "" defaults; these must be set separately.
	 */
	public DirectoryResponse(String directoryId, String title, String surname, String name, String mail, String organization, String department) {
		super();
		setDirectoryId(directoryId);
		setTitle(title);
		setSurname(surname);
		setName(name);
		setMail(mail);
		setOrganization(organization);
		setDepartment(department);
	}
	
	public String getStatus() {
		return this.status;
	}
	
	public void setDirectoryId(String directoryId) {
		this.directoryId = directoryId;
	}

	public String getDirectoryId() {
		return directoryId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
	
	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getSurname() {
		return surname;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getMail() {
		return mail;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return phone;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobile() {
		return mobile;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getOrganization() {
		return organization;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getDepartment() {
		return department;
	}
	
	public void addAttribute(String key, String value) {
		// Uses HashMap semantics: a repeated key replaces the earlier value, and a null key or
		// value is accepted.
		attributeMap.put(key, value);
	}
	
	public void getAttribute(String key, String value) {
		attributeMap.get(key);
	}
	
	/**
	 * Returns the live map, so changes made by the caller are seen by this response.
	 */
	public HashMap<String, String> getAttributeMap() {
		return attributeMap;
	}
	
	@Override
	public String toString() {
		
		return "";
	}
	
}
