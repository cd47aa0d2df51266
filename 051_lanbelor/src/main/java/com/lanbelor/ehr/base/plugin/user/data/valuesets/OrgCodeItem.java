/*
 * Wraps an organisation DTO as a value-set code, copying its identifier, names and displayable
 * flag into string attributes when built from a DTO; reCreate builds a fresh item from the same
 * DTO and then copies this item's attributes over it.
 */
package com.lanbelor.ehr.base.plugin.user.data.valuesets;

import com.lanbelor.valueset.model.impl.CodeImpl;
import com.lanbelor.valueset.model.interfaces.Code;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;

public class OrgCodeItem extends CodeImpl {
	private static final long serialVersionUID = -5313321077448120848L;

	private SpiritOrganisationClientDto dto;

  public OrgCodeItem() {

  }

  public OrgCodeItem(final SpiritOrganisationClientDto clDto) {
    super();
    dto = clDto;
    // The key is the OID, or the organisation name when the OID is null; clDto must not be null,
    // since its getters are called directly.
    setAttribute("key", clDto.getOid() == null ? clDto.getOrganisationName() : clDto.getOid());
    setAttribute( "oidExt", clDto.getOidExt() );
    setAttribute("display", clDto.getOrganisationName());
    setAttribute("value", clDto.getOrganisationName());
    // Concatenating with an empty string stores the flag as the text "true" or "false".
    setAttribute("displayable", "" + clDto.isDisplayableBooleanValue());
  }

  public SpiritOrganisationClientDto getDto() {
    return dto;
  }

  public void setDto(SpiritOrganisationClientDto dto) {
    this.dto = dto;
  }

  @Override
  public Code reCreate() {
    OrgCodeItem ci = new OrgCodeItem(dto);
    ci.setAttributes(getAttributes());
    return ci;
  }
}
