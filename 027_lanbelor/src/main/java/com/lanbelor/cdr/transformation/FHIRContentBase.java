/*
 * Builds FHIR XML fragments from CDA-style data objects and patient records, as protected helpers
 * for subclasses that assemble whole resources. Each helper appends a child in the FHIR namespace
 * under a caller-supplied parent and returns it. When its input is null or has no value, it
 * returns null and appends nothing. Leaf values go through appendElementOnlyWithAttributeNS, so
 * empty strings drop out instead of producing empty elements. Composite helpers such as
 * createValueX, createRange and createCodeableConcept delegate to createQuantity and createCoding.
 * Children are appended in call order, so the order of steps in each method fixes the element
 * order in the output.
 */
package com.lanbelor.cdr.transformation;

import com.lanbelor.cda.base.CdaBaseContent;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.ValueInterval;
import com.lanbelor.cda.base.data.entry.Range;
import com.lanbelor.cda.utilities.DateTimeUtilities;
import com.lanbelor.xml.creation.XmlCreator;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.w3c.dom.Element;

public class FHIRContentBase extends CdaBaseContent
{
    /**
     * Namespace URI given to every element these helpers create. It is static and not final, so
     * changing it affects all instances.
     */
    protected static String NS_FHIR = "http://hl7.org/fhir";

    /**
     * Turns a java.util.Date into a Joda DateTime. With a null date, bolSetDate true yields the
     * current time and false yields null. Example: (null, true) gives now, and (null, false) gives
     * null, which the element helpers then skip.
     */
    protected DateTime convertDateToDateTime( final Date datDate, boolean bolSetDate ) throws Exception
    {
        if (datDate != null) {
            return new DateTime(datDate);
        }
        if (bolSetDate == true) {
            return new DateTime();
        }
        return null;
    }

    /**
     * Parses through DateTimeUtilities.getDate and then applies the same null rule as
     * convertDateToDateTime. A string that yields a null Date therefore gives null unless
     * bolSetDate is true.
     */
    protected DateTime convertStringDateToDateTime( final String strDate, boolean bolSetDate ) throws Exception
    {
        final Date datDate = DateTimeUtilities.getDate(strDate);
        return convertDateToDateTime(datDate, bolSetDate);
    }

    /**
     * Returns the DateTime's Joda toString text, which is ISO 8601, or null when no DateTime
     * results.
     */
    protected String convertDateToDateTimeString( final Date datDate, boolean bolSetDate ) throws Exception
    {
        DateTime objDateTime = convertDateToDateTime(datDate, bolSetDate);
        if (objDateTime != null) {
            return objDateTime.toString();
        }
        return null;
    }

    /**
     * Chooses the FHIR effective form from the dates present. Start and end give an
     * effectivePeriod with start and end children, and start alone gives effectiveDateTime.
     * Without a start nothing is appended and null is returned, even when an end exists.
     */
    protected Element createEffectiveDateTime( Element elemParent, final DateTime datStartDate, final DateTime datEndDate ) throws Exception
    {
        Element elemEffective = null;

        if (datStartDate != null) {
            if (datEndDate != null) {
                elemEffective = appendElementNS(elemParent, NS_FHIR, "effectivePeriod");
                appendElementNS(elemEffective, NS_FHIR, "start", "value", datStartDate.toString());
                appendElementNS(elemEffective, NS_FHIR, "end", "value", datEndDate.toString());
            } else {
                elemEffective = appendElementNS(elemParent, NS_FHIR, "effectiveDateTime", "value", datStartDate.toString());
            }
        }
        return elemEffective;
    }

    /**
     * Appends a referenceRange once the Range reports a value. The low and high quantities are
     * added only when its interval also has a value, so the referenceRange can end up with no
     * children.
     */
    protected Element createReferenceRange( Element elemParent, final Range objRange ) throws Exception
    {
        Element elemRange = null;
        if ((objRange != null) && (objRange.hasValue() == true)) {
            elemRange = appendElementNS(elemParent, NS_FHIR, "referenceRange");
            if ((objRange.getValueInterval() != null) && (objRange.getValueInterval().hasValue() == true)) {
                this.createQuantity(elemRange, "low", objRange.getValueInterval().getLow());
                this.createQuantity(elemRange, "high", objRange.getValueInterval().getHigh());
            }
        }
        return elemRange;
    }

