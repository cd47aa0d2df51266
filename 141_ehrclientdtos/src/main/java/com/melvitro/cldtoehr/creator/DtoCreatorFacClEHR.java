/*
 * Builds and hands out the client DTO creators for the EHR group, one per DTO type listed in
 * DtoDictEHR. The constructor calls initDtoHolders, which fills an array indexed by the DtoDictEHR
 * constants and a HashMap keyed by DTO name. Both containers point to the same creator instance,
 * so a lookup by number and a lookup by name share that creator's state. Each inner creator holds
 * one cached DTO in the inherited dto field: getDto creates it lazily, setNewDto replaces it,
 * getNewDto returns an unshared instance and setDto swaps in a DTO supplied by the caller.
 * getNewDtoCreatorFacCl yields a separate factory whose creators and cached DTOs are independent
 * of this one.
 */
package com.melvitro.cldtoehr.creator;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.base.creator.BaseDtoCreatorCl;
import com.melvitro.cldto.base.creator.DtoCreatorFacCl;
import com.melvitro.cldtoehr.dsub.DsubFilterClientDto;
import com.melvitro.cldtoehr.dsub.DsubNotificationClientDto;
import com.melvitro.cldtoehr.dsub.DsubOrderClientDto;
import com.melvitro.cldtoehr.pat.AddressPartClientDto;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.pat.EntityNameClientDto;
import com.melvitro.cldtoehr.pat.EntityNamePartClientDto;
import com.melvitro.cldtoehr.pat.PostalAddressClientDto;
import com.melvitro.cldtoehr.xds.AssociationClientDto;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.CustomSlotClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.IntendedRecipientClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIFrameClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIInstanceClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIKosInfoClientDto;
import com.melvitro.cldtoehr.xdsi.XdsISeriesClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIStudyClientDto;
import com.melvitro.cldtoehr.shared.DtoDictEHR;

import java.util.HashMap;

/**
 * GUI ClientDto Factory for EHR Group
 */
public class DtoCreatorFacClEHR extends DtoCreatorFacCl  {

   /**
    * Slot i holds the creator for the DTO whose DtoDictEHR index is i; any slot that
    * initDtoHolders does not assign stays null.
    */
   private BaseDtoCreatorCl[] dtoCreators = null;
   /**
    * Holds the same creator objects as dtoCreators, keyed by a name string that matches the
    * DtoDictEHR constant used for the array index.
    */
   private HashMap<String,BaseDtoCreatorCl> dtoCreatorsMap = null;

   /**
    * The creators are built first; the group name and the group code are set afterwards, and
    * initDtoHolders does not read them.
    */
   public DtoCreatorFacClEHR() {
      initDtoHolders();
      this.dtoGroupName = "EHR";
      // Group code for this factory, cast to short when stored.
      this.dtoGroup = (short) 5;
   }

   /**
    * returns the dto group version of this creator factory
    * @return the dto group version
    */
   public int getDtoGroupVersion( ) {
      // Comes straight from DtoDictEHR, so it changes only when that dictionary's build constant
      // changes.
      return DtoDictEHR.DtoBuildVersion;
   }

