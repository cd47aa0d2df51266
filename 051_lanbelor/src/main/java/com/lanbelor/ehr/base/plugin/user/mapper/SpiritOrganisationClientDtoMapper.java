package com.lanbelor.ehr.base.plugin.user.mapper;

import com.lanbelor.ldap.objectclass.core.Organization;
import com.melvitro.cldto.base.creator.DtoGroupCreatorFacCl;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.creator.DtoCreatorFacClUSER;
import com.melvitro.cldtouser.shared.DtoInfoFacUSER;

import java.util.ArrayList;
import java.util.List;

/**
 * Mapper of {@link SpiritOrganisationClientDto} to {@link Organization}
 * and reverse.
 */
public class SpiritOrganisationClientDtoMapper
{
  /**
   * Registers the USER DTO creator factory when the class loads. A failure is only printed, so the
   * class still loads without it.
   */
  static
  {
    try
    {
      DtoInfoFacUSER.getInstance();
      DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(
          new DtoCreatorFacClUSER());
    } catch( Exception e )
    {
      e.printStackTrace();
    }
  }

  /**
   * Converts {@link Organization} to {@link SpiritOrganisationClientDto}.
   * @param organisation
   * @return the corresponded {@link SpiritOrganisationClientDto}
   */
  public SpiritOrganisationClientDto toDto(Organization organisation)
  {
    if (organisation== null) return null;

    SpiritOrganisationClientDto dto = new SpiritOrganisationClientDto();

    dto.setBusinessCategory(organisation.getBusinessCategory());
    dto.setDestinationIndicator(organisation.getDestinationIndicator());
    dto.setFacsimileTelephoneNumber(organisation.getFacsimileTelephoneNumber());
    dto.setInternationaliSDNNumber(organisation.getInternationaliSDNNumber());
    dto.setLocality(organisation.getL());
    dto.setOrganisationDN(organisation.getDN());
    // Only the first organisation name is copied, because the DTO holds a single name.
    dto.setOrganisationName(organisation.getO()[0]);
    dto.setPhysicalDeliveryOfficeName(organisation.getPhysicalDeliveryOfficeName());
    dto.setPostalAddress(organisation.getPostalAddress());
    dto.setPostalCode(organisation.getPostalCode());
    dto.setPostOfficeBox(organisation.getPostOfficeBox());
    dto.setPreferredDeliveryMethod(organisation.getPreferredDeliveryMethod());
    dto.setRegisteredAddress(organisation.getRegisteredAddress());
    dto.setSearchGuide(organisation.getSearchGuide());
    dto.setSeeAlso(organisation.getSeeAlso());
    dto.setState(organisation.getSt());
    dto.setStreet(organisation.getStreet());
    dto.setTelephoneNumber(organisation.getTelephoneNumber());
    dto.setTeletexTerminalIdentifier(organisation.getTeletexTerminalIdentifier());
    dto.setTelexNumber(organisation.getTelexNumber());
    // The passwords become bytes using the platform default charset. byteListToArray decodes with
    // the same default, so the round trip holds within one JVM charset.
    dto.setUserPassword(arrayToByteArrayList(organisation.getUserPassword()));
    dto.setX121Address(organisation.getX121Address());
    
    // The extended attributes are read through an ExtendedOrganisation view of the same
    // organisation.
    ExtendedOrganisation eo = new ExtendedOrganisation(organisation);
    dto.setOid(eo.getOID());
    dto.setEmail(eo.getEMail());
    dto.setUrl(eo.getURL());
    dto.setIdIssuer(eo.getIDIssuer());
    dto.setDisplayable(eo.isDisplayable());

    return dto;
  }
  
  /**
   * Converts an array of String elements to ArrayList of byte[] elements.
   * @param array String array.
   * @return the corresponded ArrayList<byte[]>.
   */
  private ArrayList<byte[]> arrayToByteArrayList(String[] array)
  {
    ArrayList<byte[]> list = new ArrayList<byte[]>();
    for(int i=0;i<array.length;i++)
    {
      // Each string becomes one entry, in the same order.
      list.add(array[i].getBytes());
    }
    return list;
  }
  