    /**
     * Appends reference with value set to the ID. A null or empty ID appends nothing and returns
     * null.
     */
    protected Element createReference( Element elemParent, final String strReferenceID ) throws Exception
    {
        return appendElementOnlyWithAttributeNS(elemParent, NS_FHIR, "reference", "value", strReferenceID);
    }

    /**
     * Shortcut that writes only the id. Every metadata argument is null, so no meta, implicitRules
     * or language element appears.
     */
    protected void createResource( Element elemResource, final String strId ) throws Exception
    {
        this.createResource(elemResource, strId, null, null, null, null, null, null, null);
    }

    /**
     * Writes the common Resource children in the order id, meta, implicitRules, language. Each
     * simple child is skipped when its string is null or empty, and meta follows the rules of
     * createResourceMetadata.
     */
    protected void createResource( Element elemResource,
        final String strId,
        final String strVersionId,
        final DateTime datLastUpdated,
        final List<String> objProfileList,
        final List<ConceptDescriptor> objSecurityList,
        final List<ConceptDescriptor> objTagList,
        final String strImplicitRules,
        final String strLanguageCode ) throws Exception
    {
        appendElementOnlyWithAttributeNS(elemResource, NS_FHIR, "id", "value", strId);
        this.createResourceMetadata(elemResource, strVersionId, datLastUpdated, objProfileList, objSecurityList, objTagList);
        appendElementOnlyWithAttributeNS(elemResource, NS_FHIR, "implicitRules", "value", strImplicitRules);
        appendElementOnlyWithAttributeNS(elemResource, NS_FHIR, "language", "value", strLanguageCode);
    }

    /**
     * Writes meta only when at least one of its fields carries data, so with no data the resource
     * gets no meta element. Inside meta the order is versionId, lastUpdated, each profile, each
     * security coding, then each tag coding.
     */
    protected void createResourceMetadata( Element elemResource,
        final String strVersionId,
        final DateTime datLastUpdated,
        final List<String> objProfileList,
        final List<ConceptDescriptor> objSecurityList,
        final List<ConceptDescriptor> objTagList ) throws Exception
    {
        // Any one non-empty field is enough. For example, a lone lastUpdated produces meta holding
        // just lastUpdated, and the empty versionId is then omitted by the append helper.
        if ((((strVersionId != null) && (strVersionId.equals("") == false)) || (datLastUpdated != null) ||
            ((objProfileList != null) && (objProfileList.isEmpty() == false)) ||
            ((objSecurityList != null) && (objSecurityList.isEmpty() == false)) ||
            ((objTagList != null) && (objTagList.isEmpty() == false))) == true) {
            Element elemMeta = appendElementNS(elemResource, NS_FHIR, "meta");
            appendElementOnlyWithAttributeNS(elemMeta, NS_FHIR, "versionId", "value", strVersionId);
            if (datLastUpdated != null) {
                appendElementNS(elemMeta, NS_FHIR, "lastUpdated", "value", datLastUpdated.toString());
            }
            if ((objProfileList != null) && (objProfileList.isEmpty() == false)) {
                for ( final String strProfile : objProfileList ) {
                    appendElementOnlyWithAttributeNS(elemMeta, NS_FHIR, "profile", "value", strProfile);
                }
            }
            if ((objSecurityList != null) && (objSecurityList.isEmpty() == false)) {
                for ( final ConceptDescriptor objSecurity : objSecurityList ) {
                    // Security entries become Coding elements named security; createCoding skips
                    // entries without a value.
                    this.createCoding(elemMeta, "security", objSecurity);
                }
            }
            if ((objTagList != null) && (objTagList.isEmpty() == false)) {
                for ( final ConceptDescriptor objTag : objTagList ) {
                    // Tag entries become Coding elements named tag, with the same skipping of
                    // valueless entries.
                    this.createCoding(elemMeta, "tag", objTag);
                }
            }
        }
    }

    protected void createDomainResource( Element elemResource, final String strText ) throws Exception
    {
    }

    /**
     * Converts the patient ID record with toIdentifier and writes it with no use and no type. A
     * record without a domain yields no identifier element.
     */
    protected Element createIdentifier( Element elemParent, final EhrPIDClientDto objPID ) throws Exception
    {
        final Identifier objId = toIdentifier(objPID);
        return this.createIdentifier(elemParent, objId, null, null);
    }

