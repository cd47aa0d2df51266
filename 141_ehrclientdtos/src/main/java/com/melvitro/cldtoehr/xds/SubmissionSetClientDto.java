/*
 * Holds one submission set's data as ten indexed value slots with a matching modified-flag array,
 * plus three child slots for an author list, an intended-recipient list and a content-type
 * classification. Each typed setter stores its value and sets that slot's flag to 1. setDtoValue
 * maps an integer tag to the same setters, so generic code can fill the dto without knowing its
 * type. The three constructors differ only in where the arrays come from: newly allocated, passed
 * in directly, or read from another dto's getters.
 */
package com.melvitro.cldtoehr.xds;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldtoehr.shared.DtoDictEHR;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

import java.io.Serializable;
import java.util.ArrayList;

	/**
	 * Client dto of the SubmissionSet entity (group EHR)
	 */
	public class SubmissionSetClientDto extends ClientDtoBase implements Serializable {
	   
	   private static final long serialVersionUID = 1L;
	   
	   // Linking children needs the group's field metadata, so it is registered with the class.
	   static { DtoInfoFacEHR.getInstance(); }
	   
		/**
		 * Sizes both arrays to 10, one entry per slot constant 0–9. childEndIndex equals the
		 * childsParents length of 3, so no slots follow the three children.
		 */
		public SubmissionSetClientDto(){
			super();
			values = new Object[ 10 ];
			modified = new byte[ 10 ];
			// children first, then the parent slots
			childsParents = new Object[ 3 ];
			childEndIndex = 3;
	     	dtoDictIndex = DtoDictEHR.SubmissionSetDto ;
         // The group index is fixed to 5 in every constructor. The dictionary index comes from
         // DtoDictEHR here and from the source dto in the copy constructor.
         dtoGroupIndex = 5 ;
		}

		/**
		 * Takes the arrays without checking them. values and modified need at least 10 entries, or
		 * the accessors throw ArrayIndexOutOfBoundsException.
		 */
		public SubmissionSetClientDto( Object[] values, byte[] modified, Object[] childsParents )
		{
	        this.values = values;
	        this.modified = modified;
	        this.childsParents = childsParents;
	        this.childEndIndex = 3;
	     	dtoDictIndex = DtoDictEHR.SubmissionSetDto ;
         dtoGroupIndex = 5 ;
		}
		
		/**
		 * Takes the other dto's arrays, child end index and additional data as its getters return
		 * them, and keeps its dictionary index. The slot layout below only fits if the source has
		 * the same layout.
		 */
		public SubmissionSetClientDto( ClientDtoBase dto )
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
		public static final int HomeCommunityId = 4;
		public static final int LogicalId = 5;
		public static final int PatientId = 6;
		public static final int SourceId = 7;
		public static final int SubmissionTime = 8;
		public static final int SingleSubmission = 9;

		public String getUUID() { return (String) values[ 0 ]; }
		public void setUUID( String UUID ) {
			// The flag is set even when the stored value is unchanged, and nothing in this class
			// ever sets it back to 0.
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
		public String getHomeCommunityId() { return (String) values[ 4 ]; }
		public void setHomeCommunityId( String homeCommunityId ) {
			modified[ 4 ] = 1 ;
			values[ 4 ] = homeCommunityId;
		}
		public String getLogicalId() { return (String) values[ 5 ]; }
		public void setLogicalId( String logicalId ) {
			modified[ 5 ] = 1 ;
			values[ 5 ] = logicalId;
		}
		public String getPatientId() { return (String) values[ 6 ]; }
		public void setPatientId( String patientId ) {
			modified[ 6 ] = 1 ;
			values[ 6 ] = patientId;
		}
		public String getSourceId() { return (String) values[ 7 ]; }
		public void setSourceId( String sourceId ) {
			modified[ 7 ] = 1 ;
			values[ 7 ] = sourceId;
		}
		public String getSubmissionTime() { return (String) values[ 8 ]; }
		public void setSubmissionTime( String submissionTime ) {
			modified[ 8 ] = 1 ;
			values[ 8 ] = submissionTime;
		}
		/**
		 * Null-safe primitive view: an unset slot reads as false, whereas isSingleSubmission
		 * returns the null itself.
		 */
		public boolean isSingleSubmissionBooleanValue() { return values[ 9 ] != null && ((Boolean) values[ 9 ]).booleanValue(); }
		public Boolean isSingleSubmission() { return (Boolean) values[ 9 ]; }
		public void setSingleSubmission( boolean b ) {
			modified[ 9 ] = 1 ;
			values[ 9 ] = Boolean.valueOf( b );
		}
		/**
		 * Accepts null, which clears the slot but still marks it modified.
		 */
		public void setSingleSubmission( Boolean singleSubmission ) {
			modified[ 9 ] = 1 ;
			values[ 9 ] = singleSubmission;
		}
		/**
		 * Child slots are numbered separately from value slots, so child slot 0 (author) is
		 * unrelated to value slot 0 (UUID).
		 */
		@SuppressWarnings("unchecked")
		public ArrayList<AuthorMetadataClientDto> getAuthor() { return (ArrayList<AuthorMetadataClientDto>) getChildParent( 0 ); }
		public void setAuthor( ArrayList<AuthorMetadataClientDto> author ) { setChildParentChecked( 0, author ); }
		@SuppressWarnings("unchecked")
		public ArrayList<IntendedRecipientClientDto> getIntendedRecipient() { return (ArrayList<IntendedRecipientClientDto>) getChildParent( 1 ); }
		public void setIntendedRecipient( ArrayList<IntendedRecipientClientDto> intendedRecipient ) { setChildParentChecked( 1, intendedRecipient ); }
		public IHEClassificationClientDto getContentTypeCode() { return (IHEClassificationClientDto) getChildParent( 2 ); }
		public void setContentTypeCode( IHEClassificationClientDto contentTypeCode ) { setChildParentChecked( 2, contentTypeCode ); }
		
		/**
		 * setChildParent also links this dto as the parent of the child; its checked error is passed on
		 * unchecked, so the setters keep the plain bean form.
		 */
		private void setChildParentChecked( int index, Object o ) {
			// Any exception from setChildParent, including an unchecked one, is wrapped in a new
			// RuntimeException that keeps its message and uses the original as the cause.
			try {
				setChildParent( index, o );
			} catch ( Exception e ) {
				throw new RuntimeException( e.getMessage(), e );
			}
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
			// Each tag equals its slot constant; for example, Name is 2. String tags cast
			// directly, so a non-String value throws ClassCastException before anything is stored.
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
				setHomeCommunityId( (String) value );
			}
			else if( tag == 5 ){
				setLogicalId( (String) value );
			}
			else if( tag == 6 ){
				setPatientId( (String) value );
			}
			else if( tag == 7 ){
				setSourceId( (String) value );
			}
			else if( tag == 8 ){
				setSubmissionTime( (String) value );
			}
			else if( tag == 9 ){
				// A Boolean or null is passed on unchanged. The cast selects the Boolean overload,
				// so null is stored rather than unboxed. Any other value goes through its string
				// form, and only a case-insensitive "true" yields true; for example, the Integer 1
				// becomes "1" and stores false.
				if( value == null || value instanceof Boolean )
					setSingleSubmission( (Boolean) value );
				else
					setSingleSubmission( Boolean.valueOf( value + "" ) );
			}
    		 else throw new Exception( "Unknown SubmissionSetClientDto Tag:" + tag );
    	} // end setDtoValue

	}
