package com.lanbelor.ehr.base.plugin.user.mapper;

import com.lanbelor.ldap.user.SpiritUser;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Mapper of {@link SpiritUser} to {@link SpiritUserClientDto}.
 */
public class SpiritUserClientDtoMapper
{
  private SpiritOrganisationClientDtoMapper organisationMapper = new SpiritOrganisationClientDtoMapper();

  /**
   * Converts {@link SpiritUser} to {@link SpiritUserClientDto}; the login organisation is mapped with
   * {@link SpiritOrganisationClientDtoMapper}.
   * @param user
   * @return the corresponding {@link SpiritUserClientDto}, null for null
   */
  public SpiritUserClientDto toDto(SpiritUser user)
  {
    if (user == null) return null;

    SpiritUserClientDto dto = new SpiritUserClientDto();
    dto.setUid(user.getUid());
    dto.setUserDN(user.getDN());
    dto.setOrganisation(user.getO());
    dto.setSurname(user.getSN());
    dto.setGivenName(user.getGivenName());
    // The DTO holds a single common name: the first cn.
    if (user.getCN() != null && user.getCN().length != 0)
      dto.setCommomName(user.getCN()[0]);
    dto.setTitle(user.getTitle());
    dto.setDescription(user.getDescription());
    dto.setStreet(user.getStreet());
    dto.setLocality(user.getL());
    dto.setState(user.getSt());
    dto.setPostalCode(user.getPostalCode());
    dto.setTelephoneNumber(user.getTelephoneNumber());
    dto.setHomePhone(user.getHomePhone());
    dto.setMobile(user.getMobile());
    dto.setMail(user.getEmail());
    dto.setPreferredLanguage(user.getPreferredLanguage());
    dto.setJpegPhoto(user.getJpegPhotoBinary());
    if (user.getUserCertificateBinary() != null)
      dto.setUserCertificate(new ArrayList<byte[]>(Arrays.asList(user.getUserCertificateBinary())));
    dto.setUserPKCS12Certificate(user.getUserPKCS12CertificateBinary());
    dto.setUserSMIMECertificate(user.getUserSMIMECertificateBinary());
    dto.setLoginOrganisation(organisationMapper.toDto(user.getLoginOrganisation()));
    return dto;
  }
}