  /**
   * Converts the organisation DTO object to {@link Organization}.
   * @param dto
   * @return the corresponding {@link Organization}.
   */
  public Organization fromDto(SpiritOrganisationClientDto dto)
  {
    if(dto == null) return null;
    
    Organization organisation = new Organization();
    
    // Null, empty or whitespace-only DTO fields are skipped, so those attributes stay unset on the
    // organisation rather than being written blank.
    if( isValidValue( dto.getBusinessCategory() ) )
      organisation.setBusinessCategory(dto.getBusinessCategory());
    if( isValidValue( dto.getDestinationIndicator() ) )
      organisation.setDestinationIndicator(dto.getDestinationIndicator());
    if( isValidValue( dto.getFacsimileTelephoneNumber() ) )
      organisation.setFacsimileTelephoneNumber(dto.getFacsimileTelephoneNumber());
    if( isValidValue( dto.getInternationaliSDNNumber() ) )
      organisation.setInternationaliSDNNumber(dto.getInternationaliSDNNumber());
    if( isValidValue( dto.getLocality() ) )
      organisation.setL(dto.getLocality());
    if( isValidValue( dto.getOrganisationDN() ) )
      organisation.setDN(dto.getOrganisationDN());
    // The single DTO name is wrapped as a one-element array, the reverse of toDto taking index 0.
    if( isValidValue( dto.getOrganisationName() ) )
      organisation.setO(new String[] { dto.getOrganisationName() });
    if( isValidValue( dto.getPhysicalDeliveryOfficeName() ) )
      organisation.setPhysicalDeliveryOfficeName(dto.getPhysicalDeliveryOfficeName());
    if( isValidValue( dto.getPostalAddress() ) )
      organisation.setPostalAddress(dto.getPostalAddress());
    if( isValidValue( dto.getPostalCode() ) )
      organisation.setPostalCode(dto.getPostalCode());
    if( isValidValue( dto.getPostOfficeBox() ) )
      organisation.setPostOfficeBox(dto.getPostOfficeBox());
    if( isValidValue( dto.getPreferredDeliveryMethod() ) )
      organisation.setPreferredDeliveryMethod(dto.getPreferredDeliveryMethod());
    if( isValidValue( dto.getRegisteredAddress() ) )
      organisation.setRegisteredAddress(dto.getRegisteredAddress());
    if( isValidValue( dto.getSearchGuide() ) )
      organisation.setSearchGuide(dto.getSearchGuide());
    if( isValidValue( dto.getSeeAlso() ) )
      organisation.setSeeAlso(dto.getSeeAlso());
    if( isValidValue( dto.getState() ) )
      organisation.setSt(dto.getState());
    if( isValidValue( dto.getStreet() ) )
      organisation.setStreet(dto.getStreet());
    if( isValidValue( dto.getTelephoneNumber() ) )
      organisation.setTelephoneNumber(dto.getTelephoneNumber());
    if( isValidValue( dto.getTeletexTerminalIdentifier() ) )
      organisation.setTeletexTerminalIdentifier(dto.getTeletexTerminalIdentifier());
    if( isValidValue( dto.getTelexNumber() ) )
      organisation.setTelexNumber(dto.getTelexNumber());
    if( isValidValue( dto.getUserPassword() ) )
      organisation.setUserPassword(byteListToArray(dto.getUserPassword()),null);
    if( isValidValue( dto.getX121Address() ) )
      organisation.setX121Address(dto.getX121Address());
    
    // The returned object is this ExtendedOrganisation, carrying both the plain and the extended
    // attributes.
    ExtendedOrganisation eo = new ExtendedOrganisation(organisation);
    if( isValidValue( dto.getOid() ) )
      eo.setOID(dto.getOid());
    if( isValidValue( dto.getIdIssuer() ) )
      eo.setIDIssuer(dto.getIdIssuer());
    if( isValidValue( dto.getUrl() ) )
      eo.setURL(dto.getUrl());
    if( isValidValue( dto.getEmail() ) )
      eo.setEMail(dto.getEmail());
    
    // Unlike the other fields, displayable is always written, whatever its value.
    eo.setDisplayable(dto.isDisplayableBooleanValue());
    
    return eo;
  }
  
  /**
   * Checks if <code>String</code> value is different of null and it isn't empty.
   * @param s
   * @return true - value is valid; false - otherwise.
   */
  private boolean isValidValue(String s)
  {
    // The value is trimmed first, so for example "  " counts as empty.
    return s != null && s.trim().length() != 0;
  }
  
  /**
   * Checks if <code>String[]</code> value is different of null and it isn't empty.
   * @param s
   * @return true - value is valid; false - otherwise.
   */
  private boolean isValidValue(String[] s)
  {
    // Only emptiness is checked here; the elements themselves are not inspected.
    return s != null && s.length != 0;
  }
  
  /**
   * Checks if <code>List</code> value is different of null and it isn't empty.
   * @param l
   * @return true - value is valid; false - otherwise.
   */
  private boolean isValidValue(List<?> l)
  {
    return l != null && l.size() != 0;
  }
 
  /**
   * Converts an list of byte[] elements to array of String elements.
   * @param list byte[] list.
   * @return the corresponded String[].
   */
  private String[] byteListToArray(List<byte[]> list)
  {
    // The array is sized to the list and keeps its order, one string per byte array.
    String[] array = new String[list.size()];
    for(int i=0;i<list.size();i++)
    {
      array[i] = new String((byte[]) list.get(i));
    }
    return array;
  }
}
