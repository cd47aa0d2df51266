/*
 * Registers creators for the A2R2 DTO group, here one type, AuditEventDto, which can be found by
 * index 0 or by name. Each creator either builds a fresh DTO or handle, or lazily caches one of
 * each, and the vector methods gather those cached handles. The constructor fills both holders
 * before any lookup can use them.
 */
package com.melvitro.dto.creator;

import com.melvitro.dto.a2r2.AuditEventDto;
import com.melvitro.dto.a2r2.AuditEventDtoHandle;
import com.melvitro.dto.base.DTOBaseHandle;
import com.melvitro.dto.base.DtoBase;
import com.melvitro.dto.base.creator.BaseDtoCreator;
import com.melvitro.dto.base.creator.DtoCreatorFac;

import java.util.HashMap;
import java.util.Vector;

/**
 * Contains map to obtain DTOBase Creators given their short names.
 */
public class DtoCreatorFacA2R2 extends DtoCreatorFac {

	private BaseDtoCreator[] dtoCreators = null;
    private HashMap<String, BaseDtoCreator> dtoCreatorsMap = null;
	
	public int getDtoGroupVersion(){
		return 0;
	}

	public DtoCreatorFacA2R2(){
		
		initDtoHolders();
		dtoGroupName = "A2R2";
		dtoGroup = 17;
	}

	public void initDtoHolders() {
		dtoCreators = new BaseDtoCreator[1];
		dtoCreatorsMap = new HashMap<String, BaseDtoCreator>();
		// Index 0 and the key share one creator instance, so cached state is the same through
		// either lookup.
		dtoCreators[0] = new DtoCreatorAuditEventDto();
		dtoCreatorsMap.put("AuditEventDto", dtoCreators[0]);
	}
	
	/**
	 * The new factory builds its own creators, so cached DTOs and handles are not shared with this
	 * one.
	 */
	public  DtoCreatorFac getNewDtoCreatorFac(){
		return new DtoCreatorFacA2R2();
	}
	
	/**
	 * Any index other than 0 throws ArrayIndexOutOfBoundsException.
	 */
	public BaseDtoCreator getDtoCreator(int dtoDictIndex) {
        return dtoCreators[dtoDictIndex];
    }

	/**
	 * The match is case-sensitive, and unknown names return null.
	 */
	public BaseDtoCreator getDtoCreator(String dtoName) {
        return dtoCreatorsMap.get(dtoName);
    }

	public BaseDtoCreator[] getDtoCreators() {
	return dtoCreators;
	}

	public HashMap<String, BaseDtoCreator> getDtoCreatorsMap() {
	return dtoCreatorsMap;
	} 


	/**
	 * getDtoHandle creates and caches a handle where none exists, so this never adds null.
	 */
	public Vector<DTOBaseHandle> getDtoHandlesAsVec() {
		
		Vector<DTOBaseHandle> vec = new Vector<DTOBaseHandle>();
		
		for (int i=0;i<dtoCreators.length;i++) {
			
		    vec.addElement(((BaseDtoCreator)dtoCreators[i]).getDtoHandle());
		}
		
		return vec;
	
	}
	
	public Vector<DTOBaseHandle> getAllNotNullHandles(){
		Vector<DTOBaseHandle> vec = new Vector<DTOBaseHandle>();
		
		for (int i=0;i<dtoCreators.length;i++) {
			if(((BaseDtoCreator)dtoCreators[i]).getBaseHandle() != null){
				vec.addElement(((BaseDtoCreator)dtoCreators[i]).getDtoHandle());
			}	
		}
		
		return vec;
	}
	
	class DtoCreatorAuditEventDto extends BaseDtoCreator{
		/**
		 * Replaces the cached DTO, unlike getNewDto, which leaves the cache untouched.
		 */
		public DtoBase setNewDto() {
			dto = new AuditEventDto();
			return dto;
		}

		public DtoBase getNewDto() {
			 return new AuditEventDto();
		}

		public DtoBase getNewDto(Object[] values,byte[] modified, Object[] childsParents) {
			
			return new AuditEventDto(values, modified, childsParents);
		}

		public DTOBaseHandle setNewDtoHandle() {
			 handle = new AuditEventDtoHandle();
			 return handle;
		}

		public DTOBaseHandle getNewDtoHandle() {
			return new AuditEventDtoHandle();
		}

		public DtoBase getDto() {
			if (dto == null) dto = new AuditEventDto();
			return dto;
		}

		@Override
		public DTOBaseHandle getDtoHandle() {
			if (handle == null) handle = new AuditEventDtoHandle();
			return handle;
		}

		/**
		 * Unlike getDto, this returns null when nothing is cached.
		 */
		public DtoBase getCachedDto() {
			return dto;
		}

		public DTOBaseHandle getCachedDtoHandle() {
			return handle;
		}
		
		public void setDto( DtoBase dto) {
			this.dto = dto;
		}
	}

}
