/*
 * Turns a user DTO into a value-set code whose attributes come from the DTO's name fields, then
 * clears the photo and certificate fields on that same DTO object, which the item keeps and
 * reCreate reuses.
 */
package com.lanbelor.ehr.base.plugin.user.data.valuesets;

import com.lanbelor.codesystem.model.COB;
import com.lanbelor.valueset.model.impl.CodeImpl;
import com.lanbelor.valueset.model.interfaces.Code;
import com.melvitro.cldtouser.SpiritUserClientDto;

public class UserCodeItem extends CodeImpl {
	private static final long serialVersionUID = -5313321077448120848L;

	private SpiritUserClientDto dto;

  public UserCodeItem() {

  }

  public UserCodeItem(final SpiritUserClientDto clDto) {
    super();
    dto = clDto;
    setAttribute("key", COB.array2Str(clDto.getUid(), ","));
    String display = COB.array2Str(clDto.getDescription(), " ").trim();
    // When the trimmed description is empty, display becomes title, given name and surname joined
    // by single spaces and not trimmed, so with title "Dr", given name "A" and surname "B" it
    // reads "Dr A B", and an empty title leaves a leading space.
    setAttribute(
        "display",
        display.length() == 0 ? COB.array2Str(clDto.getTitle(), " ") + " "
            + COB.array2Str(clDto.getGivenName(), " ") + " "
            + COB.array2Str(clDto.getSurname(), " ") : display);
    // Computed exactly like display from the same fields, so the two attributes hold the same
    // text.
    String dsc = COB.array2Str(clDto.getDescription(), " ").trim();
    setAttribute(
        "description",
        dsc.length() == 0 ? COB.array2Str(clDto.getTitle(), " ") + " "
            + COB.array2Str(clDto.getGivenName(), " ") + " "
            + COB.array2Str(clDto.getSurname(), " ") : dsc);
    setAttribute("title", COB.array2Str(clDto.getTitle(), " "));
    setAttribute("surname", COB.array2Str(clDto.getSurname(), " "));
    setAttribute("givenname", COB.array2Str(clDto.getGivenName(), " "));
    setAttribute("legalAuthenticator", "" + clDto.isLegalAuthenticatorBooleanValue());
    // These calls change the caller's DTO, not a copy; the certificate list is set to null only
    // when it is non-empty, and a null or empty list is left as it was.
    dto.setJpegPhoto(null);
    if (dto.getUserCertificate() != null && dto.getUserCertificate().size() != 0)
      dto.setUserCertificate(null);
    dto.setUserPKCS12Certificate(null);
    dto.setUserSMIMECertificate(null);
  }

  public SpiritUserClientDto getDto() {
    return dto;
  }

  public void setDto(SpiritUserClientDto dto) {
    this.dto = dto;
  }

  @Override
  public Code reCreate() {
    UserCodeItem ci = new UserCodeItem(dto);
    ci.setAttributes(getAttributes());
    return ci;
  }
}
