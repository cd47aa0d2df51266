package pds.interactions.getNHSNumberResponse;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RoleClassIngredientEntity_X.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="RoleClassIngredientEntity_X">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="ACTI"/>
 *     &lt;enumeration value="ACTM"/>
 *     &lt;enumeration value="ADTV"/>
 *     &lt;enumeration value="BASE"/>
 *     &lt;enumeration value="INGR"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 * 
 */
@XmlType(name = "RoleClassIngredientEntity_X")
@XmlEnum
public enum RoleClassIngredientEntityX {

    /**
     * These are the five allowed literals. Constant names equal the XML text, so renaming one
     * breaks reading and writing of that value.
     */
    ACTI,
    ACTM,
    ADTV,
    BASE,
    INGR;

    public String value() {
        // Returns the name, which is used as the XML value.
        return name();
    }

    public static RoleClassIngredientEntityX fromValue(String v) {
        // This is case-sensitive. Unknown text throws IllegalArgumentException, and null throws
        // NullPointerException.
        return valueOf(v);
    }

}
