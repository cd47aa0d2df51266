/*
 * Converts directory entries for users, organizer events and organizer organizations into their
 * DTO counterparts and back. Each single-object mapper returns null for null input; otherwise it
 * builds a new target and copies fields one by one. Each list mapper runs the matching
 * single-object mapper on every element, so order and size are kept. Multi-valued attributes go
 * through arrayToList and listToArray, and the user photo goes through the Base64 helpers between
 * byte[][] and a string. The class keeps no state, so its methods can be called in any order.
 */
package com.lanbelor.ldap.user.covidstayfree.mapper;

import com.lanbelor.covidstayfree.dto.CovidStayFreeKeycloakUserDto;
import com.lanbelor.covidstayfree.dto.CovidStayFreeOrganizerEventDto;
import com.lanbelor.covidstayfree.dto.CovidStayFreeOrganizerOrganizationDto;
import com.lanbelor.ldap.user.covidstayfree.objectclass.CovidStayFreeKeycloakUser;
import com.lanbelor.ldap.user.covidstayfree.objectclass.CovidStayFreeOrganizerEvent;
import com.lanbelor.ldap.user.covidstayfree.objectclass.CovidStayFreeOrganizerOrganization;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * Every method is static. The DTO-to-entry mappers skip a null unique identifier and null member
 * lists, so the target keeps whatever the entry class starts with for those.
 */
public class CovidStayFreeDtoMapper {

    public CovidStayFreeDtoMapper() {
    }

    /**
     * A null event gives null. Otherwise every field, null or not, is copied to a new DTO without
     * conversion, so the DTO holds the same references as the entry.
     */
    public static CovidStayFreeOrganizerEventDto mapEventToDto(CovidStayFreeOrganizerEvent toMap){

        CovidStayFreeOrganizerEventDto dto  = null;

        if (toMap != null){
            dto = new CovidStayFreeOrganizerEventDto();
            dto.setUniqueIdentifier(toMap.getUniqueIdentifier());
            dto.setName(toMap.getName());
            dto.setStartDate(toMap.getStartDate());
            dto.setEndDate(toMap.getEndDate());
            dto.setCountry(toMap.getCountry());
            dto.setCity(toMap.getCity());
            dto.setStreet(toMap.getStreet());
            dto.setPostalCode(toMap.getPostalCode());
            dto.setDescription(toMap.getDescription());
            dto.setOwner(toMap.getOwner());
        }

        return dto;
    }

    /**
     * A null list gives null rather than an empty list. A null element maps to a null entry at the
     * same index, so a list of 3 with one null gives 3 results, one of them null.
     */
    public static List<CovidStayFreeOrganizerEventDto> mapEventsToDtos(List<CovidStayFreeOrganizerEvent> toMap){

        List<CovidStayFreeOrganizerEventDto> dtos = null;

        if (toMap != null){

            // Sizing to the input avoids regrowth, since exactly one result is added per source
            // element.
            dtos = new ArrayList<>(toMap.size());

            for (CovidStayFreeOrganizerEvent currentToMap : toMap){
                CovidStayFreeOrganizerEventDto dto = CovidStayFreeDtoMapper.mapEventToDto(currentToMap);
                dtos.add(dto);
            }
        }

        return dtos;
    }

    /**
     * The member and uniqueMember arrays become new ArrayLists through arrayToList. Changing the
     * DTO lists therefore leaves the entry's arrays untouched, and a null array stays null.
     */
    public static CovidStayFreeOrganizerOrganizationDto mapOrganizationToDto(CovidStayFreeOrganizerOrganization toMap){

        CovidStayFreeOrganizerOrganizationDto dto = null;

        if (toMap != null){
            dto = new CovidStayFreeOrganizerOrganizationDto();
            dto.setUniqueIdentifier(toMap.getUniqueIdentifier());
            dto.setName(toMap.getName());
            dto.setTelephoneNumber(toMap.getTelephoneNumber());
            dto.setMail(toMap.getMail());
            dto.setCountry(toMap.getCountry());
            dto.setCity(toMap.getCity());
            dto.setStreet(toMap.getStreet());
            dto.setHouseNumber(toMap.getHouseNumber());
            dto.setPostalCode(toMap.getPostalCode());
            dto.setCountryBilling(toMap.getCountryBilling());
            dto.setCityBilling(toMap.getCityBilling());
            dto.setStreetBilling(toMap.getStreetBilling());
            dto.setHouseNumberBilling(toMap.getHouseNumberBilling());
            dto.setPostalCodeBilling(toMap.getPostalCodeBilling());
            dto.setCompanyNameBilling(toMap.getCompanyNameBilling());
            dto.setVatIdBilling(toMap.getVatIdBilling());
            dto.setContactPerson(toMap.getContactPerson());
            dto.setVatId(toMap.getVatId());
            // arrayToList returns null for a null array, so an entry without members yields a DTO
            // whose member list is null, not empty.
            dto.setMember(arrayToList(toMap.getMember()));
            dto.setUniqueMember(arrayToList(toMap.getUniqueMember()));
            dto.setDescription(toMap.getDescription());
            dto.setEventBound(toMap.isEventBound());
        }

        return dto;
    }

