/*
 * Client-side creator factory for group 18 ("FW"). The constructor fills both an array and a name
 * map with the group's single creator, so a ForwardClientDto creator can be found by its
 * dictionary index or by the name "ForwardDto". Each inner creator keeps one cached dto: getDto
 * fills it lazily, setNewDto replaces it, and getNewDto bypasses it.
 */
package com.melvitro.cldtofw.creator;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.base.creator.BaseDtoCreatorCl;
import com.melvitro.cldto.base.creator.DtoCreatorFacCl;
import com.melvitro.cldtofw.forward.ForwardClientDto;
import com.melvitro.cldtofw.shared.DtoDictFW;

import java.util.HashMap;

/**
 * GUI ClientDto Factory for FW Group
 */
public class DtoCreatorFacClFW extends DtoCreatorFacCl  {

   private BaseDtoCreatorCl[] dtoCreators = null;
   private HashMap<String,BaseDtoCreatorCl> dtoCreatorsMap = null;

   public DtoCreatorFacClFW() {
      initDtoHolders();
      this.dtoGroupName = "FW";
      this.dtoGroup = (short) 18;
   }

   /**
    * returns the dto group version of this creator factory
    * @return the dto group version
    */
   public int getDtoGroupVersion( ) {
      return DtoDictFW.DtoBuildVersion;
   }

   /**
    * Initialize dto creators
    */
   public void initDtoHolders() {
      // Sized by DtoDictFW.DtosSize, which is 1, so DtoDictFW.ForwardDto (0) is the only valid
      // slot. Any other index makes getDtoCreatorCl(int) throw ArrayIndexOutOfBoundsException.
      dtoCreators = new BaseDtoCreatorCl[ DtoDictFW.DtosSize ];
      dtoCreatorsMap = new HashMap<String,BaseDtoCreatorCl>();

      dtoCreators[ DtoDictFW.ForwardDto ] = new DtoCreatorClForwardDto();
      // The map entry is the same object as the array slot, so a lookup by index and a lookup by
      // name share one cached dto.
      dtoCreatorsMap.put( "ForwardDto", dtoCreators[ DtoDictFW.ForwardDto ] );
   }

   public DtoCreatorFacCl getNewDtoCreatorFacCl() {
      return new DtoCreatorFacClFW();
   }

   public BaseDtoCreatorCl getDtoCreatorCl( int dtoDictIndex ) {
      return dtoCreators[ dtoDictIndex ];
   }

   public BaseDtoCreatorCl getDtoCreatorCl( String dtoName ) {
      // An unknown name gives null rather than an exception.
      return dtoCreatorsMap.get( dtoName ) ;
   }

   public BaseDtoCreatorCl[] getDtoCreatorsCl() {
      return dtoCreators;
   }

   public HashMap<String,BaseDtoCreatorCl> getDtoCreatorsMapCl() {
      return dtoCreatorsMap;
   }

   /*
    * Internal Factory Classes for the group dtos
    */

	// DtoCreator for ForwardClientDto
	class DtoCreatorClForwardDto extends BaseDtoCreatorCl  {

      public ClientDtoBase setNewDto() {
         this.dto = new ForwardClientDto();
         return this.dto;
      }

		public ClientDtoBase getNewDto() {
		   return new ForwardClientDto();
		}

		public ClientDtoBase getDto() {
		   // The first call creates the dto and later calls return that same object, while
		   // getCachedDto returns null until this has run or setDto has been called.
		   if ( this.dto == null ) {
	         this.dto = new ForwardClientDto();
		   }
         return this.dto;
		}
		
		public ClientDtoBase getCachedDto() {
	   	return this.dto;
		}
		
		public void setDto( ClientDtoBase dto ) {
	   	this.dto = dto;
		}
	}

}
