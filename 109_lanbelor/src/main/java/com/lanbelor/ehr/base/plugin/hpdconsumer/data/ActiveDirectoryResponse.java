/*
 * Holds the result of a directory lookup for one person: a status string, fixed name and contact
 * fields, and an open-ended map of extra attributes. Values arrive through the constructors,
 * setters and addAttribute, and are read back through the getters. Status can be set only through
 * the single-argument constructor; every other construction path leaves it as the empty string.
 */
package com.lanbelor.ehr.base.plugin.hpdconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.io.Serializable;
import java.util.HashMap;

public class ActiveDirectoryResponse extends EhrResponseBase implements Serializable {

    /**
     * Fixed serialization id; changing it makes instances serialized under the old id fail to
     * deserialize.
     */
    private static final long serialVersionUID = -1105822743497602140L;

    /**
     * There is no setter, so an object made with the no-argument or seven-argument constructor
     * reports "" here.
     */
    private String status = "";

    /**
     * This field, organization and department start as null while the other text fields start as
     * "", so readers of unset fields must handle both.
     */
    private String activeDirectoryId = null;
    private String title = "";
    private String surname = "";
    private String name = "";
    private String mail = "";
    private String organization = null;
    private String department = null;

    // Additional attributes, stored as key-value pairs with unique keys.
    private HashMap<String, String> attributeMap = new HashMap<String, String>();

    /**
     * Status strings meant to be passed to the single-argument constructor and compared against
     * getStatus.
     */
    public static final String NOT_PROCESSED = "notProcessed";
    public static final String NOT_FOUND = "notFound";
    public static final String SUCCESS = "success";
    public static final String ERROR = "error";

    public ActiveDirectoryResponse() {
        // do nothing until setter methods are called
    }

    public ActiveDirectoryResponse(String status) {
        this.status = status;
    }

    /**
     * Copies each value through its setter without checks, so nulls are stored as given; status
     * stays "".
     */
    public ActiveDirectoryResponse(String activeDirectoryId, String title, String surname, String name, String mail, String organization, String department) {
        setActiveDirectoryId(activeDirectoryId);
        setTitle(title);
        setSurname(surname);
        setName(name);
        setMail(mail);
        setOrganization(organization);
        setDepartment(department);
    }

    public String getStatus() {
        return status;
    }

    public void setActiveDirectoryId(String activeDirectoryId) {
        this.activeDirectoryId = activeDirectoryId;
    }

    public String getActiveDirectoryId() {
        return activeDirectoryId;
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

    /**
     * A repeated key replaces the earlier value, since HashMap keeps one entry per key; null keys
     * and values are accepted.
     */
    public void addAttribute(String key, String value) {
        attributeMap.put(key, value);
    }

    public void getAttribute(String key, String value) {
        attributeMap.get(key);
    }

    /**
     * Returns the backing map itself, so changes a caller makes to it change this response.
     */
    public HashMap<String, String> getAttributeMap() {
        return attributeMap;
    }

    @Override
    public String toString() {
        String result = "";
        return result;
    }
}
