/*
 * Supplies creators for the "TRS" DTO group (group number 11, version 32), which holds one
 * creator, for TRSDto. The constructor fills an array and a name-keyed map with the same creator
 * instance, so index 0 and the name "TRSDto" reach the same object. That inner creator lazily
 * builds and caches one TRSDto and one TRSDtoHandle. Its getNew methods return fresh objects
 * without touching that cache.
 */
package com.melvitro.dto.creator;

import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.TRSDtoHandle;
import com.melvitro.dto.base.DTOBaseHandle;
import com.melvitro.dto.base.DtoBase;
import com.melvitro.dto.base.creator.BaseDtoCreator;
import com.melvitro.dto.base.creator.DtoCreatorFac;

import java.util.HashMap;
import java.util.Vector;

public class DtoCreatorFacTRS extends DtoCreatorFac {
	
	
	private BaseDtoCreator[] dtoCreators = null;
	private HashMap<String, BaseDtoCreator> dtoCreatorsMap = null;
	

	public DtoCreatorFacTRS() {
		this.initDtoHolders();
		this.dtoGroupName = "TRS";
		this.dtoGroup = 11;
	}

	public int getDtoGroupVersion() {
		return 32;
	}

	
	public void initDtoHolders() {
		this.dtoCreators = new BaseDtoCreator[1] ;
		this.dtoCreatorsMap = new HashMap();

		// The inner class is non-static, so each creator is bound to the factory instance that
		// built it.
		this.dtoCreators[0] = this.new DtoCreatorTRSDto() ;
		
		this.dtoCreatorsMap.put("TRSDto", this.dtoCreators[0]);
		
	}

	public DtoCreatorFac getNewDtoCreatorFac() {
		// A new factory builds its own creators, so it shares no cached DTO or handle with this
		// one.
		return new DtoCreatorFacTRS();
	}
	

	public BaseDtoCreator getDtoCreator(int dtoDictIndex) {
		// Only index 0 is valid; any other index throws ArrayIndexOutOfBoundsException.
		return this.dtoCreators[dtoDictIndex];
	}
	
	public BaseDtoCreator getDtoCreator(String dtoName) {
		// Returns null for any name other than "TRSDto", because HashMap.get returns null for
		// missing keys.
		return this.dtoCreatorsMap.get(dtoName);
	}

	public BaseDtoCreator[] getDtoCreators() {
		return this.dtoCreators;
	}


	public HashMap<String, BaseDtoCreator> getDtoCreatorsMap() {
		return this.dtoCreatorsMap;
	}
	
	public Vector<DTOBaseHandle> getDtoHandlesAsVec() {
		Vector<DTOBaseHandle> vec = new Vector();
		
		for( int i = 0; i < this.dtoCreators.length; i++ ) {
			// getDtoHandle creates a handle on first use, so every creator adds one element.
			vec.addElement(this.dtoCreators[i].getDtoHandle());
		}
		
		return vec;
		
	}
	
	/**
	 * Returns a vector of the handles of all holders that currently have a handle in them
	 */
	public Vector<DTOBaseHandle> getAllNotNullHandles() {

		Vector<DTOBaseHandle> vec = new Vector();

		for( int i = 0; i < this.dtoCreators.length; i++ ) {
			// A creator is included only if getBaseHandle returns non-null; the element added is
			// still taken from getDtoHandle.
			if( this.dtoCreators[i].getBaseHandle() != null ) {
				vec.addElement(this.dtoCreators[i].getDtoHandle());
			}
		}

		return vec;

	}



	class DtoCreatorTRSDto extends BaseDtoCreator {

		public com.melvitro.dto.base.DtoBase setNewDto() {
			// Replaces the cached DTO, which later getDto and getCachedDto calls return.
			this.dto = new TRSDto();
			return this.dto;
		}

		/**
		 * Creates an empty TRSDto
		 * 
		 * @return TRSDto
		 */
		public com.melvitro.dto.base.DtoBase getNewDto() {
			return new TRSDto();
		}

		/**
		 * Creates an TRSDto with data
		 * 
		 * @param values Object[] of the values
		 * @param modified byte[] of the modifieds
		 * @param childsParents Object[] of childparents
		 *
		 * @return TRSDto
		 */
		public com.melvitro.dto.base.DtoBase getNewDto(Object[] values, byte[] modified, Object[] childsParents) {
			return new TRSDto(values, modified, childsParents);
		}

		public com.melvitro.dto.base.DTOBaseHandle setNewDtoHandle() {
			this.handle = new TRSDtoHandle();
			return this.handle; 
		}

		public com.melvitro.dto.base.DTOBaseHandle getNewDtoHandle() {
			return new TRSDtoHandle();
		}			

		public DtoBase getDto() {
			// On first call, creates and caches an empty TRSDto; later calls return that same
			// object.
			if (this.dto == null) {
				this.dto = new TRSDto();
			}
			return this.dto;
		}

		@Override
		public DTOBaseHandle getDtoHandle() {
			if (this.handle == null) {
				this.handle = new com.lanbelor.dto.trs.TRSDtoHandle();
			}
			return this.handle;
		}

		public void setDto(DtoBase dto) {
			this.dto = dto;
		}

		public DtoBase getCachedDto() {
			return this.dto;
		}
		
		public DTOBaseHandle getCachedDtoHandle() {
			return this.handle;
		}

		
	}

}
