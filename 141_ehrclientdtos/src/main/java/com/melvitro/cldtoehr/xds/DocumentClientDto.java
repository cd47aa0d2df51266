/*
 * Holds one document's metadata for the client as a slot array. Each value sits at the index named
 * by its constant, and every setter marks the same index in the modified array before storing, so
 * later steps can tell which fields were touched. Related dtos live in the childsParents array and
 * go through the base class's setChildParent or addChild: authors, classification codes, custom
 * slots, associations, child and previous-version documents, and the submission set. setDtoValue
 * lets generic code fill any value by numeric tag and converts string input for number and boolean
 * fields. The flag helpers read bits from ehrDocType and OR new bits into it.
 */
package com.melvitro.cldtoehr.xds;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldtoehr.shared.DtoDictEHR;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

import jakarta.xml.bind.annotation.XmlTransient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

	/**
	 * Client dto of the Document entity (group EHR)
	 */
	public class DocumentClientDto extends ClientDtoBase implements Serializable {
	   
	   private static final long serialVersionUID = 1L;
	   
	   // Linking children needs the group's field metadata, so it is registered with the class.
	   static { DtoInfoFacEHR.getInstance(); }
	   
		/**
		 * Starts an empty document with every value null and every modified mark 0, so nothing
		 * counts as changed until a setter runs. The sizes must fit the constants: 46 values for
		 * indexes 0 to 45, and 14 link slots.
		 */
		public DocumentClientDto(){
			super();
			values = new Object[ 46 ];
			modified = new byte[ 46 ];
			// children first, then the parent slots
			childsParents = new Object[ 14 ];
			// Slots 0 to 12 are the child links and slot 13, the first index past them, holds the
			// parent document.
			childEndIndex = 13;
	     	dtoDictIndex = DtoDictEHR.DocumentDto ;
         dtoGroupIndex = 5 ;
		}

		/**
		 * Wraps arrays built elsewhere without copying them, and keeps their modified marks as
		 * given. They need at least 46 and 14 entries, or the fixed indexes below throw
		 * ArrayIndexOutOfBoundsException.
		 */
		public DocumentClientDto( Object[] values, byte[] modified, Object[] childsParents )
		{
	        this.values = values;
	        this.modified = modified;
	        this.childsParents = childsParents;
	        this.childEndIndex = 13;
	     	dtoDictIndex = DtoDictEHR.DocumentDto ;
         dtoGroupIndex = 5 ;
		}
		
		/**
		 * Builds this view over another dto's state as its getters return it, keeping that dto's
		 * dict index and additional data. Only the group index is forced to 5, so the source must
		 * already have the document layout for the fixed indexes below to fit.
		 */
		public DocumentClientDto( ClientDtoBase dto )
		{
	        this.values = dto.getValues();
	        this.modified = dto.getModified();
	        this.childsParents = dto.getChildsParents();
	        this.childEndIndex = dto.getChildEndIndex();
	        this.additionalDataMap = dto.getAdditionalData();
	     	dtoDictIndex = dto.getDtoDictIndex() ;
         dtoGroupIndex = 5 ;
		}
		
	   /**
	    * Slot indexes of the values, used by the accessors and the tags of setDtoValue.
	    */
		public static final int UUID = 0;
		public static final int UniqueId = 1;
		public static final int Name = 2;
		public static final int Description = 3;
		public static final int MimeType = 4;
		public static final int Version = 5;
		public static final int ServiceStartTime = 6;
		public static final int ServiceStopTime = 7;
		public static final int LanguageCode = 8;
		public static final int LegalAuthenticator = 9;
		public static final int DocStatus = 10;
		public static final int HomeCommunityId = 11;
		public static final int RepositoryUniqueId = 12;
		public static final int PatientId = 13;
		public static final int Hash = 14;
		public static final int Size = 15;
		public static final int Uri = 16;
		public static final int LoaderUri = 17;
		public static final int LogicalId = 18;
		public static final int CreationTime = 19;
		public static final int ObjectType = 20;
		public static final int ParentDocumentId = 21;
		public static final int ParentDocumentRelationShip = 22;
		public static final int SourceRecordTargetId = 23;
		public static final int SourceRecordTargetInfo = 24;
		public static final int ReferenceIdList = 25;
		public static final int DocHandlingType = 26;
		public static final int UsedXdsCons = 27;
		public static final int PacsGroup = 28;
		public static final int FacilityID = 29;
		public static final int FacilityMappingName = 30;
		public static final int Context = 31;
		public static final int EhrDocStatus = 32;
		public static final int EhrDocType = 33;
		public static final int SelfXca = 34;
		public static final int CreatedAtMyCommunity = 35;
		public static final int CreatedAtMyFacility = 36;
		public static final int CreatedAtMyGDA = 37;
		public static final int Favorite = 38;
		public static final int Bytes = 39;
		public static final int DocumentFlags = 40;
		public static final int FacilityName = 41;
		public static final int FacilityLocalName = 42;
		public static final int FacilityShortcut = 43;
		public static final int HomeCommunityIdDisplay = 44;
		public static final int Availability = 45;

		/**
		 * The accessors are not in index order: creationTime (index 19) comes fifth and version
		 * (index 5) comes later. Each hard-coded index here and in setDtoValue must stay equal to
		 * its constant above.
		 */
		public String getUUID() { return (String) values[ 0 ]; }
		public void setUUID( String UUID ) {
			modified[ 0 ] = 1 ;
			values[ 0 ] = UUID;
		}
		public String getUniqueId() { return (String) values[ 1 ]; }
		public void setUniqueId( String uniqueId ) {
			modified[ 1 ] = 1 ;
			values[ 1 ] = uniqueId;
		}
		public String getName() { return (String) values[ 2 ]; }
		public void setName( String name ) {
			modified[ 2 ] = 1 ;
			values[ 2 ] = name;
		}
		public String getDescription() { return (String) values[ 3 ]; }
		public void setDescription( String description ) {
			modified[ 3 ] = 1 ;
			values[ 3 ] = description;
		}
		public String getMimeType() { return (String) values[ 4 ]; }
		public void setMimeType( String mimeType ) {
			modified[ 4 ] = 1 ;
			values[ 4 ] = mimeType;
		}
		/**
		 * Index 19 is the CreationTime constant, even though this accessor sits among the low
		 * indexes.
		 */
		public String getCreationTime() { return (String) values[ 19 ]; }
		public void setCreationTime( String creationTime ) {
			modified[ 19 ] = 1 ;
			values[ 19 ] = creationTime;
		}
		public String getServiceStartTime() { return (String) values[ 6 ]; }
		public void setServiceStartTime( String serviceStartTime ) {
			modified[ 6 ] = 1 ;
			values[ 6 ] = serviceStartTime;
		}
		public String getServiceStopTime() { return (String) values[ 7 ]; }
		public void setServiceStopTime( String serviceStopTime ) {
			modified[ 7 ] = 1 ;
			values[ 7 ] = serviceStopTime;
		}
		public String getLanguageCode() { return (String) values[ 8 ]; }
		public void setLanguageCode( String languageCode ) {
			modified[ 8 ] = 1 ;
			values[ 8 ] = languageCode;
		}
		public String getLegalAuthenticator() { return (String) values[ 9 ]; }
		public void setLegalAuthenticator( String legalAuthenticator ) {
			modified[ 9 ] = 1 ;
			values[ 9 ] = legalAuthenticator;
		}
		public String getDocStatus() { return (String) values[ 10 ]; }
		public void setDocStatus( String docStatus ) {
			modified[ 10 ] = 1 ;
			values[ 10 ] = docStatus;
		}
		public String getHomeCommunityId() { return (String) values[ 11 ]; }
		public void setHomeCommunityId( String homeCommunityId ) {
			modified[ 11 ] = 1 ;
			values[ 11 ] = homeCommunityId;
		}
		public String getRepositoryUniqueId() { return (String) values[ 12 ]; }
		public void setRepositoryUniqueId( String repositoryUniqueId ) {
			modified[ 12 ] = 1 ;
			values[ 12 ] = repositoryUniqueId;
		}
		public String getPatientId() { return (String) values[ 13 ]; }
		public void setPatientId( String patientId ) {
			modified[ 13 ] = 1 ;
			values[ 13 ] = patientId;
		}
		public String getHash() { return (String) values[ 14 ]; }
		public void setHash( String hash ) {
			modified[ 14 ] = 1 ;
			values[ 14 ] = hash;
		}
		/**
		 * Unboxes the stored Long, so it throws NullPointerException while size is unset; getSize
		 * returns null instead.
		 */
		public long getSizeLongValue() { return ((Long) values[ 15 ]).longValue(); }
		public Long getSize() { return (Long) values[ 15 ]; }
		/**
		 * Both overloads write slot 15. The primitive one boxes its argument, and the boxed one
		 * can also clear the size with null. Either one marks the slot modified even when the
		 * value does not change.
		 */
		public void setSize( long v ) {
			modified[ 15 ] = 1 ;
			values[ 15 ] = Long.valueOf( v );
		}
		public void setSize( Long size ) {
			modified[ 15 ] = 1 ;
			values[ 15 ] = size;
		}
		public String getUri() { return (String) values[ 16 ]; }
		public void setUri( String uri ) {
			modified[ 16 ] = 1 ;
			values[ 16 ] = uri;
		}
		public String getLoaderUri() { return (String) values[ 17 ]; }
		public void setLoaderUri( String loaderUri ) {
			modified[ 17 ] = 1 ;
			values[ 17 ] = loaderUri;
		}
		public String getLogicalId() { return (String) values[ 18 ]; }
		public void setLogicalId( String logicalId ) {
			modified[ 18 ] = 1 ;
			values[ 18 ] = logicalId;
		}
		public String getVersion() { return (String) values[ 5 ]; }
		public void setVersion( String version ) {
			modified[ 5 ] = 1 ;
			values[ 5 ] = version;
		}
		public String getObjectType() { return (String) values[ 20 ]; }
		public void setObjectType( String objectType ) {
			modified[ 20 ] = 1 ;
			values[ 20 ] = objectType;
		}
		public String getParentDocumentId() { return (String) values[ 21 ]; }
		public void setParentDocumentId( String parentDocumentId ) {
			modified[ 21 ] = 1 ;
			values[ 21 ] = parentDocumentId;
		}
		public String getParentDocumentRelationShip() { return (String) values[ 22 ]; }
		public void setParentDocumentRelationShip( String parentDocumentRelationShip ) {
			modified[ 22 ] = 1 ;
			values[ 22 ] = parentDocumentRelationShip;
		}
		public String getSourceRecordTargetId() { return (String) values[ 23 ]; }
		public void setSourceRecordTargetId( String sourceRecordTargetId ) {
			modified[ 23 ] = 1 ;
			values[ 23 ] = sourceRecordTargetId;
		}
		@SuppressWarnings("unchecked")
		public ArrayList<String> getSourceRecordTargetInfo() { return (ArrayList<String>) values[ 24 ]; }
		/** A list that is no ArrayList is copied into one, the type the serializer writes. */
		public void setSourceRecordTargetInfo( List<String> sourceRecordTargetInfo ) {
			modified[ 24 ] = 1 ;
			values[ 24 ] = ( sourceRecordTargetInfo == null || sourceRecordTargetInfo instanceof ArrayList ) ? sourceRecordTargetInfo : new ArrayList<String>( sourceRecordTargetInfo );
		}
		@SuppressWarnings("unchecked")
		public ArrayList<String> getReferenceIdList() { return (ArrayList<String>) values[ 25 ]; }
		/** A list that is no ArrayList is copied into one, the type the serializer writes. */
		public void setReferenceIdList( List<String> referenceIdList ) {
			modified[ 25 ] = 1 ;
			values[ 25 ] = ( referenceIdList == null || referenceIdList instanceof ArrayList ) ? referenceIdList : new ArrayList<String>( referenceIdList );
		}
		/**
		 * Same pattern as size: the int form throws NullPointerException on an unset value, while
		 * the Integer getter and setter allow null.
		 */
		public int getDocHandlingTypeIntValue() { return ((Integer) values[ 26 ]).intValue(); }
		public Integer getDocHandlingType() { return (Integer) values[ 26 ]; }
		public void setDocHandlingType( int v ) {
			modified[ 26 ] = 1 ;
			values[ 26 ] = Integer.valueOf( v );
		}
		public void setDocHandlingType( Integer docHandlingType ) {
			modified[ 26 ] = 1 ;
			values[ 26 ] = docHandlingType;
		}
		public String getUsedXdsCons() { return (String) values[ 27 ]; }
		public void setUsedXdsCons( String usedXdsCons ) {
			modified[ 27 ] = 1 ;
			values[ 27 ] = usedXdsCons;
		}
		public String getPacsGroup() { return (String) values[ 28 ]; }
		public void setPacsGroup( String pacsGroup ) {
			modified[ 28 ] = 1 ;
			values[ 28 ] = pacsGroup;
		}
		public String getFacilityID() { return (String) values[ 29 ]; }
		public void setFacilityID( String facilityID ) {
			modified[ 29 ] = 1 ;
			values[ 29 ] = facilityID;
		}
		public String getFacilityMappingName() { return (String) values[ 30 ]; }
		public void setFacilityMappingName( String facilityMappingName ) {
			modified[ 30 ] = 1 ;
			values[ 30 ] = facilityMappingName;
		}
		public String getContext() { return (String) values[ 31 ]; }
		public void setContext( String context ) {
			modified[ 31 ] = 1 ;
			values[ 31 ] = context;
		}
		public int getEhrDocStatusIntValue() { return ((Integer) values[ 32 ]).intValue(); }
		public Integer getEhrDocStatus() { return (Integer) values[ 32 ]; }
		public void setEhrDocStatus( int v ) {
			modified[ 32 ] = 1 ;
			values[ 32 ] = Integer.valueOf( v );
		}
		public void setEhrDocStatus( Integer ehrDocStatus ) {
			modified[ 32 ] = 1 ;
			values[ 32 ] = ehrDocStatus;
		}
		/**
		 * ehrDocType also carries the FLAG_ bits below. Its int getter throws on null, which is
		 * why isFlagSet checks getEhrDocType first.
		 */
		public int getEhrDocTypeIntValue() { return ((Integer) values[ 33 ]).intValue(); }
		public Integer getEhrDocType() { return (Integer) values[ 33 ]; }
		public void setEhrDocType( int v ) {
			modified[ 33 ] = 1 ;
			values[ 33 ] = Integer.valueOf( v );
		}
		public void setEhrDocType( Integer ehrDocType ) {
			modified[ 33 ] = 1 ;
			values[ 33 ] = ehrDocType;
		}
		/**
		 * Unlike the int getters, the primitive form returns false for an unset value instead of
		 * throwing; isSelfXca returns the null as is.
		 */
		public boolean isSelfXcaBooleanValue() { return values[ 34 ] != null && ((Boolean) values[ 34 ]).booleanValue(); }
		public Boolean isSelfXca() { return (Boolean) values[ 34 ]; }
		public void setSelfXca( boolean b ) {
			modified[ 34 ] = 1 ;
			values[ 34 ] = Boolean.valueOf( b );
		}
		public void setSelfXca( Boolean selfXca ) {
			modified[ 34 ] = 1 ;
			values[ 34 ] = selfXca;
		}
		/** An unset value counts as false. */
		public boolean isCreatedAtMyCommunity() { return values[ 35 ] != null && ((Boolean) values[ 35 ]).booleanValue(); }
		/**
		 * Only a primitive setter exists for this slot, so through these setters it can become
		 * false but never null again.
		 */
		public void setCreatedAtMyCommunity( boolean createdAtMyCommunity ) {
			modified[ 35 ] = 1 ;
			values[ 35 ] = Boolean.valueOf( createdAtMyCommunity );
		}
		/** An unset value counts as false. */
		public boolean isCreatedAtMyFacility() { return values[ 36 ] != null && ((Boolean) values[ 36 ]).booleanValue(); }
		public void setCreatedAtMyFacility( boolean createdAtMyFacility ) {
			modified[ 36 ] = 1 ;
			values[ 36 ] = Boolean.valueOf( createdAtMyFacility );
		}
		/** An unset value counts as false. */
		public boolean isCreatedAtMyGDA() { return values[ 37 ] != null && ((Boolean) values[ 37 ]).booleanValue(); }
		public void setCreatedAtMyGDA( boolean createdAtMyGDA ) {
			modified[ 37 ] = 1 ;
			values[ 37 ] = Boolean.valueOf( createdAtMyGDA );
		}
		public boolean isFavoriteBooleanValue() { return values[ 38 ] != null && ((Boolean) values[ 38 ]).booleanValue(); }
		public Boolean isFavorite() { return (Boolean) values[ 38 ]; }
		public void setFavorite( boolean b ) {
			modified[ 38 ] = 1 ;
			values[ 38 ] = Boolean.valueOf( b );
		}
		public void setFavorite( Boolean favorite ) {
			modified[ 38 ] = 1 ;
			values[ 38 ] = favorite;
		}
		/**
		 * Stores the caller's array reference itself. Later writes into that array show up here
		 * without a new modified mark.
		 */
		public byte[] getBytes() { return (byte[]) values[ 39 ]; }
		public void setBytes( byte[] bytes ) {
			modified[ 39 ] = 1 ;
			values[ 39 ] = bytes;
		}
		@SuppressWarnings("unchecked")
		public HashMap<String,Boolean> getDocumentFlags() { return (HashMap<String,Boolean>) values[ 40 ]; }
		/**
		 * Unlike the list setters, the map is stored as passed, with no conversion and no copy.
		 */
		public void setDocumentFlags( HashMap<String,Boolean> documentFlags ) {
			modified[ 40 ] = 1 ;
			values[ 40 ] = documentFlags;
		}
		public String getFacilityName() { return (String) values[ 41 ]; }
		public void setFacilityName( String facilityName ) {
			modified[ 41 ] = 1 ;
			values[ 41 ] = facilityName;
		}
		public String getFacilityLocalName() { return (String) values[ 42 ]; }
		public void setFacilityLocalName( String facilityLocalName ) {
			modified[ 42 ] = 1 ;
			values[ 42 ] = facilityLocalName;
		}
		public String getFacilityShortcut() { return (String) values[ 43 ]; }
		public void setFacilityShortcut( String facilityShortcut ) {
			modified[ 43 ] = 1 ;
			values[ 43 ] = facilityShortcut;
		}
		public String getHomeCommunityIdDisplay() { return (String) values[ 44 ]; }
		public void setHomeCommunityIdDisplay( String homeCommunityIdDisplay ) {
			modified[ 44 ] = 1 ;
			values[ 44 ] = homeCommunityIdDisplay;
		}
		public String getAvailability() { return (String) values[ 45 ]; }
		public void setAvailability( String availability ) {
			modified[ 45 ] = 1 ;
			values[ 45 ] = availability;
		}
		@SuppressWarnings("unchecked")
		public ArrayList<AuthorMetadataClientDto> getAuthor() { return (ArrayList<AuthorMetadataClientDto>) getChildParent( 0 ); }
		public void setAuthor( ArrayList<AuthorMetadataClientDto> author ) { setChildParentChecked( 0, author ); }
		public IHEClassificationClientDto getClassCode() { return (IHEClassificationClientDto) getChildParent( 1 ); }
		public void setClassCode( IHEClassificationClientDto classCode ) { setChildParentChecked( 1, classCode ); }
		public IHEClassificationClientDto getTypeCode() { return (IHEClassificationClientDto) getChildParent( 2 ); }
		public void setTypeCode( IHEClassificationClientDto typeCode ) { setChildParentChecked( 2, typeCode ); }
		public IHEClassificationClientDto getFormatCode() { return (IHEClassificationClientDto) getChildParent( 3 ); }
		public void setFormatCode( IHEClassificationClientDto formatCode ) { setChildParentChecked( 3, formatCode ); }
		public IHEClassificationClientDto getHealthcareFacilityCode() { return (IHEClassificationClientDto) getChildParent( 4 ); }
		public void setHealthcareFacilityCode( IHEClassificationClientDto healthcareFacilityCode ) { setChildParentChecked( 4, healthcareFacilityCode ); }
		public IHEClassificationClientDto getPracticeSettingCode() { return (IHEClassificationClientDto) getChildParent( 5 ); }
		public void setPracticeSettingCode( IHEClassificationClientDto practiceSettingCode ) { setChildParentChecked( 5, practiceSettingCode ); }
		@SuppressWarnings("unchecked")
		public ArrayList<IHEClassificationClientDto> getConfidentialityCode() { return (ArrayList<IHEClassificationClientDto>) getChildParent( 6 ); }
		public void setConfidentialityCode( ArrayList<IHEClassificationClientDto> confidentialityCode ) { setChildParentChecked( 6, confidentialityCode ); }
		@SuppressWarnings("unchecked")
		public ArrayList<IHEClassificationClientDto> getEventCode() { return (ArrayList<IHEClassificationClientDto>) getChildParent( 7 ); }
		public void setEventCode( ArrayList<IHEClassificationClientDto> eventCode ) { setChildParentChecked( 7, eventCode ); }
		/**
		 * Appends one event code to the list in link slot 7 through the base's addChild. Its
		 * checked exception comes back as a RuntimeException with the same message and cause.
		 */
		public void addEventCode( IHEClassificationClientDto dto ) {
			try {
				addChild( 7, dto );
			} catch ( Exception e ) {
				throw new RuntimeException( e.getMessage(), e );
			}
		}
		@SuppressWarnings("unchecked")
		public ArrayList<CustomSlotClientDto> getCustomSlotMap() { return (ArrayList<CustomSlotClientDto>) getChildParent( 8 ); }
		public void setCustomSlotMap( ArrayList<CustomSlotClientDto> customSlotMap ) { setChildParentChecked( 8, customSlotMap ); }
		@SuppressWarnings("unchecked")
		public ArrayList<AssociationClientDto> getAssociations() { return (ArrayList<AssociationClientDto>) getChildParent( 9 ); }
		public void setAssociations( ArrayList<AssociationClientDto> associations ) { setChildParentChecked( 9, associations ); }
		@SuppressWarnings("unchecked")
		public ArrayList<DocumentClientDto> getChildDocuments() { return (ArrayList<DocumentClientDto>) getChildParent( 10 ); }
		public void setChildDocuments( ArrayList<DocumentClientDto> childDocuments ) { setChildParentChecked( 10, childDocuments ); }
		/**
		 * Same as addEventCode, but for the child documents in link slot 10.
		 */
		public void addChildDocument( DocumentClientDto dto ) {
			try {
				addChild( 10, dto );
			} catch ( Exception e ) {
				throw new RuntimeException( e.getMessage(), e );
			}
		}
		/**
		 * Slots 10 and 11 both hold DocumentClientDto: slot 10 a list of child documents, slot 11
		 * the single previous version.
		 */
		public DocumentClientDto getPreviousVersionDocument() { return (DocumentClientDto) getChildParent( 11 ); }
		public void setPreviousVersionDocument( DocumentClientDto previousVersionDocument ) { setChildParentChecked( 11, previousVersionDocument ); }
		public SubmissionSetClientDto getSubmissionSet() { return (SubmissionSetClientDto) getChildParent( 12 ); }
		public void setSubmissionSet( SubmissionSetClientDto submissionSet ) { setChildParentChecked( 12, submissionSet ); }
		// the parent, in XML the element that holds this one
		@XmlTransient
		@javax.xml.bind.annotation.XmlTransient
		public DocumentClientDto getParentDocument() { return (DocumentClientDto) getChildParent( 13 ); }
		/**
		 * The getter carries both the jakarta and the javax XmlTransient annotations, so neither
		 * JAXB binding marshals this back-link and walking a document's XML never climbs back up
		 * to its parent.
		 */
		public void setParentDocument( DocumentClientDto parentDocument ) { setChildParentChecked( 13, parentDocument ); }
		
		/**
		 * setChildParent also links this dto as the parent of the child; its checked error is passed on
		 * unchecked, so the setters keep the plain bean form.
		 */
		private void setChildParentChecked( int index, Object o ) {
			try {
				setChildParent( index, o );
			} catch ( Exception e ) {
				throw new RuntimeException( e.getMessage(), e );
			}
		}

		/*
		 * Bits of ehrDocType
		 */
		public static final int FLAG_VISIBLE = 2;
		/**
		 * Each flag is a single bit, so flags combine with OR: FLAG_VISIBLE and FLAG_REMOTE_DOC
		 * together give 2 | 8 = 10.
		 */
		public static final int FLAG_VIEWABLE = 4;
		public static final int FLAG_REMOTE_DOC = 8;
		public static final int FLAG_NEED_ATTEST = 16;

		/**
		 * An unset ehrDocType counts as no flags. With ehrDocType 10, FLAG_VIEWABLE gives 10 & 4 =
		 * 0 and returns false, while FLAG_REMOTE_DOC gives 10 & 8 = 8 and returns true.
		 */
		private boolean isFlagSet( int flag ) {
			return getEhrDocType() != null && ( getEhrDocTypeIntValue() & flag ) != 0;
		}

		/**
		 * ORs the bit into ehrDocType, starting from 0 when it is unset: null plus FLAG_VISIBLE
		 * gives 2, then FLAG_NEED_ATTEST gives 18. Bits already set stay, and nothing here clears
		 * one. The write goes through setEhrDocType(int), so slot 33 is marked modified.
		 */
		private void setFlag( int flag ) {
			setEhrDocType( ( getEhrDocType() == null ? 0 : getEhrDocTypeIntValue() ) | flag );
		}

		public void setFlagVisible() { setFlag( FLAG_VISIBLE ); }
		public boolean isFlagVisibleSet() { return isFlagSet( FLAG_VISIBLE ); }
		public void setFlagViewable() { setFlag( FLAG_VIEWABLE ); }
		public boolean isFlagViewableSet() { return isFlagSet( FLAG_VIEWABLE ); }
		public void setFlagRemoteDoc() { setFlag( FLAG_REMOTE_DOC ); }
		public boolean isFlagRemoteDocSet() { return isFlagSet( FLAG_REMOTE_DOC ); }
		public void setFlagNeedAttest() { setFlag( FLAG_NEED_ATTEST ); }

		/**
		 * These write the same slots and modified marks as setCreatedAtMyCommunity,
		 * setCreatedAtMyFacility and setCreatedAtMyGDA.
		 */
		public void setIsCreatedAtMyCommunity( boolean b ) { setCreatedAtMyCommunity( b ); }
		public void setIsCreatedAtMyFacility( boolean b ) { setCreatedAtMyFacility( b ); }
		public void setIsCreatedAtMyGDA( boolean b ) { setCreatedAtMyGDA( b ); }

		/**
		 * The values of the custom slot with the given name, null when the document has no such slot.
		 */
		public ArrayList<String> getCustomSlotMap( String slotName ) {
			// Scans the custom slots in list order, and the first slot whose name equals slotName
			// wins when names repeat. Slots with a null name are skipped, and a null slotName
			// never matches, so that case ends in null.
			if ( getCustomSlotMap() != null ) {
				for ( CustomSlotClientDto slot : getCustomSlotMap() ) {
					if ( slot.getName() != null && slot.getName().equals( slotName ) ) {
						// Returns the slot's own list, so changing it changes the document without
						// setting any modified mark.
						return slot.getValue();
					}
				}
			}
			return null;
		}
			/*
	  	  * Basic Set / Get methods
	  	  */

    	 public Object[] getValues() { return values; }
    	 /**
    	  * Replacing the whole array counts as changing every field.
    	  */
    	 public void setValues( Object[] values ) { setAllModifiedFields( true );this.values = values; }

    	 /**
    	  * The tag is the value index; other tags throw. Number and boolean tags also take their
    	  * string form, null clears the value.
    	  */
    	 @SuppressWarnings("unchecked")
    	 public void setDtoValue( int tag, Object value ) throws Exception
    	 {
			// Only value indexes 0 to 45 are tags; link slots such as authors or codes cannot be
			// set this way. For string, list, byte-array and map tags the value is cast, so a
			// value of another type throws ClassCastException.
			if( tag == 0 ){
				setUUID( (String) value );
			}
			else if( tag == 1 ){
				setUniqueId( (String) value );
			}
			else if( tag == 2 ){
				setName( (String) value );
			}
			else if( tag == 3 ){
				setDescription( (String) value );
			}
			else if( tag == 4 ){
				setMimeType( (String) value );
			}
			else if( tag == 19 ){
				// The chain follows the accessor order, not the index order; each tag still
				// reaches the setter of the constant with that number.
				setCreationTime( (String) value );
			}
			else if( tag == 6 ){
				setServiceStartTime( (String) value );
			}
			else if( tag == 7 ){
				setServiceStopTime( (String) value );
			}
			else if( tag == 8 ){
				setLanguageCode( (String) value );
			}
			else if( tag == 9 ){
				setLegalAuthenticator( (String) value );
			}
			else if( tag == 10 ){
				setDocStatus( (String) value );
			}
			else if( tag == 11 ){
				setHomeCommunityId( (String) value );
			}
			else if( tag == 12 ){
				setRepositoryUniqueId( (String) value );
			}
			else if( tag == 13 ){
				setPatientId( (String) value );
			}
			else if( tag == 14 ){
				setHash( (String) value );
			}
			else if( tag == 15 ){
				// A Long or null is stored as is; anything else goes through its string form. For
				// example, Integer 42 becomes "42" and then 42L, while "abc" or "1.5" throws
				// NumberFormatException.
				if( value == null || value instanceof Long )
					setSize( (Long) value );
				else
					setSize( Long.valueOf( value + "" ) );
			}
			else if( tag == 16 ){
				setUri( (String) value );
			}
			else if( tag == 17 ){
				setLoaderUri( (String) value );
			}
			else if( tag == 18 ){
				setLogicalId( (String) value );
			}
			else if( tag == 5 ){
				setVersion( (String) value );
			}
			else if( tag == 20 ){
				setObjectType( (String) value );
			}
			else if( tag == 21 ){
				setParentDocumentId( (String) value );
			}
			else if( tag == 22 ){
				setParentDocumentRelationShip( (String) value );
			}
			else if( tag == 23 ){
				setSourceRecordTargetId( (String) value );
			}
			else if( tag == 24 ){
				setSourceRecordTargetInfo( (List<String>) value );
			}
			else if( tag == 25 ){
				setReferenceIdList( (List<String>) value );
			}
			else if( tag == 26 ){
				// Same conversion for int tags: "3" gives 3, and Long 3 also works through "3". A
				// number beyond the int range throws NumberFormatException.
				if( value == null || value instanceof Integer )
					setDocHandlingType( (Integer) value );
				else
					setDocHandlingType( Integer.valueOf( value + "" ) );
			}
			else if( tag == 27 ){
				setUsedXdsCons( (String) value );
			}
			else if( tag == 28 ){
				setPacsGroup( (String) value );
			}
			else if( tag == 29 ){
				setFacilityID( (String) value );
			}
			else if( tag == 30 ){
				setFacilityMappingName( (String) value );
			}
			else if( tag == 31 ){
				setContext( (String) value );
			}
			else if( tag == 32 ){
				if( value == null || value instanceof Integer )
					setEhrDocStatus( (Integer) value );
				else
					setEhrDocStatus( Integer.valueOf( value + "" ) );
			}
			else if( tag == 33 ){
				if( value == null || value instanceof Integer )
					setEhrDocType( (Integer) value );
				else
					setEhrDocType( Integer.valueOf( value + "" ) );
			}
			else if( tag == 34 ){
				// Boolean.valueOf on the string form is true only for "true" in any letter case;
				// "yes" or "1" give false instead of an error.
				if( value == null || value instanceof Boolean )
					setSelfXca( (Boolean) value );
				else
					setSelfXca( Boolean.valueOf( value + "" ) );
			}
			else if( tag == 35 ){
				// These slots only take primitives, so null cannot clear them. A null value
				// becomes the string "null", which parses to false, so the field is set to false
				// and marked modified.
				setCreatedAtMyCommunity( value instanceof Boolean ? ((Boolean) value).booleanValue() : Boolean.parseBoolean( value + "" ) );
			}
			else if( tag == 36 ){
				setCreatedAtMyFacility( value instanceof Boolean ? ((Boolean) value).booleanValue() : Boolean.parseBoolean( value + "" ) );
			}
			else if( tag == 37 ){
				setCreatedAtMyGDA( value instanceof Boolean ? ((Boolean) value).booleanValue() : Boolean.parseBoolean( value + "" ) );
			}
			else if( tag == 38 ){
				if( value == null || value instanceof Boolean )
					setFavorite( (Boolean) value );
				else
					setFavorite( Boolean.valueOf( value + "" ) );
			}
			else if( tag == 39 ){
				// No conversion here: the value must already be a byte array, or null.
				setBytes( (byte[]) value );
			}
			else if( tag == 40 ){
				setDocumentFlags( (HashMap<String,Boolean>) value );
			}
			else if( tag == 41 ){
				setFacilityName( (String) value );
			}
			else if( tag == 42 ){
				setFacilityLocalName( (String) value );
			}
			else if( tag == 43 ){
				setFacilityShortcut( (String) value );
			}
			else if( tag == 44 ){
				setHomeCommunityIdDisplay( (String) value );
			}
			else if( tag == 45 ){
				setAvailability( (String) value );
			}
    		 else throw new Exception( "Unknown DocumentClientDto Tag:" + tag );
    	} // end setDtoValue

	}
