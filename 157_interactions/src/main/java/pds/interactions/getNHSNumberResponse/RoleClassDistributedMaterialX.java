package pds.interactions.getNHSNumberResponse;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RoleClassDistributedMaterial_X.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="RoleClassDistributedMaterial_X">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="RET"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 * 
 */
@XmlType(name = "RoleClassDistributedMaterial_X")
@XmlEnum
public enum RoleClassDistributedMaterialX {

    /**
     * The single permitted literal. Other text is rejected by fromValue.
     */
    RET;

    public String value() {
        // Returns the name, which matches the XML literal exactly.
        return name();
    }

    public static RoleClassDistributedMaterialX fromValue(String v) {
        // This is case-sensitive. Unknown text throws IllegalArgumentException, and null throws
        // NullPointerException.
        return valueOf(v);
    }

}