    /**
     * Same contract as mapEventsToDtos: a null list gives null, and null elements give null slots.
     */
    public static List<CovidStayFreeOrganizerOrganizationDto> mapOrganizationsToDtos(List<CovidStayFreeOrganizerOrganization> toMap){

        List<CovidStayFreeOrganizerOrganizationDto> dtos = null;

        if (toMap != null){

            dtos = new ArrayList<>(toMap.size());

            for (CovidStayFreeOrganizerOrganization currentToMap : toMap){
                CovidStayFreeOrganizerOrganizationDto dto = CovidStayFreeDtoMapper.mapOrganizationToDto(currentToMap);
                dtos.add(dto);
            }
        }

        return dtos;
    }

    /**
     * Copies the scalar fields directly. The photo is re-encoded from binary to Base64 text, and
     * the multi-valued member, uniqueMember and testKitIds arrays become lists. No password is
     * read from the entry, so the DTO password is never filled here.
     */
    public static CovidStayFreeKeycloakUserDto mapUserToDto(CovidStayFreeKeycloakUser toMap){

        CovidStayFreeKeycloakUserDto dto = null;

        if (toMap != null){

            dto = new CovidStayFreeKeycloakUserDto();

            dto.setTitle(toMap.getTitle());
            dto.setUniqueIdentifier(toMap.getUniqueIdentifier());
            dto.setGivenName(toMap.getGivenName());
            dto.setSurname(toMap.getSurname());
            dto.setBirthdate(toMap.getBirthdate());
            dto.setGender(toMap.getGender());
            dto.setCitizenship(toMap.getCitizenship());
            dto.setPatientId(toMap.getPatientId());
            dto.setPatientIdReg(toMap.getPatientIdReg());
            dto.setSsn(toMap.getSsn());
            dto.setPassportId(toMap.getPassportId());
            dto.setCountry(toMap.getCountry());
            dto.setCity(toMap.getCity());
            dto.setStreet(toMap.getStreet());
            dto.setHouseNumber(toMap.getHouseNumber());
            dto.setPostalCode(toMap.getPostalCode());
            dto.setTelephoneNumber(toMap.getTelephoneNumber());
            dto.setMail(toMap.getMail());
            dto.setCountryBilling(toMap.getCountryBilling());
            dto.setCityBilling(toMap.getCityBilling());
            dto.setStreetBilling(toMap.getStreetBilling());
            dto.setHouseNumberBilling(toMap.getHouseNumberBilling());
            dto.setPostalCodeBilling(toMap.getPostalCodeBilling());
            dto.setCompanyNameBilling(toMap.getCompanyNameBilling());
            dto.setVatIdBilling(toMap.getVatIdBilling());
            dto.setUsername(toMap.getUsername());
            dto.setTosVersion(toMap.getTosVersion());
            dto.setTosAccept(toMap.getTosAccept());
            dto.setDpVersion(toMap.getDpVersion());
            dto.setDpAccept(toMap.getDpAccept());
            dto.setAllowScience(toMap.getAllowScience());
            // Only the first stored photo value is encoded. A missing or empty photo gives null.
            dto.setPhotoBase64(convertJpegPhoto(toMap.getJpegPhotoBinary()));
            dto.setMember(arrayToList(toMap.getMember()));
            dto.setUniqueMember(arrayToList(toMap.getUniqueMember()));
            dto.setTestKitIds(arrayToList(toMap.getTestKitIds()));
            dto.setPreviousInfectionDate(toMap.getPreviousInfectionDate());
        }

        return dto;
    }

