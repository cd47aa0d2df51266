package com.melvitro.cldtouser.shared;

import com.melvitro.cldto.base.shared.DtoGroupDict;
import com.melvitro.cldto.base.shared.DtoGroupInfoFac;
import com.melvitro.cldto.base.shared.DtoInfo;
import com.melvitro.cldto.base.shared.DtoInfoFac;

/**
 * Singleton holding the field metadata of the USER group. The user dtos of this library
 * (SpiritUserClientDto, SpiritOrganisationClientDto) are plain serializable dtos without field
 * metadata, so the group holds no DtoInfo; getInstance registers the group.
 */
public class DtoInfoFacUSER extends DtoInfoFac {

	private static final DtoInfoFacUSER instance = new DtoInfoFacUSER();

	private DtoInfoFacUSER() {
		dtoInfos = new DtoInfo[0];
		dtoGroupName = "USER";
		dtoGroup = DtoGroupDict.DtosUSER;
		DtoGroupInfoFac.registerDtoGroupInfoFac(this, DtoGroupDict.DtosUSER);
	}

	public DtoInfo getDtoInfo(int dtoDictIndex) { return dtoInfos[dtoDictIndex]; }

	/**
	 * Always returns the same instance; the first call registers the group.
	 */
	public static DtoInfoFac getInstance() { return instance; }
}
