package com.melvitro.cldtoehr.shared;

/**
 * Dto Entities Dictionary of the EHR group
 */
public interface DtoDictEHR {

   /// The dto build version of this group
   final static int DtoBuildVersion = 1;
    
   // index of EhrPatientClientDto
	final static short EhrPatientDto = (short) 0;
   // index of EhrPIDClientDto
	final static short EhrPIDDto = (short) 1;
   // index of EhrDomainClientDto
	final static short EhrDomainDto = (short) 2;
   // index of PatientContentClientDto
	final static short PatientContentDto = (short) 3;
   // index of DocumentClientDto
	final static short DocumentDto = (short) 4;
   // index of FolderClientDto
	final static short FolderDto = (short) 5;
   // index of SubmissionSetClientDto
	final static short SubmissionSetDto = (short) 6;
   // index of AuthorMetadataClientDto
	final static short AuthorMetadataDto = (short) 7;
   // index of IntendedRecipientClientDto
	final static short IntendedRecipientDto = (short) 8;
   // index of IHEClassificationClientDto
	final static short IHEClassificationDto = (short) 9;
   // index of AssociationClientDto
	final static short AssociationDto = (short) 10;
   // index of CustomSlotClientDto
	final static short CustomSlotDto = (short) 11;
   // index of SourceSubmissionClientDto
	final static short SourceSubmissionDto = (short) 12;
   // index of EntityNameClientDto
	final static short EntityNameDto = (short) 13;
   // index of EntityNamePartClientDto
	final static short EntityNamePartDto = (short) 14;
   // index of PostalAddressClientDto
	final static short PostalAddressDto = (short) 15;
   // index of AddressPartClientDto
	final static short AddressPartDto = (short) 16;
   // index of XdsIClientDto
	final static short XdsIDto = (short) 17;
   // index of XdsIKosInfoClientDto
	final static short XdsIKosInfoDto = (short) 18;
   // index of XdsIStudyClientDto
	final static short XdsIStudyDto = (short) 19;
   // index of XdsISeriesClientDto
	final static short XdsISeriesDto = (short) 20;
   // index of XdsIInstanceClientDto
	final static short XdsIInstanceDto = (short) 21;
   // index of XdsIFrameClientDto
	final static short XdsIFrameDto = (short) 22;
   // index of DsubOrderClientDto
	final static short DsubOrderDto = (short) 23;
   // index of DsubFilterClientDto
	final static short DsubFilterDto = (short) 24;
   // index of DsubNotificationClientDto
	final static short DsubNotificationDto = (short) 25;
   
   //# of dto in this group
   final static short DtosSize = (short) 26;
      
}