    /**
     * Same contract as the other list mappers, using mapUserToDto for each element.
     */
    public static List<CovidStayFreeKeycloakUserDto> mapUsersToDtos(List<CovidStayFreeKeycloakUser> toMap){

        List<CovidStayFreeKeycloakUserDto> dtos = null;

        if (toMap != null){

            dtos = new ArrayList<>(toMap.size());

            for (CovidStayFreeKeycloakUser currentToMap : toMap){
                CovidStayFreeKeycloakUserDto dto = CovidStayFreeDtoMapper.mapUserToDto(currentToMap);
                dtos.add(dto);
            }
        }

        return dtos;
    }

    /**
     * Delegates with a null DN, so the new entry gets no DN from this mapper.
     */
    public static CovidStayFreeKeycloakUser mapDtoToUser(CovidStayFreeKeycloakUserDto toMap){
        return CovidStayFreeDtoMapper.mapDtoToUser(null,toMap);
    }

    /**
     * Builds a new entry from the DTO. The DN is applied only when it is non-empty. Scalar fields
     * are copied even when null, but a null unique identifier, null member lists, a null password
     * and null test kit ids are skipped, so those attributes stay as the new object's constructor
     * left them.
     */
    public static CovidStayFreeKeycloakUser mapDtoToUser(String dn,CovidStayFreeKeycloakUserDto toMap){

        CovidStayFreeKeycloakUser ldapObject = null;

        if (toMap != null){

            ldapObject = new CovidStayFreeKeycloakUser();

            // An empty string is treated like null here, so passing "" is the same as calling the
            // one-argument overload.
            if (dn != null && !dn.isEmpty()){
                ldapObject.setDN(dn);
            }

            ldapObject.setTitle(toMap.getTitle());
            if (toMap.getUniqueIdentifier() != null){
                ldapObject.setUniqueIdentifier(toMap.getUniqueIdentifier());
            }
            ldapObject.setGivenName(toMap.getGivenName());
            ldapObject.setSurname(toMap.getSurname());
            ldapObject.setBirthdate(toMap.getBirthdate());
            ldapObject.setGender(toMap.getGender());
            ldapObject.setCitizenship(toMap.getCitizenship());
            ldapObject.setPatientId(toMap.getPatientId());
            ldapObject.setPatientIdReg(toMap.getPatientIdReg());
            ldapObject.setSsn(toMap.getSsn());
            ldapObject.setPassportId(toMap.getPassportId());
            ldapObject.setCountry(toMap.getCountry());
            ldapObject.setCity(toMap.getCity());
            ldapObject.setStreet(toMap.getStreet());
            ldapObject.setHouseNumber(toMap.getHouseNumber());
            ldapObject.setPostalCode(toMap.getPostalCode());
            ldapObject.setTelephoneNumber(toMap.getTelephoneNumber());
            ldapObject.setMail(toMap.getMail());
            ldapObject.setCountryBilling(toMap.getCountryBilling());
            ldapObject.setCityBilling(toMap.getCityBilling());
            ldapObject.setStreetBilling(toMap.getStreetBilling());
            ldapObject.setHouseNumberBilling(toMap.getHouseNumberBilling());
            ldapObject.setPostalCodeBilling(toMap.getPostalCodeBilling());
            ldapObject.setCompanyNameBilling(toMap.getCompanyNameBilling());
            ldapObject.setVatIdBilling(toMap.getVatIdBilling());
            ldapObject.setUsername(toMap.getUsername());
            ldapObject.setTosVersion(toMap.getTosVersion());
            ldapObject.setTosAccept(toMap.getTosAccept());
            ldapObject.setDpVersion(toMap.getDpVersion());
            ldapObject.setDpAccept(toMap.getDpAccept());
            ldapObject.setAllowScience(toMap.getAllowScience());
            // A null or blank photo string becomes a null photo. A string outside the Base64
            // alphabet makes the decoder throw IllegalArgumentException, which propagates out of
            // this mapper.
            ldapObject.setJpegPhoto(convertJpegPhoto(toMap.getPhotoBase64()));

            if (toMap.getMember() != null){
                // The empty String[0] only fixes the runtime type; toArray allocates a new array
                // of the right length, for example 2 members give a String[2].
                ldapObject.setMember(listToArray(toMap.getMember(), new String[0]));
            }

            if (toMap.getUniqueMember() != null){
                ldapObject.setUniqueMember(listToArray(toMap.getUniqueMember(), new String[0]));
            }

            if (toMap.getUserPassword() != null){
                // The password is passed with a null second argument; what addUserPassword does
                // with it is decided by the entry class.
                ldapObject.addUserPassword(toMap.getUserPassword(),null);
            }

            if (toMap.getTestKitIds() != null){
                ldapObject.setTestKitId(listToArray(toMap.getTestKitIds(), new String[0]));
            }

            ldapObject.setPreviousInfectionDate(toMap.getPreviousInfectionDate());
        }


        return ldapObject;

    }

