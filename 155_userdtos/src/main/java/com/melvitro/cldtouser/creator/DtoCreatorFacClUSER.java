package com.melvitro.cldtouser.creator;

import com.melvitro.cldto.base.creator.BaseDtoCreatorCl;
import com.melvitro.cldto.base.creator.DtoCreatorFacCl;
import com.melvitro.cldto.base.shared.DtoGroupDict;

import java.util.HashMap;

/**
 * GUI ClientDto Factory for the USER group. The group's dtos are plain serializable dtos built
 * with new, so the factory holds no dto creators.
 */
public class DtoCreatorFacClUSER extends DtoCreatorFacCl {

	private final BaseDtoCreatorCl[] dtoCreators = new BaseDtoCreatorCl[0];
	private final HashMap<String, BaseDtoCreatorCl> dtoCreatorsMap = new HashMap<String, BaseDtoCreatorCl>();

	public DtoCreatorFacClUSER() {
		this.dtoGroupName = "USER";
		this.dtoGroup = DtoGroupDict.DtosUSER;
	}

	public int getDtoGroupVersion() {
		return 1;
	}

	public void initDtoHolders() {
	}

	public DtoCreatorFacCl getNewDtoCreatorFacCl() {
		return new DtoCreatorFacClUSER();
	}

	public BaseDtoCreatorCl getDtoCreatorCl(int dtoDictIndex) {
		return dtoCreators[dtoDictIndex];
	}

	public BaseDtoCreatorCl getDtoCreatorCl(String dtoName) {
		return dtoCreatorsMap.get(dtoName);
	}

	public BaseDtoCreatorCl[] getDtoCreatorsCl() {
		return dtoCreators;
	}

	public HashMap<String, BaseDtoCreatorCl> getDtoCreatorsMapCl() {
		return dtoCreatorsMap;
	}
}