    /**
     * The root comes from the domain's universal authority ID and the extension from the patient
     * ID. Null is returned when the record or its domain is null.
     */
    protected Identifier toIdentifier( final EhrPIDClientDto objPID ) throws Exception
    {
        if ((objPID != null) && (objPID.getDomain() != null)) {
            return new Identifier(objPID.getDomain().getAuthUniversalID(), objPID.getPatientID());
        }
        return null;
    }

    protected Element createIdentifier( Element elemParent, final Identifier objId ) throws Exception
    {
        return this.createIdentifier(elemParent, objId, null, null);
    }

    /**
     * Children follow FHIR Identifier order: use, type, value. use and type are omitted when null.
     * The value is the extension, or the root for an identifier without extension.
     */
    protected Element createIdentifier( Element elemParent, final Identifier objId, final String strUse, final ConceptDescriptor objType ) throws Exception
    {
        Element elemId = null;
        // Nothing is written for an identifier without a value, and null is returned.
        if ((objId != null) && (objId.hasValue() == true)) {
            elemId = XmlCreator.appendElementNS(elemParent, NS_FHIR, "identifier");
            appendElementOnlyWithAttributeNS(elemId, NS_FHIR, "use", "value", strUse);
            // The type goes through the single-concept createCodeableConcept overload, so a null
            // objType adds no type element.
            this.createCodeableConcept(elemId, "type", objType, null);
            final String strExtension = objId.getExtension();
            appendElementOnlyWithAttributeNS(elemId, NS_FHIR, "value", "value", ((strExtension != null) && (strExtension.equals("") == false)) ? strExtension : objId.getRoot());
        }
        return elemId;
    }

    /**
     * Writes an extension whose url attribute is strURLValue. Its value child is named value plus
     * strValueExtension, for example valueString for String, and that child's value attribute is
     * the identifier's extension, not its root. A missing suffix throws only when the identifier
     * has a value; a valueless identifier returns null without the suffix being checked.
     */
    protected Element createIdentifierExtension( Element elemParent, final String strValueExtension, final String strURLValue, final Identifier objId ) throws Exception
    {
        Element elemExtension = null;
        if ((objId != null) && (objId.hasValue() == true)) {
            if ((strValueExtension == null) || strValueExtension.equals("")) {
                throw new Exception("");
            }
            elemExtension = XmlCreator.appendElementNS(elemParent, NS_FHIR, "extension");
            XmlCreator.addAttribute(elemExtension, "url", strURLValue);
            Element elemValue = XmlCreator.appendElementNS(elemExtension, NS_FHIR, "value" + strValueExtension);				// Element extension (String, ...)
            XmlCreator.addAttribute(elemValue, "value", objId.getExtension());
        }
        return elemExtension;
    }

    /**
     * Wraps one concept into a single-entry list so both overloads share the writing logic. A null
     * or valueless concept becomes a null list, which writes nothing.
     */
    protected Element createCodeableConcept( Element elemParent,
        final String strCodeElemName,
        final ConceptDescriptor objCode,
        final String strText ) throws Exception
    {
        List<ConceptDescriptor> objCodeList = null;
        if ((objCode != null) && (objCode.hasValue() == true)) {
            objCodeList = new ArrayList<>();
            objCodeList.add(objCode);
        }
        return this.createCodeableConcept(elemParent, strCodeElemName, objCodeList, strText);
    }

    /**
     * The element name defaults to concept when blank. Each list entry becomes a coding child
     * through createCoding, which drops entries without a value, so the element can hold fewer
     * codings than entries. The optional text follows the codings.
     */
    protected Element createCodeableConcept( Element elemParent,
        final String strCodeElemName,
        final List<ConceptDescriptor> objCodeList,
        final String strText ) throws Exception
    {
        Element elemCode = null;
        if ((objCodeList != null) && (objCodeList.isEmpty() == false)) {
            String codeElemName = strCodeElemName;
            if ((codeElemName == null) || codeElemName.equals("")) {
                codeElemName = "concept";
            }
            elemCode = XmlCreator.appendElementNS(elemParent, NS_FHIR, codeElemName);
            for ( final ConceptDescriptor objCode : objCodeList ) {
                this.createCoding(elemCode, "coding", objCode);
            }
            appendElementOnlyWithAttributeNS(elemCode, NS_FHIR, "text", "value", strText);
        }
        return elemCode;
    }

