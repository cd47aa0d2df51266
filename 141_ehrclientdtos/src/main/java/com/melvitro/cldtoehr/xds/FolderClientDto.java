/*
 * Holds one folder's metadata as a slot array: every setter writes modified[i] = 1 and then
 * values[i], so changed fields can be found by index. Codes, documents, associations, the previous
 * version and the submission set are link slots in childsParents, set through the base class's
 * setChildParent or addChild. setDtoValue fills a value by numeric tag and parses strings for the
 * boolean and int fields. The remote-folder helpers treat folderFlags as a bit set.
 */
package com.melvitro.cldtoehr.xds;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldtoehr.shared.DtoDictEHR;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

import java.io.Serializable;
import java.util.ArrayList;

	/**
	 * Client dto of the Folder entity (group EHR)
	 */
	public class FolderClientDto extends ClientDtoBase implements Serializable {
	   
	   private static final long serialVersionUID = 1L;
	   
	   // Linking children needs the group's field metadata, so it is registered with the class.
	   static { DtoInfoFacEHR.getInstance(); }
	   
		/**
		 * New folders start with 12 null values and no modified marks. childEndIndex equals the
		 * link array's length of 5, so all five slots come before it and none is a parent slot.
		 */
		public FolderClientDto(){
			super();
			values = new Object[ 12 ];
			modified = new byte[ 12 ];
			// children first, then the parent slots
			childsParents = new Object[ 5 ];
			childEndIndex = 5;
	     	dtoDictIndex = DtoDictEHR.FolderDto ;
         dtoGroupIndex = 5 ;
		}

		/**
		 * Takes the arrays without copying them. values and modified need 12 entries and
		 * childsParents 5 for the fixed indexes below.
		 */
		public FolderClientDto( Object[] values, byte[] modified, Object[] childsParents )
		{
	        this.values = values;
	        this.modified = modified;
	        this.childsParents = childsParents;
	        this.childEndIndex = 5;
	     	dtoDictIndex = DtoDictEHR.FolderDto ;
         dtoGroupIndex = 5 ;
		}
		
		/**
		 * Uses the source's arrays and dict index as its getters return them; only the group index
		 * is forced to 5.
		 */
		public FolderClientDto( ClientDtoBase dto )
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
		public static final int FolderStatus = 4;
		public static final int HomeCommunityId = 5;
		public static final int CreateFolder = 6;
		public static final int LogicalId = 7;
		public static final int PatientId = 8;
		public static final int Version = 9;
		public static final int LastUpdateTime = 10;
		public static final int FolderFlags = 11;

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
		public String getFolderStatus() { return (String) values[ 4 ]; }
		public void setFolderStatus( String folderStatus ) {
			modified[ 4 ] = 1 ;
			values[ 4 ] = folderStatus;
		}
		public String getHomeCommunityId() { return (String) values[ 5 ]; }
		public void setHomeCommunityId( String homeCommunityId ) {
			modified[ 5 ] = 1 ;
			values[ 5 ] = homeCommunityId;
		}
		/**
		 * The accessors are not in index order: lastUpdateTime (10) comes before logicalId (7).
		 * The hard-coded indexes must match the constants above.
		 */
		public String getLastUpdateTime() { return (String) values[ 10 ]; }
		public void setLastUpdateTime( String lastUpdateTime ) {
			modified[ 10 ] = 1 ;
			values[ 10 ] = lastUpdateTime;
		}
		public String getLogicalId() { return (String) values[ 7 ]; }
		public void setLogicalId( String logicalId ) {
			modified[ 7 ] = 1 ;
			values[ 7 ] = logicalId;
		}
		public String getPatientId() { return (String) values[ 8 ]; }
		public void setPatientId( String patientId ) {
			modified[ 8 ] = 1 ;
			values[ 8 ] = patientId;
		}
		public String getVersion() { return (String) values[ 9 ]; }
		public void setVersion( String version ) {
			modified[ 9 ] = 1 ;
			values[ 9 ] = version;
		}
		/**
		 * The primitive form returns false when the value is unset; isCreateFolder keeps the null,
		 * and the Boolean setter can clear it.
		 */
		public boolean isCreateFolderBooleanValue() { return values[ 6 ] != null && ((Boolean) values[ 6 ]).booleanValue(); }
		public Boolean isCreateFolder() { return (Boolean) values[ 6 ]; }
		public void setCreateFolder( boolean b ) {
			modified[ 6 ] = 1 ;
			values[ 6 ] = Boolean.valueOf( b );
		}
		public void setCreateFolder( Boolean createFolder ) {
			modified[ 6 ] = 1 ;
			values[ 6 ] = createFolder;
		}
		/**
		 * Unboxes, so it throws NullPointerException while folderFlags is unset; the flag helpers
		 * check getFolderFlags first.
		 */
		public int getFolderFlagsIntValue() { return ((Integer) values[ 11 ]).intValue(); }
		public Integer getFolderFlags() { return (Integer) values[ 11 ]; }
		public void setFolderFlags( int v ) {
			modified[ 11 ] = 1 ;
			values[ 11 ] = Integer.valueOf( v );
		}
		public void setFolderFlags( Integer folderFlags ) {
			modified[ 11 ] = 1 ;
			values[ 11 ] = folderFlags;
		}
		@SuppressWarnings("unchecked")
		public ArrayList<IHEClassificationClientDto> getCodeList() { return (ArrayList<IHEClassificationClientDto>) getChildParent( 0 ); }
		public void setCodeList( ArrayList<IHEClassificationClientDto> codeList ) { setChildParentChecked( 0, codeList ); }
		@SuppressWarnings("unchecked")
		public ArrayList<DocumentClientDto> getDocuments() { return (ArrayList<DocumentClientDto>) getChildParent( 1 ); }
		public void setDocuments( ArrayList<DocumentClientDto> documents ) { setChildParentChecked( 1, documents ); }
		/**
		 * Appends one document to link slot 1 through addChild. Its checked exception comes back
		 * as a RuntimeException with the same message and cause.
		 */
		public void addDocument( DocumentClientDto dto ) {
			try {
				addChild( 1, dto );
			} catch ( Exception e ) {
				throw new RuntimeException( e.getMessage(), e );
			}
		}
		@SuppressWarnings("unchecked")
		public ArrayList<AssociationClientDto> getAssociations() { return (ArrayList<AssociationClientDto>) getChildParent( 2 ); }
		public void setAssociations( ArrayList<AssociationClientDto> associations ) { setChildParentChecked( 2, associations ); }
		/**
		 * Slot 3 holds another folder, the previous version, as a single dto rather than a list.
		 */
		public FolderClientDto getPreviousVersionFolder() { return (FolderClientDto) getChildParent( 3 ); }
		public void setPreviousVersionFolder( FolderClientDto previousVersionFolder ) { setChildParentChecked( 3, previousVersionFolder ); }
		public SubmissionSetClientDto getSubmissionSet() { return (SubmissionSetClientDto) getChildParent( 4 ); }
		public void setSubmissionSet( SubmissionSetClientDto submissionSet ) { setChildParentChecked( 4, submissionSet ); }
		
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
		 * Bits of folderFlags
		 */
		public static final int FLAG_REMOTE_FOLDER = 4;

		/**
		 * ORs bit 4 into folderFlags, reading null as 0: null gives 4, 1 gives 5, and 4 stays 4.
		 * The write goes through setFolderFlags(int), so slot 11 is marked modified even when the
		 * bit was already set.
		 */
		public void setFlagRemoteFolder() {
			setFolderFlags( ( getFolderFlags() == null ? 0 : getFolderFlagsIntValue() ) | FLAG_REMOTE_FOLDER );
		}
		/**
		 * Returns false for unset flags. With folderFlags 5, 5 & 4 = 4 and it returns true; with 3
		 * it returns false.
		 */
		public boolean isFlagRemoteFolderSet() {
			return getFolderFlags() != null && ( getFolderFlagsIntValue() & FLAG_REMOTE_FOLDER ) != 0;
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
    	 public void setDtoValue( int tag, Object value ) throws Exception
    	 {
			// Only value tags 0 to 11 are accepted, and link slots cannot be set this way. String
			// tags cast the value, so a value of another type throws ClassCastException.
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
				setFolderStatus( (String) value );
			}
			else if( tag == 5 ){
				setHomeCommunityId( (String) value );
			}
			else if( tag == 10 ){
				setLastUpdateTime( (String) value );
			}
			else if( tag == 7 ){
				setLogicalId( (String) value );
			}
			else if( tag == 8 ){
				setPatientId( (String) value );
			}
			else if( tag == 9 ){
				setVersion( (String) value );
			}
			else if( tag == 6 ){
				// "true" in any letter case gives true, other strings such as "1" give false, and
				// null clears the field.
				if( value == null || value instanceof Boolean )
					setCreateFolder( (Boolean) value );
				else
					setCreateFolder( Boolean.valueOf( value + "" ) );
			}
			else if( tag == 11 ){
				// An Integer or null is stored as is; other values parse from their string form,
				// so "12" gives 12 and "x" throws NumberFormatException.
				if( value == null || value instanceof Integer )
					setFolderFlags( (Integer) value );
				else
					setFolderFlags( Integer.valueOf( value + "" ) );
			}
    		 else throw new Exception( "Unknown FolderClientDto Tag:" + tag );
    	} // end setDtoValue

	}