   /**
    * Initialize dto creators
    */
   public void initDtoHolders() {
      // The array is sized from DtoDictEHR.DtosSize, so every index constant used below must be
      // smaller than it or the assignment throws ArrayIndexOutOfBoundsException. Calling this
      // method again replaces both containers with fresh creators. That drops any cached DTOs, and
      // references returned earlier by getDtoCreatorsCl or getDtoCreatorsMapCl no longer reflect
      // this factory.
      dtoCreators = new BaseDtoCreatorCl[ DtoDictEHR.DtosSize ];
      dtoCreatorsMap = new HashMap<String,BaseDtoCreatorCl>();

      // Each pair of lines stores a new creator in the array, then reads it back from the array
      // for the map, so both lookups return the identical instance. A new DTO type needs both
      // lines. A typo in the map key breaks only lookup by name.
      dtoCreators[ DtoDictEHR.EhrPatientDto ] = new DtoCreatorClEhrPatientDto();
      dtoCreatorsMap.put( "EhrPatientDto", dtoCreators[ DtoDictEHR.EhrPatientDto ] );
      dtoCreators[ DtoDictEHR.EhrPIDDto ] = new DtoCreatorClEhrPIDDto();
      dtoCreatorsMap.put( "EhrPIDDto", dtoCreators[ DtoDictEHR.EhrPIDDto ] );
      dtoCreators[ DtoDictEHR.EhrDomainDto ] = new DtoCreatorClEhrDomainDto();
      dtoCreatorsMap.put( "EhrDomainDto", dtoCreators[ DtoDictEHR.EhrDomainDto ] );
      dtoCreators[ DtoDictEHR.PatientContentDto ] = new DtoCreatorClPatientContentDto();
      dtoCreatorsMap.put( "PatientContentDto", dtoCreators[ DtoDictEHR.PatientContentDto ] );
      dtoCreators[ DtoDictEHR.DocumentDto ] = new DtoCreatorClDocumentDto();
      dtoCreatorsMap.put( "DocumentDto", dtoCreators[ DtoDictEHR.DocumentDto ] );
      dtoCreators[ DtoDictEHR.FolderDto ] = new DtoCreatorClFolderDto();
      dtoCreatorsMap.put( "FolderDto", dtoCreators[ DtoDictEHR.FolderDto ] );
      dtoCreators[ DtoDictEHR.SubmissionSetDto ] = new DtoCreatorClSubmissionSetDto();
      dtoCreatorsMap.put( "SubmissionSetDto", dtoCreators[ DtoDictEHR.SubmissionSetDto ] );
      dtoCreators[ DtoDictEHR.AuthorMetadataDto ] = new DtoCreatorClAuthorMetadataDto();
      dtoCreatorsMap.put( "AuthorMetadataDto", dtoCreators[ DtoDictEHR.AuthorMetadataDto ] );
      dtoCreators[ DtoDictEHR.IntendedRecipientDto ] = new DtoCreatorClIntendedRecipientDto();
      dtoCreatorsMap.put( "IntendedRecipientDto", dtoCreators[ DtoDictEHR.IntendedRecipientDto ] );
      dtoCreators[ DtoDictEHR.IHEClassificationDto ] = new DtoCreatorClIHEClassificationDto();
      dtoCreatorsMap.put( "IHEClassificationDto", dtoCreators[ DtoDictEHR.IHEClassificationDto ] );
      dtoCreators[ DtoDictEHR.AssociationDto ] = new DtoCreatorClAssociationDto();
      dtoCreatorsMap.put( "AssociationDto", dtoCreators[ DtoDictEHR.AssociationDto ] );
      dtoCreators[ DtoDictEHR.CustomSlotDto ] = new DtoCreatorClCustomSlotDto();
      dtoCreatorsMap.put( "CustomSlotDto", dtoCreators[ DtoDictEHR.CustomSlotDto ] );
      dtoCreators[ DtoDictEHR.SourceSubmissionDto ] = new DtoCreatorClSourceSubmissionDto();
      dtoCreatorsMap.put( "SourceSubmissionDto", dtoCreators[ DtoDictEHR.SourceSubmissionDto ] );
      dtoCreators[ DtoDictEHR.EntityNameDto ] = new DtoCreatorClEntityNameDto();
      dtoCreatorsMap.put( "EntityNameDto", dtoCreators[ DtoDictEHR.EntityNameDto ] );
      dtoCreators[ DtoDictEHR.EntityNamePartDto ] = new DtoCreatorClEntityNamePartDto();
      dtoCreatorsMap.put( "EntityNamePartDto", dtoCreators[ DtoDictEHR.EntityNamePartDto ] );
      dtoCreators[ DtoDictEHR.PostalAddressDto ] = new DtoCreatorClPostalAddressDto();
      dtoCreatorsMap.put( "PostalAddressDto", dtoCreators[ DtoDictEHR.PostalAddressDto ] );
      dtoCreators[ DtoDictEHR.AddressPartDto ] = new DtoCreatorClAddressPartDto();
      dtoCreatorsMap.put( "AddressPartDto", dtoCreators[ DtoDictEHR.AddressPartDto ] );
      dtoCreators[ DtoDictEHR.XdsIDto ] = new DtoCreatorClXdsIDto();
      dtoCreatorsMap.put( "XdsIDto", dtoCreators[ DtoDictEHR.XdsIDto ] );
      dtoCreators[ DtoDictEHR.XdsIKosInfoDto ] = new DtoCreatorClXdsIKosInfoDto();
      dtoCreatorsMap.put( "XdsIKosInfoDto", dtoCreators[ DtoDictEHR.XdsIKosInfoDto ] );
      dtoCreators[ DtoDictEHR.XdsIStudyDto ] = new DtoCreatorClXdsIStudyDto();
      dtoCreatorsMap.put( "XdsIStudyDto", dtoCreators[ DtoDictEHR.XdsIStudyDto ] );
      dtoCreators[ DtoDictEHR.XdsISeriesDto ] = new DtoCreatorClXdsISeriesDto();
      dtoCreatorsMap.put( "XdsISeriesDto", dtoCreators[ DtoDictEHR.XdsISeriesDto ] );
      dtoCreators[ DtoDictEHR.XdsIInstanceDto ] = new DtoCreatorClXdsIInstanceDto();
      dtoCreatorsMap.put( "XdsIInstanceDto", dtoCreators[ DtoDictEHR.XdsIInstanceDto ] );
      dtoCreators[ DtoDictEHR.XdsIFrameDto ] = new DtoCreatorClXdsIFrameDto();
      dtoCreatorsMap.put( "XdsIFrameDto", dtoCreators[ DtoDictEHR.XdsIFrameDto ] );
      // If two index constants shared a value, the later assignment would overwrite the earlier
      // creator in the array, while the map would still hold both.
      dtoCreators[ DtoDictEHR.DsubOrderDto ] = new DtoCreatorClDsubOrderDto();
      dtoCreatorsMap.put( "DsubOrderDto", dtoCreators[ DtoDictEHR.DsubOrderDto ] );
      dtoCreators[ DtoDictEHR.DsubFilterDto ] = new DtoCreatorClDsubFilterDto();
      dtoCreatorsMap.put( "DsubFilterDto", dtoCreators[ DtoDictEHR.DsubFilterDto ] );
      dtoCreators[ DtoDictEHR.DsubNotificationDto ] = new DtoCreatorClDsubNotificationDto();
      dtoCreatorsMap.put( "DsubNotificationDto", dtoCreators[ DtoDictEHR.DsubNotificationDto ] );
   }