    /**
     * Updates an entry the caller already holds and returns the same reference. If either argument
     * is null, nothing changes and the second argument is returned as is, which may be null.
     * Fields absent from this method keep their current values on the entry, including
     * patientIdReg, passportId, both house numbers, the photo, the test kit ids and the previous
     * infection date.
     */
    public static CovidStayFreeKeycloakUser mapDtoToUserExisting(CovidStayFreeKeycloakUserDto toMap, CovidStayFreeKeycloakUser ldapObject){

        if (toMap != null && ldapObject != null){

            ldapObject.setTitle(toMap.getTitle());
            if (toMap.getUniqueIdentifier() != null){
                ldapObject.setUniqueIdentifier(toMap.getUniqueIdentifier());
            }
            ldapObject.setGivenName(toMap.getGivenName());
            ldapObject.setSurname(toMap.getSurname());
            ldapObject.setBirthdate(toMap.getBirthdate());
            ldapObject.setGender(toMap.getGender());
            ldapObject.setCitizenship(toMap.getCitizenship());
            ldapObject.setPatientId(toMap.getPatientId());
            ldapObject.setSsn(toMap.getSsn());
            ldapObject.setCountry(toMap.getCountry());
            ldapObject.setCity(toMap.getCity());
            ldapObject.setStreet(toMap.getStreet());
            ldapObject.setPostalCode(toMap.getPostalCode());
            ldapObject.setTelephoneNumber(toMap.getTelephoneNumber());
            ldapObject.setMail(toMap.getMail());
            ldapObject.setCountryBilling(toMap.getCountryBilling());
            ldapObject.setCityBilling(toMap.getCityBilling());
            ldapObject.setStreetBilling(toMap.getStreetBilling());
            ldapObject.setPostalCodeBilling(toMap.getPostalCodeBilling());
            ldapObject.setCompanyNameBilling(toMap.getCompanyNameBilling());
            ldapObject.setVatIdBilling(toMap.getVatIdBilling());
            ldapObject.setUsername(toMap.getUsername());
            ldapObject.setTosVersion(toMap.getTosVersion());
            ldapObject.setTosAccept(toMap.getTosAccept());
            ldapObject.setDpVersion(toMap.getDpVersion());
            ldapObject.setDpAccept(toMap.getDpAccept());
            ldapObject.setAllowScience(toMap.getAllowScience());

            // A null member list leaves the existing members in place; an empty list replaces them
            // with an empty array.
            if (toMap.getMember() != null){
                ldapObject.setMember(listToArray(toMap.getMember(), new String[0]));
            }

            if (toMap.getUniqueMember() != null){
                ldapObject.setUniqueMember(listToArray(toMap.getUniqueMember(), new String[0]));
            }

            // addUserPassword is called for every non-null password, so what happens to earlier
            // password values depends on that method.
            if (toMap.getUserPassword() != null){
                ldapObject.addUserPassword(toMap.getUserPassword(),null);
            }
        }

        return ldapObject;
    }

    /**
     * Uses the one-argument mapDtoToUser, so none of the produced entries gets a DN. A null list
     * gives null, and null elements give null entries.
     */
    public static List<CovidStayFreeKeycloakUser> mapDtosToUsers(List<CovidStayFreeKeycloakUserDto> toMap){

        List<CovidStayFreeKeycloakUser> ldapObjects = null;

        if (toMap != null){

            ldapObjects = new ArrayList<>(toMap.size());

            for (CovidStayFreeKeycloakUserDto currentToMap : toMap){
                CovidStayFreeKeycloakUser ldapObject = CovidStayFreeDtoMapper.mapDtoToUser(currentToMap);
                ldapObjects.add(ldapObject);
            }
        }

        return ldapObjects;
    }

    /**
     * Delegates with a null DN, so the resulting entry gets no DN from this mapper.
     */
    public static CovidStayFreeOrganizerEvent mapDtoToEvent(CovidStayFreeOrganizerEventDto toMap){
        return CovidStayFreeDtoMapper.mapDtoToEvent(null, toMap);
    }

