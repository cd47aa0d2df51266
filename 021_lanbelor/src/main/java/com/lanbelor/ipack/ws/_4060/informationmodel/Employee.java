package com.lanbelor.ipack.ws._4060.informationmodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Employee complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Employee", propOrder = {
        "identification",
        "name",
        "institution",
        "roles",
        "specialities"
})
public class Employee {

    // All five children are optional elements, written in propOrder order. Any of them may be
    // null, and a null one is left out.
    protected PersonIdentification identification;
    protected PersonName name;
    protected Institution institution;
    // roles and specialities are wrapper elements that each hold repeated string children. A null
    // wrapper writes nothing, while a set wrapper with an empty list still writes an empty wrapper
    // element.
    protected Employee.Roles roles;
    protected Employee.Specialities specialities;

    /**
     * Gets the value of the identification property.
     *
     * @return possible object is {@link PersonIdentification }
     */
    public PersonIdentification getIdentification() {
        return identification;
    }

    /**
     * Sets the value of the identification property.
     *
     * @param value allowed object is {@link PersonIdentification }
     */
    public void setIdentification(PersonIdentification value) {
        this.identification = value;
    }

    /**
     * Gets the value of the name property.
     *
     * @return possible object is {@link PersonName }
     */
    public PersonName getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is {@link PersonName }
     */
    public void setName(PersonName value) {
        this.name = value;
    }

    /**
     * Gets the value of the institution property.
     *
     * @return possible object is {@link Institution }
     */
    public Institution getInstitution() {
        return institution;
    }

    /**
     * Sets the value of the institution property.
     *
     * @param value allowed object is {@link Institution }
     */
    public void setInstitution(Institution value) {
        this.institution = value;
    }

    /**
     * Gets the value of the roles property.
     *
     * @return possible object is {@link Employee.Roles }
     */
    public Employee.Roles getRoles() {
        return roles;
    }

    /**
     * Sets the value of the roles property.
     *
     * @param value allowed object is {@link Employee.Roles }
     */
    public void setRoles(Employee.Roles value) {
        this.roles = value;
    }

    /**
     * Gets the value of the specialities property.
     *
     * @return possible object is {@link Employee.Specialities }
     */
    public Employee.Specialities getSpecialities() {
        return specialities;
    }

    /**
     * Sets the value of the specialities property.
     *
     * @param value allowed object is {@link Employee.Specialities }
     */
    public void setSpecialities(Employee.Specialities value) {
        this.specialities = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "role"
    })
    public static class Roles {

        // This is an anonymous type (empty name), so it exists only inside Employee. The field
        // stays null until the first getRole() call or until unmarshalling fills it.
        protected List<String> role;

        /**
         * Gets the value of the role property.
         * <p>
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the role property.
         * <p>
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRole().add(newItem);
         * </pre>
         * <p>
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link String }
         */
        public List<String> getRole() {
            // Because of the lazy creation, getRole() never returns null. A read alone allocates
            // an empty list, so callers cannot use null to tell "never touched" apart from
            // "empty".
            if (role == null) {
                role = new ArrayList<String>();
            }
            return this.role;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "speciality"
    })
    public static class Specialities {

        // This is an anonymous wrapper for repeated speciality strings. The list keeps insertion
        // order and allows duplicates.
        protected List<String> speciality;

        /**
         * Gets the value of the speciality property.
         * <p>
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the speciality property.
         * <p>
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getSpeciality().add(newItem);
         * </pre>
         * <p>
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link String }
         */
        public List<String> getSpeciality() {
            // getSpeciality() never returns null, because the first call creates an empty list and
            // later calls return that same instance.
            if (speciality == null) {
                speciality = new ArrayList<String>();
            }
            return this.speciality;
        }

    }

}
