package com.melvitro.cldtoehr.xds;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldtoehr.shared.DtoDictEHR;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

	/**
	 * Client dto of the CustomSlot entity (group EHR)
	 */
	public class CustomSlotClientDto extends ClientDtoBase implements Serializable {
	   
	   private static final long serialVersionUID = 1L;
	   
	   // Linking children needs the group's field metadata, so it is registered with the class.
	   static { DtoInfoFacEHR.getInstance(); }
	   
		public CustomSlotClientDto(){
			super();
			values = new Object[ 2 ];
			modified = new byte[ 2 ];
	     	dtoDictIndex = DtoDictEHR.CustomSlotDto ;
         dtoGroupIndex = 5 ;
		}

		public CustomSlotClientDto( Object[] values, byte[] modified, Object[] childsParents )
		{
	        this.values = values;
	        this.modified = modified;
	     	dtoDictIndex = DtoDictEHR.CustomSlotDto ;
         dtoGroupIndex = 5 ;
		}
		
		public CustomSlotClientDto( ClientDtoBase dto )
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
		public static final int Name = 0;
		public static final int Value = 1;

		public String getName() { return (String) values[ 0 ]; }
		public void setName( String name ) {
			modified[ 0 ] = 1 ;
			values[ 0 ] = name;
		}
		@SuppressWarnings("unchecked")
		public ArrayList<String> getValue() { return (ArrayList<String>) values[ 1 ]; }
		/** A list that is no ArrayList is copied into one, the type the serializer writes. */
		public void setValue( List<String> value ) {
			modified[ 1 ] = 1 ;
			values[ 1 ] = ( value == null || value instanceof ArrayList ) ? value : new ArrayList<String>( value );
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
				setName( (String) value );
			}
			else if( tag == 1 ){
				setValue( (List<String>) value );
			}
    		 else throw new Exception( "Unknown CustomSlotClientDto Tag:" + tag );
    	} // end setDtoValue

	}