    /**
     * Writes system, version, code and display in that order, each only when non-empty. The
     * element name defaults to coding, and null is returned for a valueless concept.
     */
    protected Element createCoding( Element elemParent,
        final String strCodingElemName,
        final ConceptDescriptor objCoding ) throws Exception
    {
        Element elemCoding = null;
        if ((objCoding != null) && (objCoding.hasValue() == true)) {
            String codingElemName = strCodingElemName;
            if ((codingElemName == null) || codingElemName.equals("")) {
                codingElemName = "coding";
            }
            elemCoding = XmlCreator.appendElementNS(elemParent, NS_FHIR, codingElemName);
            appendElementOnlyWithAttributeNS(elemCoding, NS_FHIR, "system", "value", objCoding.getCodeSystem());
            appendElementOnlyWithAttributeNS(elemCoding, NS_FHIR, "version", "value", objCoding.getCodeSystemVersion());
            appendElementOnlyWithAttributeNS(elemCoding, NS_FHIR, "code", "value", objCoding.getCode());
            appendElementOnlyWithAttributeNS(elemCoding, NS_FHIR, "display", "value", objCoding.getDisplay());
        }
        return elemCoding;
    }

    /**
     * Defaults the element name to valueQuantity. Children follow the order value, unit, system,
     * code. The unit child takes the unit concept's display, while the code child takes its code.
     */
    protected Element createQuantity( Element elemParent, final String strQuantityElemName, final Value objValue ) throws Exception
    {
        Element elemQuantity = null;
        if ((objValue != null) && (objValue.hasValue() == true)) {
            String quantityElemName = strQuantityElemName;
            if ((quantityElemName == null) || quantityElemName.equals("")) {
                quantityElemName = "valueQuantity";
            }
            elemQuantity = XmlCreator.appendElementNS(elemParent, NS_FHIR, quantityElemName);
            String strUnitCode = null;
            String strUnitDisplay = null;
            String strUnitSystem = null;
            // Without a unit concept, all three unit children are omitted.
            if (objValue.getUnit() != null) {
                strUnitCode = objValue.getUnit().getCode();
                strUnitDisplay = objValue.getUnit().getDisplay();
                strUnitSystem = objValue.getUnit().getCodeSystem();
            }
            String strValue = null;
            if (objValue.getValue() != null) {
                // The number text is the trimmed display of the value concept. For example,
                // display " 5 " gives 5, and display "" with code 7 gives 7.
                strValue = (objValue.getValue().getDisplay() != null) ? objValue.getValue().getDisplay().trim() : null;
                if ((strValue == null) || strValue.equals("")) {
                    // With neither display nor code, the text becomes empty and the value child is
                    // left out.
                    strValue = (objValue.getValue().getCode() != null) ? objValue.getValue().getCode() : "";
                }
            }
            appendElementOnlyWithAttributeNS(elemQuantity, NS_FHIR, "value", "value", strValue);
            appendElementOnlyWithAttributeNS(elemQuantity, NS_FHIR, "unit", "value", strUnitDisplay);
            appendElementOnlyWithAttributeNS(elemQuantity, NS_FHIR, "system", "value", strUnitSystem);
            appendElementOnlyWithAttributeNS(elemQuantity, NS_FHIR, "code", "value", strUnitCode);
        }
        return elemQuantity;
    }

    /**
     * Writes the interval's low and high quantities under an element named valueRange by default.
     * A missing end leaves only the other child.
     */
    protected Element createRange( Element elemParent, final String strRangeElemName, final ValueInterval objValueInterval ) throws Exception
    {
        Element elemRange = null;
        if ((objValueInterval != null) && (objValueInterval.hasValue() == true)) {
            String rangeElemName = strRangeElemName;
            if ((rangeElemName == null) || rangeElemName.equals("")) {
                rangeElemName = "valueRange";
            }
            elemRange = XmlCreator.appendElementNS(elemParent, NS_FHIR, rangeElemName);
            this.createQuantity(elemRange, "low", objValueInterval.getLow());
            this.createQuantity(elemRange, "high", objValueInterval.getHigh());
        }
        return elemRange;
    }

    /**
     * Uses the same interval as createRange but maps low to numerator and high to denominator,
     * under valueRatio by default.
     */
    protected Element createRatio( Element elemParent, final String strRatioElemName, final ValueInterval objValueInterval ) throws Exception
    {
        Element elemRatio = null;
        if ((objValueInterval != null) && (objValueInterval.hasValue() == true)) {
            String ratioElemName = strRatioElemName;
            if ((ratioElemName == null) || ratioElemName.equals("")) {
                ratioElemName = "valueRatio";
            }
            elemRatio = XmlCreator.appendElementNS(elemParent, NS_FHIR, ratioElemName);
            this.createQuantity(elemRatio, "numerator", objValueInterval.getLow());
            this.createQuantity(elemRatio, "denominator", objValueInterval.getHigh());
        }
        return elemRatio;
    }

