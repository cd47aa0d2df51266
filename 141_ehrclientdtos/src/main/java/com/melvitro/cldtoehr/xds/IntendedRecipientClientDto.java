package com.melvitro.cldtoehr.xds;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldtoehr.shared.DtoDictEHR;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

import java.io.Serializable;

	/**
	 * Client dto of the IntendedRecipient entity (group EHR)
	 */
	public class IntendedRecipientClientDto extends ClientDtoBase implements Serializable {
	   
	   private static final long serialVersionUID = 1L;
	   
	   // Linking children needs the group's field metadata, so it is registered with the class.
	   static { DtoInfoFacEHR.getInstance(); }
	   
		public IntendedRecipientClientDto(){
			super();
			values = new Object[ 3 ];
			modified = new byte[ 3 ];
	     	dtoDictIndex = DtoDictEHR.IntendedRecipientDto ;
         dtoGroupIndex = 5 ;
		}

		public IntendedRecipientClientDto( Object[] values, byte[] modified, Object[] childsParents )
		{
	        this.values = values;
	        this.modified = modified;
	     	dtoDictIndex = DtoDictEHR.IntendedRecipientDto ;
         dtoGroupIndex = 5 ;
		}
		
		public IntendedRecipientClientDto( ClientDtoBase dto )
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
		public static final int Organisation = 0;
		public static final int Person = 1;
		public static final int INet = 2;

		public String getOrganisation() { return (String) values[ 0 ]; }
		public void setOrganisation( String organisation ) {
			modified[ 0 ] = 1 ;
			values[ 0 ] = organisation;
		}
		public String getPerson() { return (String) values[ 1 ]; }
		public void setPerson( String person ) {
			modified[ 1 ] = 1 ;
			values[ 1 ] = person;
		}
		public String getINet() { return (String) values[ 2 ]; }
		public void setINet( String iNet ) {
			modified[ 2 ] = 1 ;
			values[ 2 ] = iNet;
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
			if( tag == 0 ){
				setOrganisation( (String) value );
			}
			else if( tag == 1 ){
				setPerson( (String) value );
			}
			else if( tag == 2 ){
				setINet( (String) value );
			}
    		 else throw new Exception( "Unknown IntendedRecipientClientDto Tag:" + tag );
    	} // end setDtoValue

	}