   /**
    * Returns a brand-new factory rather than this one, so every creator is rebuilt and none of
    * this instance's cached DTOs are shared.
    */
   public DtoCreatorFacCl getNewDtoCreatorFacCl() {
      return new DtoCreatorFacClEHR();
   }

   /**
    * Plain array read: a negative index, or one at or beyond DtosSize, throws
    * ArrayIndexOutOfBoundsException, and an unassigned slot yields null. Example:
    * getDtoCreatorCl(DtoDictEHR.FolderDto) returns the DtoCreatorClFolderDto built in
    * initDtoHolders.
    */
   public BaseDtoCreatorCl getDtoCreatorCl( int dtoDictIndex ) {
      return dtoCreators[ dtoDictIndex ];
   }

   /**
    * Case-sensitive HashMap lookup; an unknown name or null returns null. Example: "FolderDto"
    * returns the same object as the index lookup with DtoDictEHR.FolderDto, while
    * "FolderClientDto" returns null.
    */
   public BaseDtoCreatorCl getDtoCreatorCl( String dtoName ) {
      return dtoCreatorsMap.get( dtoName ) ;
   }

   /**
    * Returns the internal array itself, so a caller writing into it changes what
    * getDtoCreatorCl(int) returns but leaves the map unchanged.
    */
   public BaseDtoCreatorCl[] getDtoCreatorsCl() {
      return dtoCreators;
   }

