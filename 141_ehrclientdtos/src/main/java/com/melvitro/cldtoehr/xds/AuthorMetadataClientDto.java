package com.melvitro.cldtoehr.xds;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldtoehr.shared.DtoDictEHR;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

	/**
	 * Client dto of the AuthorMetadata entity (group EHR)
	 */
	public class AuthorMetadataClientDto extends ClientDtoBase implements Serializable {
	   
	   private static final long serialVersionUID = 1L;
	   
	   // Linking children needs the group's field metadata, so it is registered with the class.
	   static { DtoInfoFacEHR.getInstance(); }
	   
		public AuthorMetadataClientDto(){
			super();
			values = new Object[ 5 ];
			modified = new byte[ 5 ];
	     	dtoDictIndex = DtoDictEHR.AuthorMetadataDto ;
         dtoGroupIndex = 5 ;
		}

		public AuthorMetadataClientDto( Object[] values, byte[] modified, Object[] childsParents )
		{
	        this.values = values;
	        this.modified = modified;
	     	dtoDictIndex = DtoDictEHR.AuthorMetadataDto ;
         dtoGroupIndex = 5 ;
		}
		
		public AuthorMetadataClientDto( ClientDtoBase dto )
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
		public static final int Person = 0;
		public static final int Institution = 1;
		public static final int Role = 2;
		public static final int Specialty = 3;
		public static final int Telecommunication = 4;

		public String getPerson() { return (String) values[ 0 ]; }
		public void setPerson( String person ) {
			modified[ 0 ] = 1 ;
			values[ 0 ] = person;
		}
		@SuppressWarnings("unchecked")
		public ArrayList<String> getInstitution() { return (ArrayList<String>) values[ 1 ]; }
		/** A list that is no ArrayList is copied into one, the type the serializer writes. */
		public void setInstitution( List<String> institution ) {
			modified[ 1 ] = 1 ;
			values[ 1 ] = ( institution == null || institution instanceof ArrayList ) ? institution : new ArrayList<String>( institution );
		}
		@SuppressWarnings("unchecked")
		public ArrayList<String> getRole() { return (ArrayList<String>) values[ 2 ]; }
		/** A list that is no ArrayList is copied into one, the type the serializer writes. */
		public void setRole( List<String> role ) {
			modified[ 2 ] = 1 ;
			values[ 2 ] = ( role == null || role instanceof ArrayList ) ? role : new ArrayList<String>( role );
		}
		@SuppressWarnings("unchecked")
		public ArrayList<String> getSpecialty() { return (ArrayList<String>) values[ 3 ]; }
		/** A list that is no ArrayList is copied into one, the type the serializer writes. */
		public void setSpecialty( List<String> specialty ) {
			modified[ 3 ] = 1 ;
			values[ 3 ] = ( specialty == null || specialty instanceof ArrayList ) ? specialty : new ArrayList<String>( specialty );
		}
		@SuppressWarnings("unchecked")
		public ArrayList<String> getTelecommunication() { return (ArrayList<String>) values[ 4 ]; }
		/** A list that is no ArrayList is copied into one, the type the serializer writes. */
		public void setTelecommunication( List<String> telecommunication ) {
			modified[ 4 ] = 1 ;
			values[ 4 ] = ( telecommunication == null || telecommunication instanceof ArrayList ) ? telecommunication : new ArrayList<String>( telecommunication );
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
			if( tag == 0 ){
				setPerson( (String) value );
			}
			else if( tag == 1 ){
				setInstitution( (List<String>) value );
			}
			else if( tag == 2 ){
				setRole( (List<String>) value );
			}
			else if( tag == 3 ){
				setSpecialty( (List<String>) value );
			}
			else if( tag == 4 ){
				setTelecommunication( (List<String>) value );
			}
    		 else throw new Exception( "Unknown AuthorMetadataClientDto Tag:" + tag );
    	} // end setDtoValue

	}