    /**
     * Picks the FHIR value form from the value's data type code. The value text is computed the
     * same way as in createQuantity.
     */
    protected Element createValueX( Element elemParent, final Value objValue ) throws Exception
    {
        Element elemValue = null;
        if ((objValue != null) && (objValue.hasValue() == true)) {
            String strUnit = (objValue.getUnit() != null) && (objValue.getUnit().getCode() != null) ? objValue.getUnit().getCode() : "";
            String strValue = null;
            if (objValue.getValue() != null) {
                strValue = (objValue.getValue().getDisplay() != null) ? objValue.getValue().getDisplay().trim() : null;
                if ((strValue == null) || strValue.equals("")) {
                    strValue = (objValue.getValue().getCode() != null) ? objValue.getValue().getCode() : "";
                }
            }
            // Without a data type, the unit decides: a non-empty unit code gives PQ, otherwise ST.
            // Example: unit mg and no type gives valueQuantity, while no unit gives valueString.
            String strDataType = objValue.getDataType();
            if ((strDataType == null) || strDataType.equals("")) {
                if (strUnit.equals(""))
                    strDataType = "ST";            // String
                else
                    strDataType = "PQ";			// Physical Quantity
            }
            // ST, INT, BL and ED are all written as valueString text. A data type matched by none
            // of these branches writes nothing and returns null.
            if (strDataType.equals("ST") || strDataType.equals("INT") || strDataType.equals("BL") || strDataType.equals("ED")) {
                elemValue = appendElementOnlyWithAttributeNS(elemParent, NS_FHIR, "valueString", "value", strValue);
            } else if (strDataType.equals("PQ")) {
                elemValue = this.createQuantity(elemParent, "valueQuantity", objValue);
            } else if (strDataType.equals("CO") || strDataType.equals("CD") || strDataType.equals("CE")) {
                // Coded types become valueCodeableConcept, with the value's concept as the single
                // coding and no text.
                elemValue = this.createCodeableConcept(elemParent, "valueCodeableConcept", objValue.getValue(), null);
            } else if (strDataType.equals("TS")) {
                // With bolSetDate false, a string that yields no Date gives null. The empty string
                // then makes the helper skip valueDateTime, and null is returned.
                final DateTime datDate = this.convertStringDateToDateTime(strValue, false);
                elemValue = appendElementOnlyWithAttributeNS(elemParent, NS_FHIR, "valueDateTime", "value", (datDate != null) ? datDate.toString() : "");
            }
        }
        return elemValue;
    }

    /**
     * Collects up to two entries for each name part from the patient record and writes them as an
     * official HumanName without text. A second part is taken only when the first is non-empty;
     * for example, family A with second family B gives A then B, while an empty family drops both.
     * Returns null only for a null patient; otherwise a name element is appended even with no
     * parts.
     */
    protected Element createHumanName( Element elemParent, final String strHumanNameElemName, final EhrPatientClientDto objPatient ) throws Exception
    {
        if (objPatient != null) {
            List<String> objFamilyList = null;
            final String strFamily = objPatient.getFamilyName();
            if ((strFamily != null) && (strFamily.equals("") == false)) {
                objFamilyList = new ArrayList<>();
                objFamilyList.add(strFamily);
                final String strSecondFamily = objPatient.getSecondFamilyName();
                if ((strSecondFamily != null) && (strSecondFamily.equals("") == false)) {
                    objFamilyList.add(strSecondFamily);
                }
            }
            List<String> objGivenList = null;
            final String strGiven = objPatient.getGivenName();
            if ((strGiven != null) && (strGiven.equals("") == false)) {
                objGivenList = new ArrayList<>();
                objGivenList.add(strGiven);
                final String strSecondGiven = objPatient.getSecondGivenName();
                if ((strSecondGiven != null) && (strSecondGiven.equals("") == false)) {
                    objGivenList.add(strSecondGiven);
                }
            }
            List<String> objPrefixList = null;
            final String strPrefix = objPatient.getNamePrefix();
            if ((strPrefix != null) && (strPrefix.equals("") == false)) {
                objPrefixList = new ArrayList<>();
                objPrefixList.add(strPrefix);
                final String strSecondPrefix = objPatient.getSecondNamePrefix();
                if ((strSecondPrefix != null) && (strSecondPrefix.equals("") == false)) {
                    objPrefixList.add(strSecondPrefix);
                }
            }
            List<String> objSuffixList = null;
            final String strSuffix = objPatient.getNameSuffix();
            if ((strSuffix != null) && (strSuffix.equals("") == false)) {
                objSuffixList = new ArrayList<>();
                objSuffixList.add(strSuffix);
                final String strSecondSuffix = objPatient.getSecondNameSuffix();
                if ((strSecondSuffix != null) && (strSecondSuffix.equals("") == false)) {
                    objSuffixList.add(strSecondSuffix);
                }
            }
            return this.createHumanName(elemParent, strHumanNameElemName, "official", null, objFamilyList, objGivenList, objPrefixList, objSuffixList);
        }
        return null;
    }

