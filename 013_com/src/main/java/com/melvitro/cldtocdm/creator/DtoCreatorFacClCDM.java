/*
 * Client-side creator factory for the CDM group. It builds a single order-DTO creator and makes it
 * reachable both by dictionary index and by DTO name. The creator returns new or cached
 * CDMOrderClientDto instances.
 */
package com.melvitro.cldtocdm.creator;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.base.creator.BaseDtoCreatorCl;
import com.melvitro.cldto.base.creator.DtoCreatorFacCl;
import com.melvitro.cldto.shared.DtoDictCDM;
import com.melvitro.cldtocdm.cdm.CDMOrderClientDto;

import java.util.HashMap;

public class DtoCreatorFacClCDM extends DtoCreatorFacCl {

	private BaseDtoCreatorCl[] dtoCreators = null;
	private HashMap<String, BaseDtoCreatorCl> dtoCreatorsMap = null;

	public DtoCreatorFacClCDM() {
		super();
		// The holders are filled before the group name and number are set.
		initDtoHolders();
		dtoGroupName = "CDM";
		dtoGroup = 19;
	}

	public int getDtoGroupVersion() {
		return DtoDictCDM.DtoBuildVersion;
	}

	public void initDtoHolders() {
		dtoCreators = new BaseDtoCreatorCl[DtoDictCDM.DtosSize];
		dtoCreatorsMap = new HashMap<>();
		dtoCreators[DtoDictCDM.CDMOrderDto] = new DtoCreatorClCDMOrderDto();
		// The array and the map hold the same creator instance, so lookup by index 0 and lookup by
		// "CDMOrderDto" return the same object.
		dtoCreatorsMap.put("CDMOrderDto",dtoCreators[DtoDictCDM.CDMOrderDto]);

	}

	/**
	 * Each call builds a fresh factory with its own creators and cache.
	 */
	public DtoCreatorFacCl getNewDtoCreatorFacCl() {
		return new DtoCreatorFacClCDM();
	}

	/**
	 * Any index other than 0 throws ArrayIndexOutOfBoundsException, while an unknown name returns
	 * null.
	 */
	public BaseDtoCreatorCl getDtoCreatorCl(int i_dtoDictIndex) {
		return dtoCreators[i_dtoDictIndex];
	}

	public BaseDtoCreatorCl getDtoCreatorCl(String i_dtoName) {
		return dtoCreatorsMap.get(i_dtoName);
	}

	public BaseDtoCreatorCl[] getDtoCreatorsCl() {
		return dtoCreators;
	}

	public HashMap<String, BaseDtoCreatorCl> getDtoCreatorsMapCl() {
		return dtoCreatorsMap;
	}

//DTOCreatoren für die Client-Dtos:

  class DtoCreatorClCDMOrderDto extends BaseDtoCreatorCl {
    /**
     * setNewDto replaces the cached DTO, while getNewDto returns a new one without caching it.
     * getDto creates the cache on first use, and getCachedDto may return null.
     */
    public ClientDtoBase setNewDto() {
      dto = new CDMOrderClientDto();
      return dto;
    }

    public ClientDtoBase getNewDto() {
      return new CDMOrderClientDto();
    }

    public ClientDtoBase getDto() {
      if (dto == null)
        dto = new CDMOrderClientDto();
      return dto;
    }

    public ClientDtoBase getCachedDto() {
      return dto;
    }
    
    public void setDto(ClientDtoBase i_dto) {
      dto = i_dto;
    }
    
  }

}