   /**
    * Also returns the internal map; changes made through it are not mirrored in the array.
    */
   public HashMap<String,BaseDtoCreatorCl> getDtoCreatorsMapCl() {
      return dtoCreatorsMap;
   }

   /*
    * Internal Factory Classes for the group dtos
    */

	// DtoCreator for EhrPatientClientDto
	class DtoCreatorClEhrPatientDto extends BaseDtoCreatorCl  {

      /**
       * Discards whatever was cached and caches a new EhrPatientClientDto, so later getDto and
       * getCachedDto calls see this instance until it is replaced. Each creator is a non-static
       * inner class instance, so it keeps a reference to the factory that built it.
       */
      public ClientDtoBase setNewDto() {
         this.dto = new EhrPatientClientDto();
         return this.dto;
      }

		/**
		 * Returns a fresh instance without storing it, so the cached DTO is untouched and the
		 * caller alone holds the result.
		 */
		public ClientDtoBase getNewDto() {
		   return new EhrPatientClientDto();
		}

		/**
		 * Creates and caches the DTO on the first call; later calls return the same object. Edits
		 * made by one caller are visible to the next until setNewDto or setDto replaces the
		 * object.
		 */
		public ClientDtoBase getDto() {
		   if ( this.dto == null ) {
	         this.dto = new EhrPatientClientDto();
		   }
         return this.dto;
		}
		
		/**
		 * Unlike getDto, this never creates a DTO: it returns null if nothing has been cached yet,
		 * which lets a caller test whether a DTO exists.
		 */
		public ClientDtoBase getCachedDto() {
	   	return this.dto;
		}
		
		/**
		 * Stores the given DTO as-is with no type check, so a DTO of another class would then come
		 * back from getDto. Passing null makes the next getDto create a new EhrPatientClientDto.
		 */
		public void setDto( ClientDtoBase dto ) {
	   	this.dto = dto;
		}
	}

	// DtoCreator for EhrPIDClientDto
	class DtoCreatorClEhrPIDDto extends BaseDtoCreatorCl  {

      /**
       * Same caching scheme as the patient creator, for EhrPIDClientDto; reached by index
       * DtoDictEHR.EhrPIDDto or by the name "EhrPIDDto".
       */
      public ClientDtoBase setNewDto() {
         this.dto = new EhrPIDClientDto();
         return this.dto;
      }

		public ClientDtoBase getNewDto() {
		   return new EhrPIDClientDto();
		}