    /**
     * The element name defaults to name. Children appear in the order use, text, family, given,
     * prefix, suffix, with one element per list entry and empty strings skipped by the append
     * helper.
     */
    protected Element createHumanName( Element elemParent,
        final String strHumanNameElemName,
        final String strUse,
        final String strText,
        final List<String> objFamilyList,
        final List<String> objGivenList,
        final List<String> objPrefixList,
        final List<String> objSuffixList ) throws Exception
    {
        String humanNameElemName = strHumanNameElemName;
        if ((humanNameElemName == null) || humanNameElemName.equals("")) {
            humanNameElemName = "name";
        }
        final Element elemName = XmlCreator.appendElementNS(elemParent, NS_FHIR, humanNameElemName);
        appendElementOnlyWithAttributeNS(elemName, NS_FHIR, "use", "value", strUse);
        appendElementOnlyWithAttributeNS(elemName, NS_FHIR, "text", "value", strText);
        if ((objFamilyList != null) && (objFamilyList.isEmpty() == false)) {
            for ( final String strValue : objFamilyList ) {
                appendElementOnlyWithAttributeNS(elemName, NS_FHIR, "family", "value", strValue);
            }
        }
        if ((objGivenList != null) && (objGivenList.isEmpty() == false)) {
            for ( final String strValue : objGivenList ) {
                appendElementOnlyWithAttributeNS(elemName, NS_FHIR, "given", "value", strValue);
            }
        }
        if ((objPrefixList != null) && (objPrefixList.isEmpty() == false)) {
            for ( final String strValue : objPrefixList ) {
                appendElementOnlyWithAttributeNS(elemName, NS_FHIR, "prefix", "value", strValue);
            }
        }
        if ((objSuffixList != null) && (objSuffixList.isEmpty() == false)) {
            for ( final String strValue : objSuffixList ) {
                appendElementOnlyWithAttributeNS(elemName, NS_FHIR, "suffix", "value", strValue);
            }
        }

        return elemName;
    }

    /**
     * Maps the exact codes M, F, UN and O to FHIR gender words. Any other input, including lower
     * case, empty or null, gives null.
     */
    protected String mapGenderCode( final String strGenderCode ) throws Exception
    {
        if ((strGenderCode != null) && (strGenderCode.equals("") == false)) {
            if (strGenderCode.equals("M")) {
                return "male";
            } else if (strGenderCode.equals("F")) {
                return "female";
            } else if (strGenderCode.equals("UN")) {
                return "unknown";
            } else if (strGenderCode.equals("O")) {
                return "other";
            }
        }
        return null;
    }

    /**
     * Creates the element in the parent's owner document and appends it only when both the
     * attribute name and value are non-empty, otherwise returning null. The other helpers rely on
     * this to omit empty fields. Unlike them, it is public.
     */
    public Element appendElementOnlyWithAttributeNS( Element elemParent,
        final String strNamespaceUri,
        final String strName,
        final String strAttributeName,
        final String strAttributeValue ) throws Exception
    {
        Element elemChild = null;
        if (((strAttributeName != null) && (strAttributeName.equals("") == false)) &&
            ((strAttributeValue != null) && (strAttributeValue.equals("") == false))) {
            final Element elemElement = elemParent.getOwnerDocument().createElementNS(strNamespaceUri, strName);
            elemElement.setAttribute(strAttributeName, strAttributeValue);
            elemChild = (Element) elemParent.appendChild(elemElement);
        }
        return elemChild;
    }

}
