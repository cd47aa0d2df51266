package com.melvitro.cldtotrs.shared;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.base.creator.BaseDtoCreatorCl;
import com.melvitro.cldto.base.creator.DtoCreatorFacCl;

import java.util.HashMap;

/**
 * GUI ClientDto Factory for TRS Group
 */
public class DtoCreatorFacClTRS extends DtoCreatorFacCl  {

   private BaseDtoCreatorCl[] dtoCreators = null;
   private HashMap<String,BaseDtoCreatorCl> dtoCreatorsMap = null;
   
   
   public DtoCreatorFacClTRS() {
      initDtoHolders();
      this.dtoGroupName = "TRS";
      // Group 11 must match DtoInfoFacTRS and the dtoGroupIndex set in TRSClientDto.
      this.dtoGroup = (short) 11;
   }


   /**
    * returns the dto group version of this creator factory
    * @return the dto group version
    */
   public int getDtoGroupVersion( ) {
      // Must stay equal to DtoDictTRS.DtoBuildVersion; the two values are kept separately.
      return 32;
   }
   
   /**
    * Initialize dto creators
    */
   public void initDtoHolders() {
      dtoCreators = new BaseDtoCreatorCl[1];
      dtoCreatorsMap = new HashMap<String,BaseDtoCreatorCl>();

      // Slot 0 must equal DtoDictTRS.TRSDto, and the key must equal the dto name in DtoInfoFacTRS,
      // or lookups by index or by name miss.
      dtoCreators[ 0 ] = new DtoCreatorClTRSDto();
      dtoCreatorsMap.put( "TRSDto", dtoCreators[ 0 ] );
   }
   
   
   /**
    * Get a new dto creators factory instance of this type
    * @return a new dto creators factory
    */
   public DtoCreatorFacCl getNewDtoCreatorFacCl() {
      return new DtoCreatorFacClTRS();
   }

   /** 
    * Get a ClientDtoBase dto creator for the given index of dto name
    *
    * @param dtoDictIndex index of a dto name
    * @return a Dto creator
    */
   public BaseDtoCreatorCl getDtoCreatorCl( int dtoDictIndex ) {
      // Any index other than 0 throws ArrayIndexOutOfBoundsException.
      return dtoCreators[ dtoDictIndex ];
   }

   /** 
    * Get a ClientDtoBase dto creator for the given dto name
    *
    * @param dtoName - a name of a dto
    * @return a Dto creator
    */
   public BaseDtoCreatorCl getDtoCreatorCl( String dtoName ) {
      // Returns null for an unknown name.
      return dtoCreatorsMap.get( dtoName ) ;
   }

   /** 
    * Get a ClientDtoBase dto creators array
    *
    * @return an array of Dto creators
    */
   public BaseDtoCreatorCl[] getDtoCreatorsCl() {
      // The internal array itself is returned, so callers can alter this factory's creators.
      return dtoCreators;
   }

   /** 
    * Get a ClientDtoBase HashMap of dto creators, the name of a Dto Creator
    * is a key of the HashMap
    *
    * @return an HashMap of Dto creators keyed by its dto names
    */
   public HashMap<String,BaseDtoCreatorCl> getDtoCreatorsMapCl() {
      return dtoCreatorsMap;
   }

   /*
    * Internal Factory Classes for the group dtos
    */

	// DtoCreator for TRSClientDto
	class DtoCreatorClTRSDto extends BaseDtoCreatorCl  {

      public ClientDtoBase setNewDto() {
         this.dto = new TRSClientDto();
         return this.dto;
      }

		public ClientDtoBase getNewDto() {
		   return new TRSClientDto();
		}

		/**
		 * Creates and caches the dto on the first call. getNewDto never touches the cache, and
		 * getCachedDto may return null.
		 */
		public ClientDtoBase getDto() {
		   if ( this.dto == null ) {
	         this.dto = new TRSClientDto();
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