    /**
     * A non-empty DN is applied first. A null unique identifier is skipped so the entry keeps its
     * own, while every other field is copied even when null.
     */
    public static CovidStayFreeOrganizerEvent mapDtoToEvent(String dn, CovidStayFreeOrganizerEventDto toMap){

        CovidStayFreeOrganizerEvent ldapObject = null;

        if (toMap != null){

            ldapObject =  new CovidStayFreeOrganizerEvent();

            if (dn != null && !dn.isEmpty()){
                ldapObject.setDN(dn);
            }

            if (toMap.getUniqueIdentifier() != null){
                ldapObject.setUniqueIdentifier(toMap.getUniqueIdentifier());
            }
            ldapObject.setName(toMap.getName());
            ldapObject.setStartDate(toMap.getStartDate());
            ldapObject.setEndDate(toMap.getEndDate());
            ldapObject.setCountry(toMap.getCountry());
            ldapObject.setCity(toMap.getCity());
            ldapObject.setStreet(toMap.getStreet());
            ldapObject.setPostalCode(toMap.getPostalCode());
            ldapObject.setDescription(toMap.getDescription());
            ldapObject.setOwner(toMap.getOwner());
        }

        return ldapObject;
    }

    /**
     * Element-wise mapping through the DN-less overload, keeping positions; a null input list
     * yields null.
     */
    public static List<CovidStayFreeOrganizerEvent> mapDtosToEvents(List<CovidStayFreeOrganizerEventDto> toMap){

        List<CovidStayFreeOrganizerEvent> ldapObjects = null;

        if (toMap != null){

            ldapObjects = new ArrayList<>(toMap.size());

            for (CovidStayFreeOrganizerEventDto currentToMap : toMap ){
                CovidStayFreeOrganizerEvent ldapObject = CovidStayFreeDtoMapper.mapDtoToEvent(currentToMap);
                ldapObjects.add(ldapObject);
            }
        }
        return ldapObjects;
    }


    /**
     * Delegates with a null DN, leaving DN handling to the two-argument overload.
     */
    public static CovidStayFreeOrganizerOrganization mapDtoToOrganization(CovidStayFreeOrganizerOrganizationDto toMap){
        return CovidStayFreeDtoMapper.mapDtoToOrganization(null,toMap);
    }

    /**
     * Mirrors mapOrganizationToDto in reverse. Member lists are turned back into String arrays
     * only when present, and eventBound is copied as a plain value.
     */
    public static CovidStayFreeOrganizerOrganization mapDtoToOrganization(String dn, CovidStayFreeOrganizerOrganizationDto toMap){

        CovidStayFreeOrganizerOrganization ldapObject = null;

        if (toMap != null){

            ldapObject =  new CovidStayFreeOrganizerOrganization();

            if (dn != null && !dn.isEmpty()){
                ldapObject.setDN(dn);
            }

            if (toMap.getUniqueIdentifier() != null){
                ldapObject.setUniqueIdentifier(toMap.getUniqueIdentifier());
            }
            ldapObject.setName(toMap.getName());
            ldapObject.setTelephoneNumber(toMap.getTelephoneNumber());
            ldapObject.setMail(toMap.getMail());
            ldapObject.setCountry(toMap.getCountry());
            ldapObject.setCity(toMap.getCity());
            ldapObject.setStreet(toMap.getStreet());
            ldapObject.setHouseNumber(toMap.getHouseNumber());
            ldapObject.setPostalCode(toMap.getPostalCode());
            ldapObject.setCountryBilling(toMap.getCountryBilling());
            ldapObject.setCityBilling(toMap.getCityBilling());
            ldapObject.setStreetBilling(toMap.getStreetBilling());
            ldapObject.setHouseNumberBilling(toMap.getHouseNumberBilling());
            ldapObject.setPostalCodeBilling(toMap.getPostalCodeBilling());
            ldapObject.setCompanyNameBilling(toMap.getCompanyNameBilling());
            ldapObject.setVatIdBilling(toMap.getVatIdBilling());
            ldapObject.setContactPerson(toMap.getContactPerson());
            ldapObject.setVatId(toMap.getVatId());

            if (toMap.getMember() != null){
                ldapObject.setMember(listToArray(toMap.getMember(), new String[0]));
            }

            if (toMap.getUniqueMember() != null){
                ldapObject.setUniqueMember(listToArray(toMap.getUniqueMember(), new String[0]));
            }

            ldapObject.setDescription(toMap.getDescription());
            ldapObject.setEventBound(toMap.isEventBound());
        }

        return ldapObject;
    }

