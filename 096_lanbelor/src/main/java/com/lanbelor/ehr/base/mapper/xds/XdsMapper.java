/*
 * Converts XDS metadata objects (authors, intended recipients and IHE classifications) into client
 * DTOs and back, and turns classification DTOs into a code query parameter. Every method is static
 * and works only on its arguments, so no state is shared and calls can come in any order. Author
 * mapping is the one conversion that changes data: it can rewrite each author institution string
 * through the validator's facility mapping. Classification values can be swapped for display names
 * from a scheme set. Every method that takes a list returns null when that list is null.
 */
package com.lanbelor.ehr.base.mapper.xds;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.mapper.xds.interfaces.EhrXdsDocValidatorI;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.IntendedRecipient;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.CodeSchema;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.IntendedRecipientClientDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XdsMapper
{
    /**
     * Prints two results of the substring steps used for institution strings, with no link to the
     * mapping methods.
     */
    public static void main(String[] args)
    {
        String org = "abc^^^^^^^^^^1.2.3.4.5";
        // The OID is everything after the last '^': for "abc^^^^^^^^^^1.2.3.4.5" this prints
        // "1.2.3.4.5".
        String authorInstitutionOID = org.substring(org.lastIndexOf("^") + 1, org.length());
        System.out.println(authorInstitutionOID);
        String value = "KH";
        // Replaces everything before the first '^' with the new value, printing
        // "KH^^^^^^^^^^1.2.3.4.5"; this is the same rewrite used for mapped institutions.
        System.out.println(value + org.substring(org.indexOf("^"), org.length()));
    }

    /**
     * Copies each author into a DTO and, when the validator supplies a facility mapping attribute,
     * rewrites the institution strings. The sending facility ID and mapping name act as a shortcut
     * for the local facility. Every other OID is looked up in the validator's scheme set.
     */
    public static ArrayList<AuthorMetadataClientDto> mapAuthorMetadataToDto(List<AuthorMetadata> authors, String sendingFacilityID, String facilityMappingName, EhrXdsDocValidatorI docValidator)
    {
        // An empty list yields null, not an empty list.
        if (authors == null || authors.size() == 0)
        {
            return null;
        }
        else
        {
            ArrayList<AuthorMetadataClientDto> authorsDto = new ArrayList<>();
            for (AuthorMetadata author : authors)
            {
                AuthorMetadataClientDto authorDto = new AuthorMetadataClientDto();
                // The casts require the getters to return ArrayList instances or null; any other
                // List type throws ClassCastException.
                ArrayList<String> authorInstitutionList = (ArrayList<String>)author.getAuthorInstitution();
                authorDto.setInstitution(authorInstitutionList);
                authorDto.setPerson(author.getAuthorPerson());
                authorDto.setTelecommunication((ArrayList<String>)author.getAuthorTelecommunication());
                authorDto.setRole((ArrayList<String>)author.getAuthorRole());
                authorDto.setSpecialty((ArrayList<String>)author.getAuthorSpeciality());

                // Replace the organisationOIDs from Author to the local ones
                if (docValidator != null && docValidator.getFacilityMappingAttribute() != null && authorInstitutionList != null)
                {
                    // A new list is built so the author's own institution list stays unchanged;
                    // every input entry adds exactly one output entry, so order and count are
                    // kept.
                    ArrayList<String> mappedAuthorInstitutionList = new ArrayList<>();
                    for (String authorInstitution : authorInstitutionList)
                    {
                        // OID is supposed to be always the last part
                        String authorInstitutionOID = authorInstitution.substring(authorInstitution.lastIndexOf("^")+1, authorInstitution.length());
                        // With no '^', lastIndexOf gives -1 and the whole string becomes the OID.
                        // A string ending in '^' gives an empty OID and is kept unchanged.
                        if (authorInstitutionOID.isEmpty())
                        {
                            mappedAuthorInstitutionList.add(authorInstitution);
                            continue;
                        }
                        // Removing both URN prefixes lets "urn:oid:1.2.3" and "1.2.3" match the
                        // same facility.
                        authorInstitutionOID = authorInstitutionOID.replace("urn:oid:", "");
                        authorInstitutionOID = authorInstitutionOID.replace("urn:uuid:", "");
                        if (sendingFacilityID != null && sendingFacilityID.contains(authorInstitutionOID) && facilityMappingName != null)
                        {
                            // Only the part before the first '^' is replaced: "Clinic^^^1.2.3"
                            // becomes "KH^^^1.2.3" with name "KH". Without any '^', the whole
                            // entry becomes the name.
                            mappedAuthorInstitutionList.add(facilityMappingName + authorInstitution.substring(authorInstitution.indexOf("^") < 0 ? authorInstitution.length() : authorInstitution.indexOf("^"), authorInstitution.length()) );
                        }
                        else
                        {
                            CodeObject facilityCodeObject = null;
                            try
                            {
                                // The validator must return a non-null scheme set here whenever it
                                // returns a mapping attribute. A CodeSystemException is printed
                                // and treated as not found.
                                facilityCodeObject = (CodeObject)docValidator.getFacilityMapping().getCI(authorInstitutionOID);
                            }
                            catch (CodeSystemException e)
                            {
                                e.printStackTrace();
                            }
                            if (facilityCodeObject == null)
                            {
                                // Fallback when the direct lookup finds nothing: a linear scan of
                                // the child codes, matching the OID against either key or value.
                                // The first hit wins.
                                List<CodeObject> codeObjectList = docValidator.getFacilityMapping().getChilds();
                                if (codeObjectList != null)
                                {
                                    for (CodeObject o : codeObjectList)
                                    {
                                        if (o.getKey().equals(authorInstitutionOID) || o.getValue().equals(authorInstitutionOID))
                                        {
                                            facilityCodeObject = o;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (facilityCodeObject == null)
                            {
                                mappedAuthorInstitutionList.add(authorInstitution);
                            }
                            else
                            {
                                // A code without the attribute, or with an empty value, leaves the
                                // entry as it was.
                                if (facilityCodeObject.getAttrVal(docValidator.getFacilityMappingAttribute()) != null && !facilityCodeObject.getAttrVal(docValidator.getFacilityMappingAttribute()).isEmpty())
                                {
                                    mappedAuthorInstitutionList.add(facilityCodeObject.getAttrVal(docValidator.getFacilityMappingAttribute()) + authorInstitution.substring(authorInstitution.indexOf("^") < 0 ? authorInstitution.length() : authorInstitution.indexOf("^"), authorInstitution.length()) );
                                }
                                else
                                {
                                    mappedAuthorInstitutionList.add(authorInstitution);
                                }
                            }
                        }
                    }
                    // Overwrites the unmapped list set earlier, so DTOs hold rewritten
                    // institutions only when mapping ran.
                    authorDto.setInstitution(mappedAuthorInstitutionList);
                }
                authorsDto.add(authorDto);
            }
            return authorsDto;
        }
    }

    /**
     * Reverse of the author mapping. Institutions are copied as they are in the DTO, so any
     * facility rewrite is not undone. Null or empty input gives null.
     */
    public static List<AuthorMetadata> mapDtoToAuthorMetadata(List<AuthorMetadataClientDto> authorsDto)
    {
        if (authorsDto == null || authorsDto.size() == 0)
        {
            return null;
        }
        else
        {
            List<AuthorMetadata> authors = new ArrayList<>();
            for (AuthorMetadataClientDto authorDto : authorsDto)
            {
                AuthorMetadata author = new AuthorMetadata(authorDto.getInstitution(), authorDto.getPerson(),
                    authorDto.getTelecommunication());
                author.setAuthorRole(authorDto.getRole());
                author.setAuthorSpeciality(authorDto.getSpecialty());
                authors.add(author);
            }
            return authors;
        }
    }

    /**
     * Unlike the author mapping, an empty list gives an empty list. Null elements become null
     * entries through the single-item mapper.
     */
    public static ArrayList<IntendedRecipientClientDto> mapIntendedRecipientsToDtos(List<IntendedRecipient> intRecips)
    {
        if (intRecips != null)
        {
            ArrayList<IntendedRecipientClientDto> dtos = new ArrayList<>();
            for (IntendedRecipient recipient : intRecips)
            {
                IntendedRecipientClientDto dto = mapIntendedRecipientToDto(recipient);
                dtos.add(dto);
            }
            return dtos;
        }
        else
        {
            return null;
        }
    }

    public static IntendedRecipientClientDto mapIntendedRecipientToDto(IntendedRecipient intRecip)
    {
        if (intRecip != null)
        {
            IntendedRecipientClientDto dto = new IntendedRecipientClientDto();
            dto.setOrganisation(intRecip.getOrganisation());
            dto.setPerson(intRecip.getPerson());
            dto.setINet(intRecip.getInet());
            return dto;
        }
        else
        {
            return null;
        }
    }

    /**
     * Elements must be non-null, since each is read directly.
     */
    public static List<IntendedRecipient> mapDtoToIntendedRecipient(List<IntendedRecipientClientDto> recipients)
    {
        if(recipients == null)
        {
            return null;
        }
        List<IntendedRecipient> ir = new ArrayList<IntendedRecipient>();
        for(IntendedRecipientClientDto recipient : recipients)
        {
            ir.add(new IntendedRecipient(recipient.getOrganisation(), recipient.getPerson(), recipient.getINet()));
        }
        return ir;
    }

    /**
     * Null classifications are skipped, so the result can be shorter than the input.
     */
    public static ArrayList<IHEClassificationClientDto> mapIHEClassificationsToDtos(List<IHEClassification> iheClfs, SchemeSet schemeSet)
    {
        if (iheClfs != null)
        {
            ArrayList<IHEClassificationClientDto> dtos = new ArrayList<>();
            for (IHEClassification classification : iheClfs)
            {
                IHEClassificationClientDto dto = mapIHEClassificationToDto(classification, schemeSet);
                if (dto != null)
                {
                    dtos.add(dto);
                }
            }
            return dtos;
        }
        else
        {
            return null;
        }
    }

    /**
     * The value becomes the scheme set's display text for the node representation when a code is
     * found. With no scheme set, a missing code or a lookup exception, the original value is kept.
     */
    public static IHEClassificationClientDto mapIHEClassificationToDto(IHEClassification iheClf, SchemeSet schemeSet)
    {
        if (iheClf != null)
        {
            IHEClassificationClientDto dto = new IHEClassificationClientDto();
            dto.setNodeRepresentation(iheClf.getNodeRepresentation());
            if (schemeSet == null)
            {
                dto.setValue(iheClf.getValue());
            }
            else
            {
                Code languageCode = null;
                try
                {
                    languageCode = schemeSet.getCode(iheClf.getNodeRepresentation());
                }
                catch (CodeSystemException e)
                {
                    e.printStackTrace();
                }
                if (languageCode == null)
                {
                    dto.setValue(iheClf.getValue());
                }
                else
                {
                    dto.setValue(languageCode.getDisplay());
                }
            }
            // getSchema() must not return null here; the list is copied into a new array.
            dto.setSchema((String[])iheClf.getSchema().toArray(new String[0]));
            return dto;
        }
        else
        {
            return null;
        }
    }

    /**
     * Null DTOs are skipped; the schema array is copied into a modifiable list.
     */
    public static List<IHEClassification> mapDtosToIHEClassifications(ArrayList<IHEClassificationClientDto> dtos)
    {
        if (dtos != null)
        {
            List<IHEClassification> ihes = new ArrayList<>();
            for (IHEClassificationClientDto dto : dtos)
            {
                IHEClassification classification = mapDtoToIHEClassification(dto);
                if (classification != null)
                {
                    ihes.add(classification);
                }
            }
            return ihes;
        }

        return null;
    }

    public static IHEClassification mapDtoToIHEClassification(IHEClassificationClientDto dto)
    {
        if (dto != null)
        {
            return new IHEClassification(dto.getNodeRepresentation(), dto.getValue(), convertStringArrayToList(dto.getSchema()));
        }
        else
        {
            return null;
        }
    }

    private static CodeSchema mapDtoToCodeSchema(IHEClassificationClientDto dto)
    {
        if (dto != null)
        {
            // Only the first schema entry is used. A null array gives a null scheme, but an empty
            // array throws ArrayIndexOutOfBoundsException.
            return new CodeSchema(dto.getNodeRepresentation(), (dto.getSchema()==null?null:dto.getSchema()[0]));
        }
        else
        {
            return null;
        }
    }
    /**
     * Builds one code schema per DTO in list order and passes the combination string through
     * unchanged. Null or empty input gives null. Null DTOs leave null slots in the array.
     */
    public static CodeQueryParameter mapDtosToCodeQueryParameter(ArrayList<IHEClassificationClientDto> dtos, String combination)
    {
        if (dtos != null && dtos.size() != 0)
        {
            CodeSchema[] ihes = new CodeSchema[dtos.size()];
            for (int i=0; i<dtos.size(); i++)
            {
                ihes[i] = mapDtoToCodeSchema(dtos.get(i));
            }
            return new CodeQueryParameter(ihes, combination);
        }
        else
        {
            return null;
        }
    }

    public static List<String> convertStringArrayToList(String[] strA)
    {
        if (strA != null)
        {
            // Copying into an ArrayList makes the result resizable, unlike the fixed-size view
            // from Arrays.asList.
            return new ArrayList<>(Arrays.asList(strA));
        }

        return null;
    }
}
