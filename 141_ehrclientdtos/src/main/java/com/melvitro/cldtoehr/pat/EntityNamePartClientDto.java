package com.melvitro.cldtoehr.pat;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldtoehr.shared.DtoDictEHR;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

import java.io.Serializable;
import java.util.ArrayList;

	/**
	 * Client dto of the EntityNamePart entity (group EHR)
	 */
	public class EntityNamePartClientDto extends ClientDtoBase implements Serializable {
	   
	   private static final long serialVersionUID = 1L;
	   
	   // Linking children needs the group's field metadata, so it is registered with the class.
	   static { DtoInfoFacEHR.getInstance(); }
	   
		public EntityNamePartClientDto(){
			super();
			values = new Object[ 3 ];
			modified = new byte[ 3 ];
	     	dtoDictIndex = DtoDictEHR.EntityNamePartDto ;
         dtoGroupIndex = 5 ;
		}

		public EntityNamePartClientDto( Object[] values, byte[] modified, Object[] childsParents )
		{
	        this.values = values;
	        this.modified = modified;
	     	dtoDictIndex = DtoDictEHR.EntityNamePartDto ;
         dtoGroupIndex = 5 ;
		}
		
		public EntityNamePartClientDto( ClientDtoBase dto )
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
		public static final int Data = 0;
		public static final int PartType = 1;
		public static final int Qualifier = 2;

		public String getData() { return (String) values[ 0 ]; }
		public void setData( String data ) {
			modified[ 0 ] = 1 ;
			values[ 0 ] = data;
		}
		public EntityNamePartType getPartType() { return (EntityNamePartType) values[ 1 ]; }
		public void setPartType( EntityNamePartType partType ) {
			modified[ 1 ] = 1 ;
			values[ 1 ] = partType;
		}
		@SuppressWarnings("unchecked")
		public ArrayList<EntityNamePartQualifier> getQualifier() { return (ArrayList<EntityNamePartQualifier>) values[ 2 ]; }
		public void setQualifier( ArrayList<EntityNamePartQualifier> qualifier ) {
			modified[ 2 ] = 1 ;
			values[ 2 ] = qualifier;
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
				setData( (String) value );
			}
			else if( tag == 1 ){
				setPartType( (EntityNamePartType) value );
			}
			else if( tag == 2 ){
				setQualifier( (ArrayList<EntityNamePartQualifier>) value );
			}
    		 else throw new Exception( "Unknown EntityNamePartClientDto Tag:" + tag );
    	} // end setDtoValue

	/** HL7 v3 entity name part types */
	public enum EntityNamePartType { DEL, FAM, GIV, PFX, SFX }

	/** HL7 v3 entity name part qualifiers */
	public enum EntityNamePartQualifier { AC, AD, BR, CL, LS, NB, PR, SP, TITLE, VV }

	}