    /**
     * Element-wise mapping through the DN-less overload; a null list gives null and null elements
     * stay null at their index.
     */
    public static List<CovidStayFreeOrganizerOrganization> mapDtosToOrganizations(List<CovidStayFreeOrganizerOrganizationDto> toMap){

        List<CovidStayFreeOrganizerOrganization> ldapObjects = null;

        if (toMap != null){

            ldapObjects = new ArrayList<>(toMap.size());

            for (CovidStayFreeOrganizerOrganizationDto currentToMap : toMap ){
                CovidStayFreeOrganizerOrganization ldapObject = CovidStayFreeDtoMapper.mapDtoToOrganization(currentToMap);
                ldapObjects.add(ldapObject);
            }
        }
        return ldapObjects;
    }

    /**
     * Arrays.asList only wraps the array, so its contents are copied into a new ArrayList. The
     * result can then grow or shrink, and changing it does not touch the array.
     */
    protected static <T> List<T> arrayToList(T[] array){

        List<T> list = null;

        if (array != null){
            List<T> listArrays = Arrays.asList(array);
            list = new ArrayList<>(listArrays);
        }

        return list;
    }

    /**
     * Returns null if either argument is null. Passing a zero-length typed array makes toArray
     * allocate a new array of the list's size and element type.
     */
    protected static <T> T[] listToArray(List<T> list, T[] arrayType){

        T[] array = null;

        if (list != null && arrayType != null){
            array = list.toArray(arrayType);
        }

        return array;
    }

    /**
     * Returns the first element, or null for a null or zero-length array. A null first element
     * also gives null, so the two cases look the same.
     */
    protected static <T> T getFirstArrayEntry(T[] array){
        T valueToReturn = null;

        if (array != null && array.length > 0){
            valueToReturn = array[0];
        }

        return valueToReturn;
    }

    /**
     * Only the shape comes from the input: an array of length 3 gives a 3-by-1 array whose slots
     * are all null. The input's values are not copied into it.
     */
    protected static <T> T[][] createArrayForSingleEntry(T[] arrayEntry){

        T[][] arrayToReturn = null;

        if(arrayEntry != null){
            // The array is created as Object[][] and cast to T[][]; the generic cast is unchecked
            // at compile time.
            arrayToReturn = (T[][]) new Object[arrayEntry.length][1];
        }

        return arrayToReturn;
    }

    /**
     * Null or zero-length input gives null, not an empty string. For example, the bytes 1, 2, 3
     * encode to "AQID".
     */
    protected static String encodeBase64(byte[] bytes){

        if(bytes != null && bytes.length > 0){
            try
            {
                // Base64 output is plain ASCII, so decoding it as UTF-8 gives the same characters.
                return new String(Base64.getEncoder().encode(bytes), "UTF-8");

            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a standard charset on every Java platform, so this branch is not
                // expected to run; if it did, the method would fall through and return null.
                e.printStackTrace();
            }
        }

        return null;

    }

    /**
     * Null, empty or whitespace-only text gives null. The trim is used only for this check: the
     * original string is decoded, and the basic decoder rejects surrounding spaces or other
     * non-alphabet characters with IllegalArgumentException.
     */
    protected static byte[] decodeBase64(String base64){

        if (base64 != null && !base64.trim().isEmpty()){
            return Base64.getDecoder().decode(base64);
        }

        return null;

    }

    /**
     * Wraps the decoded bytes as the single value of a multi-valued binary attribute, so "AQID"
     * becomes one value holding 1, 2, 3. Input that decodes to nothing gives null.
     */
    protected static byte[][] convertJpegPhoto(String base64){

        byte[] decodedJpegPhoto = CovidStayFreeDtoMapper.decodeBase64(base64);

        if(decodedJpegPhoto != null && decodedJpegPhoto.length > 0){
            return new byte[][]{decodedJpegPhoto};
        }

        return null;
    }

    /**
     * Encodes only the first binary value and ignores any others. A null or zero-length outer
     * array gives null, and a null or empty first value also gives null through encodeBase64.
     */
    protected static String convertJpegPhoto(byte[][] bytes){

        if (bytes != null && bytes.length > 0){
            return CovidStayFreeDtoMapper.encodeBase64(bytes[0]);
        }

        return null;
    }



}