		public ClientDtoBase getDto() {
		   if ( this.dto == null ) {
	         this.dto = new EhrPIDClientDto();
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

	// DtoCreator for EhrDomainClientDto
	class DtoCreatorClEhrDomainDto extends BaseDtoCreatorCl  {

      public ClientDtoBase setNewDto() {
         this.dto = new EhrDomainClientDto();
         return this.dto;
      }

		public ClientDtoBase getNewDto() {
		   return new EhrDomainClientDto();
		}

		/**
		 * Returns the cached EhrDomainClientDto and builds one only while the field is still null.
		 */
		public ClientDtoBase getDto() {
		   if ( this.dto == null ) {
	         this.dto = new EhrDomainClientDto();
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

	// DtoCreator for PatientContentClientDto
	class DtoCreatorClPatientContentDto extends BaseDtoCreatorCl  {

      public ClientDtoBase setNewDto() {
         this.dto = new PatientContentClientDto();
         return this.dto;
      }

		/**
		 * Each call yields a separate PatientContentClientDto; the copy cached for getDto is
		 * unaffected.
		 */
		public ClientDtoBase getNewDto() {
		   return new PatientContentClientDto();
		}

		public ClientDtoBase getDto() {
		   if ( this.dto == null ) {
	         this.dto = new PatientContentClientDto();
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

	// DtoCreator for DocumentClientDto
	class DtoCreatorClDocumentDto extends BaseDtoCreatorCl  {

      public ClientDtoBase setNewDto() {
         this.dto = new DocumentClientDto();
         return this.dto;
      }

		public ClientDtoBase getNewDto() {
		   return new DocumentClientDto();
		}

		public ClientDtoBase getDto() {
		   if ( this.dto == null ) {
	         this.dto = new DocumentClientDto();
		   }
         return this.dto;
		}
		
		public ClientDtoBase getCachedDto() {
	   	return this.dto;
		}
		
		/**
		 * Replaces the cached DocumentClientDto with the argument; the previous one is no longer
		 * reachable through this creator.
		 */
		public void setDto( ClientDtoBase dto ) {
	   	this.dto = dto;
		}
	}

	// DtoCreator for FolderClientDto
	class DtoCreatorClFolderDto extends BaseDtoCreatorCl  {

      public ClientDtoBase setNewDto() {
         this.dto = new FolderClientDto();
         return this.dto;
      }

		public ClientDtoBase getNewDto() {
		   return new FolderClientDto();
		}

		public ClientDtoBase getDto() {
		   if ( this.dto == null ) {
	         this.dto = new FolderClientDto();
		   }
         return this.dto;
		}
		
		/**
		 * Returns null until getDto, setNewDto or setDto has stored a DTO for the folder creator.
		 */
		public ClientDtoBase getCachedDto() {
	   	return this.dto;
		}
		
		public void setDto( ClientDtoBase dto ) {
	   	this.dto = dto;
		}
	}

	// DtoCreator for SubmissionSetClientDto
	class DtoCreatorClSubmissionSetDto extends BaseDtoCreatorCl  {

      /**
       * Forces a fresh SubmissionSetClientDto into the cache and returns it, so edits made earlier
       * through getDto are no longer seen by this creator.
       */
      public ClientDtoBase setNewDto() {
         this.dto = new SubmissionSetClientDto();
         return this.dto;
      }

		public ClientDtoBase getNewDto() {
		   return new SubmissionSetClientDto();
		}

		public ClientDtoBase getDto() {
		   if ( this.dto == null ) {
	         this.dto = new SubmissionSetClientDto();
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

	// DtoCreator for AuthorMetadataClientDto
	class DtoCreatorClAuthorMetadataDto extends BaseDtoCreatorCl  {

      public ClientDtoBase setNewDto() {
         this.dto = new AuthorMetadataClientDto();
         return this.dto;
      }

		public ClientDtoBase getNewDto() {
		   return new AuthorMetadataClientDto();
		}

		/**
		 * The first call creates and caches an AuthorMetadataClientDto; later calls return that
		 * same object.
		 */
		public ClientDtoBase getDto() {
		   if ( this.dto == null ) {
	         this.dto = new AuthorMetadataClientDto();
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

	// DtoCreator for IntendedRecipientClientDto
	class DtoCreatorClIntendedRecipientDto extends BaseDtoCreatorCl  {

      public ClientDtoBase setNewDto() {
         this.dto = new IntendedRecipientClientDto();
         return this.dto;
      }

		/**
		 * Returns an unshared IntendedRecipientClientDto; nothing is cached.
		 */
		public ClientDtoBase getNewDto() {
		   return new IntendedRecipientClientDto();
		}

		public ClientDtoBase getDto() {
		   if ( this.dto == null ) {
	         this.dto = new IntendedRecipientClientDto();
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

	// DtoCreator for IHEClassificationClientDto
	class DtoCreatorClIHEClassificationDto extends BaseDtoCreatorCl  {

      public ClientDtoBase setNewDto() {
         this.dto = new IHEClassificationClientDto();
         return this.dto;
      }

		public ClientDtoBase getNewDto() {
		   return new IHEClassificationClientDto();
		}

		public ClientDtoBase getDto() {
		   if ( this.dto == null ) {
	         this.dto = new IHEClassificationClientDto();
		   }
         return this.dto;
		}
		
		public ClientDtoBase getCachedDto() {
	   	return this.dto;
		}
		
		/**
		 * Accepts any ClientDtoBase; null clears the cache, so the next getDto builds a new
		 * IHEClassificationClientDto.
		 */
		public void setDto( ClientDtoBase dto ) {
	   	this.dto = dto;
		}
	}

	// DtoCreator for AssociationClientDto
	class DtoCreatorClAssociationDto extends BaseDtoCreatorCl  {

      public ClientDtoBase setNewDto() {
         this.dto = new AssociationClientDto();
         return this.dto;
      }

		public ClientDtoBase getNewDto() {
		   return new AssociationClientDto();
		}

		public ClientDtoBase getDto() {
		   if ( this.dto == null ) {
	         this.dto = new AssociationClientDto();
		   }
         return this.dto;
		}
		
		/**
		 * Reads the cached AssociationClientDto without creating one when it is absent.
		 */
		public ClientDtoBase getCachedDto() {
	   	return this.dto;
		}
		
		public void setDto( ClientDtoBase dto ) {
	   	this.dto = dto;
		}
	}

	// DtoCreator for CustomSlotClientDto
	class DtoCreatorClCustomSlotDto extends BaseDtoCreatorCl  {

      /**
       * Replaces the cached CustomSlotClientDto with a new one and returns it.
       */
      public ClientDtoBase setNewDto() {
         this.dto = new CustomSlotClientDto();
         return this.dto;
      }

		public ClientDtoBase getNewDto() {
		   return new CustomSlotClientDto();
		}

		public ClientDtoBase getDto() {
		   if ( this.dto == null ) {
	         this.dto = new CustomSlotClientDto();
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

	// DtoCreator for SourceSubmissionClientDto
	class DtoCreatorClSourceSubmissionDto extends BaseDtoCreatorCl  {

      public ClientDtoBase setNewDto() {
         this.dto = new SourceSubmissionClientDto();
         return this.dto;
      }

		public ClientDtoBase getNewDto() {
		   return new SourceSubmissionClientDto();
		}

		/**
		 * Keeps one lazily built SourceSubmissionClientDto per creator, and so one per factory
		 * instance.
		 */
		public ClientDtoBase getDto() {
		   if ( this.dto == null ) {
	         this.dto = new SourceSubmissionClientDto();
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

	// DtoCreator for EntityNameClientDto
	class DtoCreatorClEntityNameDto extends BaseDtoCreatorCl  {

      public ClientDtoBase setNewDto() {
         this.dto = new EntityNameClientDto();
         return this.dto;
      }

		/**
		 * Returns a fresh EntityNameClientDto each time and leaves the cache alone.
		 */
		public ClientDtoBase getNewDto() {
		   return new EntityNameClientDto();
		}

		public ClientDtoBase getDto() {
		   if ( this.dto == null ) {
	         this.dto = new EntityNameClientDto();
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

	// DtoCreator for EntityNamePartClientDto
	class DtoCreatorClEntityNamePartDto extends BaseDtoCreatorCl  {

      public ClientDtoBase setNewDto() {
         this.dto = new EntityNamePartClientDto();
         return this.dto;
      }

		public ClientDtoBase getNewDto() {
		   return new EntityNamePartClientDto();
		}

		public ClientDtoBase getDto() {
		   if ( this.dto == null ) {
	         this.dto = new EntityNamePartClientDto();
		   }
         return this.dto;
		}
		
		public ClientDtoBase getCachedDto() {
	   	return this.dto;
		}
		
		/**
		 * Stores the argument as this creator's cached DTO without checking that it is an
		 * EntityNamePartClientDto.
		 */
		public void setDto( ClientDtoBase dto ) {
	   	this.dto = dto;
		}
	}

	// DtoCreator for PostalAddressClientDto
	class DtoCreatorClPostalAddressDto extends BaseDtoCreatorCl  {

      public ClientDtoBase setNewDto() {
         this.dto = new PostalAddressClientDto();
         return this.dto;
      }

		public ClientDtoBase getNewDto() {
		   return new PostalAddressClientDto();
		}

		/**
		 * Builds a PostalAddressClientDto only when the cache is null; otherwise returns the
		 * existing one.
		 */
		public ClientDtoBase getDto() {
		   if ( this.dto == null ) {
	         this.dto = new PostalAddressClientDto();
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

	// DtoCreator for AddressPartClientDto
	class DtoCreatorClAddressPartDto extends BaseDtoCreatorCl  {

      public ClientDtoBase setNewDto() {
         this.dto = new AddressPartClientDto();
         return this.dto;
      }

		public ClientDtoBase getNewDto() {
		   return new AddressPartClientDto();
		}

		public ClientDtoBase getDto() {
		   if ( this.dto == null ) {
	         this.dto = new AddressPartClientDto();
		   }
         return this.dto;
		}
		
		/**
		 * May return null; call getDto instead to obtain a non-null DTO.
		 */
		public ClientDtoBase getCachedDto() {
	   	return this.dto;
		}
		
		public void setDto( ClientDtoBase dto ) {
	   	this.dto = dto;
		}
	}

	// DtoCreator for XdsIClientDto
	class DtoCreatorClXdsIDto extends BaseDtoCreatorCl  {

      /**
       * Resets the cache to a new XdsIClientDto; the creators for the other XDS-I DTOs keep their
       * own caches.
       */
      public ClientDtoBase setNewDto() {
         this.dto = new XdsIClientDto();
         return this.dto;
      }

		public ClientDtoBase getNewDto() {
		   return new XdsIClientDto();
		}

		public ClientDtoBase getDto() {
		   if ( this.dto == null ) {
	         this.dto = new XdsIClientDto();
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

	// DtoCreator for XdsIKosInfoClientDto
	class DtoCreatorClXdsIKosInfoDto extends BaseDtoCreatorCl  {

      public ClientDtoBase setNewDto() {
         this.dto = new XdsIKosInfoClientDto();
         return this.dto;
      }

		public ClientDtoBase getNewDto() {
		   return new XdsIKosInfoClientDto();
		}

		/**
		 * Returns the cached XdsIKosInfoClientDto, created on first access.
		 */
		public ClientDtoBase getDto() {
		   if ( this.dto == null ) {
	         this.dto = new XdsIKosInfoClientDto();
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

	// DtoCreator for XdsIStudyClientDto
	class DtoCreatorClXdsIStudyDto extends BaseDtoCreatorCl  {

      public ClientDtoBase setNewDto() {
         this.dto = new XdsIStudyClientDto();
         return this.dto;
      }

		/**
		 * Returns a new XdsIStudyClientDto that no other caller of this creator sees.
		 */
		public ClientDtoBase getNewDto() {
		   return new XdsIStudyClientDto();
		}

		public ClientDtoBase getDto() {
		   if ( this.dto == null ) {
	         this.dto = new XdsIStudyClientDto();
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

	// DtoCreator for XdsISeriesClientDto
	class DtoCreatorClXdsISeriesDto extends BaseDtoCreatorCl  {

      public ClientDtoBase setNewDto() {
         this.dto = new XdsISeriesClientDto();
         return this.dto;
      }

		public ClientDtoBase getNewDto() {
		   return new XdsISeriesClientDto();
		}

		public ClientDtoBase getDto() {
		   if ( this.dto == null ) {
	         this.dto = new XdsISeriesClientDto();
		   }
         return this.dto;
		}
		
		public ClientDtoBase getCachedDto() {
	   	return this.dto;
		}
		
		/**
		 * Replaces the cached DTO, and this creator drops the XdsISeriesClientDto it held before.
		 */
		public void setDto( ClientDtoBase dto ) {
	   	this.dto = dto;
		}
	}

	// DtoCreator for XdsIInstanceClientDto
	class DtoCreatorClXdsIInstanceDto extends BaseDtoCreatorCl  {

      public ClientDtoBase setNewDto() {
         this.dto = new XdsIInstanceClientDto();
         return this.dto;
      }

		public ClientDtoBase getNewDto() {
		   return new XdsIInstanceClientDto();
		}

		public ClientDtoBase getDto() {
		   if ( this.dto == null ) {
	         this.dto = new XdsIInstanceClientDto();
		   }
         return this.dto;
		}
		
		/**
		 * Returns null until a DTO has been stored for the instance creator.
		 */
		public ClientDtoBase getCachedDto() {
	   	return this.dto;
		}
		
		public void setDto( ClientDtoBase dto ) {
	   	this.dto = dto;
		}
	}

	// DtoCreator for XdsIFrameClientDto
	class DtoCreatorClXdsIFrameDto extends BaseDtoCreatorCl  {

      public ClientDtoBase setNewDto() {
         this.dto = new XdsIFrameClientDto();
         return this.dto;
      }

		public ClientDtoBase getNewDto() {
		   return new XdsIFrameClientDto();
		}

		/**
		 * Lazily creates the XdsIFrameClientDto that later calls share.
		 */
		public ClientDtoBase getDto() {
		   if ( this.dto == null ) {
	         this.dto = new XdsIFrameClientDto();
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

	// DtoCreator for DsubOrderClientDto
	class DtoCreatorClDsubOrderDto extends BaseDtoCreatorCl  {

      /**
       * Creates a fresh DsubOrderClientDto and caches it for getDto and getCachedDto.
       */
      public ClientDtoBase setNewDto() {
         this.dto = new DsubOrderClientDto();
         return this.dto;
      }

		public ClientDtoBase getNewDto() {
		   return new DsubOrderClientDto();
		}

		public ClientDtoBase getDto() {
		   if ( this.dto == null ) {
	         this.dto = new DsubOrderClientDto();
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

	// DtoCreator for DsubFilterClientDto
	class DtoCreatorClDsubFilterDto extends BaseDtoCreatorCl  {

      public ClientDtoBase setNewDto() {
         this.dto = new DsubFilterClientDto();
         return this.dto;
      }

		public ClientDtoBase getNewDto() {
		   return new DsubFilterClientDto();
		}

		public ClientDtoBase getDto() {
		   if ( this.dto == null ) {
	         this.dto = new DsubFilterClientDto();
		   }
         return this.dto;
		}
		
		public ClientDtoBase getCachedDto() {
	   	return this.dto;
		}
		
		/**
		 * Any ClientDtoBase is accepted; null lets the next getDto rebuild a DsubFilterClientDto.
		 */
		public void setDto( ClientDtoBase dto ) {
	   	this.dto = dto;
		}
	}

	// DtoCreator for DsubNotificationClientDto
	class DtoCreatorClDsubNotificationDto extends BaseDtoCreatorCl  {

      public ClientDtoBase setNewDto() {
         this.dto = new DsubNotificationClientDto();
         return this.dto;
      }

		public ClientDtoBase getNewDto() {
		   return new DsubNotificationClientDto();
		}

		/**
		 * Lazy cache for DsubNotificationClientDto, the last creator registered in initDtoHolders.
		 */
		public ClientDtoBase getDto() {
		   if ( this.dto == null ) {
	         this.dto = new DsubNotificationClientDto();
		   }
         return this.dto;
		}
		
		/**
		 * Returns null until getDto, setNewDto or setDto has filled the cache.
		 */
		public ClientDtoBase getCachedDto() {
	   	return this.dto;
		}
		
		public void setDto( ClientDtoBase dto ) {
	   	this.dto = dto;
		}
	}

}
