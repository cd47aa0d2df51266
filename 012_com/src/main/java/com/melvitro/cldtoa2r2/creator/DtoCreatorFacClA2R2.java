package com.melvitro.cldtoa2r2.creator;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.base.creator.BaseDtoCreatorCl;
import com.melvitro.cldto.base.creator.DtoCreatorFacCl;
import com.melvitro.cldtoa2r2.a2r2.AuditEventClientDto;

import java.util.HashMap;

/**
 * Creator factory for the A2R2 dto group. Its only dto is AuditEventDto, registered at dictionary
 * index 0 and under the name "AuditEventDto".
 */
public class DtoCreatorFacClA2R2 extends DtoCreatorFacCl {

	/**
	 *   holds the reference to all BaseDtoCreatorCl  classes 
	 *   which are use to instantiate BaseDto Objects
	 */
	private BaseDtoCreatorCl[] dtoCreators = null;

	/**
	 *   holds a refrenceMap for BaseDtoCreatorCl creator classes. 
	 *   Map Key is the dto name
	 */
	private HashMap<String,BaseDtoCreatorCl> dtoCreatorsMap = null;
	
  
	/**
	 * default constructor
	 * create the dtoCreators and dtoCreatorsMap collection and set the following
	 * internal dto information fields:
	 *    dtoGroupName
	 *    dtoGroup
	 */
	public DtoCreatorFacClA2R2() {
		// The holders are built before the group fields are set. Each new factory gets its own
		// creator instances, and so its own cached dtos.
		initDtoHolders();
		dtoGroupName  ="A2R2";
		// The group number 17 matches the dtoGroupIndex set in the AuditEventDto constructors.
		dtoGroup= 17;
	}

	
  /**
   * return the DtoVersion 
   */
	public int getDtoGroupVersion(){
    	return 0;
	}

  /**
   * init all the dtoCreator collections 
   */
	public void initDtoHolders(){
		// The array size is the number of dtos in the group. The array index of a creator is its
		// dtoDictIndex, so AuditEventDto must stay at slot 0.
		dtoCreators = new BaseDtoCreatorCl[1];
		dtoCreatorsMap = new HashMap<String,BaseDtoCreatorCl>();
    
			dtoCreators[0]  = new DtoCreatorClAuditEventDto();
			// The same creator object is in both the array and the map, so lookup by index or by
			// name returns one shared instance.
			dtoCreatorsMap.put("AuditEventDto",dtoCreators[0]);
   }

  /** 
	 * return  a new DtoCreatorFacCl instance
	 */
  public com.melvitro.cldto.base.creator.DtoCreatorFacCl getNewDtoCreatorFacCl(){
  	return new DtoCreatorFacClA2R2();
  }

  /** 
	 * return the creator at the given dto dictionary index
	 * @param dtoDictIndex
	 * @return the creator
	 */
	public BaseDtoCreatorCl getDtoCreatorCl(int dtoDictIndex) {
		// Any index other than 0 throws ArrayIndexOutOfBoundsException.
		return dtoCreators[dtoDictIndex];
	}

	public BaseDtoCreatorCl getDtoCreatorCl(String dtoName) {
		// Returns null for a name that is not registered.
		return (BaseDtoCreatorCl)dtoCreatorsMap.get(dtoName);
	}

	/**
	 * returns a reference of the dtoCreatos class
	 * @return the creator array
	 */
	public BaseDtoCreatorCl[] getDtoCreatorsCl(){
		// Returns the internal array, so changes made by the caller affect this factory.
		return dtoCreators;
	}
	 
	/**
	 * return a reference of the CreatorMap
	 * @return the creator map
	 */
	public HashMap<String,BaseDtoCreatorCl> getDtoCreatorsMapCl(){
		return dtoCreatorsMap;
	}	 

	 // ==========================================================================================
	  /**
	   * AuditEventDto  class
		 */
	 class DtoCreatorClAuditEventDto extends BaseDtoCreatorCl {
 		/**
 		 * Replaces the cached dto with a fresh one and returns it. getNewDto, by contrast, leaves
 		 * the cache untouched.
 		 */
 		public ClientDtoBase setNewDto(){
 			dto = new AuditEventClientDto( );
		   return dto;
  	}
    public ClientDtoBase getNewDto(){
    	return new AuditEventClientDto();
    }
    public ClientDtoBase getDto(){
			// The dto is created lazily on first access and reused after that. getCachedDto can
			// still return null.
			if (dto == null){
  				dto = new AuditEventClientDto();
			}
			return dto;
  	}
    public ClientDtoBase getCachedDto(){
    	return dto;
    }
    public void setDto(ClientDtoBase dto){
    	this.dto = dto;
    }
	 }  

	
}
