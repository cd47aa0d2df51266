package com.melvitro.cldtoehr.pat;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldtoehr.shared.DtoDictEHR;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

import java.io.Serializable;
import java.util.ArrayList;

	/**
	 * Client dto of the PostalAddress entity (group EHR)
	 */
	public class PostalAddressClientDto extends ClientDtoBase implements Serializable {
	   
	   private static final long serialVersionUID = 1L;
	   
	   // Linking children needs the group's field metadata, so it is registered with the class.
	   static { DtoInfoFacEHR.getInstance(); }
	   
		public PostalAddressClientDto(){
			super();
			values = new Object[ 3 ];
			modified = new byte[ 3 ];
			// children first, then the parent slots
			childsParents = new Object[ 1 ];
			childEndIndex = 1;
	     	dtoDictIndex = DtoDictEHR.PostalAddressDto ;
         dtoGroupIndex = 5 ;
		}

		public PostalAddressClientDto( Object[] values, byte[] modified, Object[] childsParents )
		{
	        this.values = values;
	        this.modified = modified;
	        this.childsParents = childsParents;
	        this.childEndIndex = 1;
	     	dtoDictIndex = DtoDictEHR.PostalAddressDto ;
         dtoGroupIndex = 5 ;
		}
		
		public PostalAddressClientDto( ClientDtoBase dto )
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
		public static final int ValidTimeLow = 0;
		public static final int ValidTimeHigh = 1;
		public static final int Use = 2;

		public String getValidTimeLow() { return (String) values[ 0 ]; }
		public void setValidTimeLow( String validTimeLow ) {
			modified[ 0 ] = 1 ;
			values[ 0 ] = validTimeLow;
		}
		public String getValidTimeHigh() { return (String) values[ 1 ]; }
		public void setValidTimeHigh( String validTimeHigh ) {
			modified[ 1 ] = 1 ;
			values[ 1 ] = validTimeHigh;
		}
		@SuppressWarnings("unchecked")
		public ArrayList<PostalAddressUse> getUse() { return (ArrayList<PostalAddressUse>) values[ 2 ]; }
		public void setUse( ArrayList<PostalAddressUse> use ) {
			modified[ 2 ] = 1 ;
			values[ 2 ] = use;
		}
		@SuppressWarnings("unchecked")
		public ArrayList<AddressPartClientDto> getAddressPart() { return (ArrayList<AddressPartClientDto>) getChildParent( 0 ); }
		public void setAddressPart( ArrayList<AddressPartClientDto> addressPart ) { setChildParentChecked( 0, addressPart ); }
		public void addAddressPart( AddressPartClientDto dto ) {
			try {
				addChild( 0, dto );
			} catch ( Exception e ) {
				throw new RuntimeException( e.getMessage(), e );
			}
		}
		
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
				setValidTimeLow( (String) value );
			}
			else if( tag == 1 ){
				setValidTimeHigh( (String) value );
			}
			else if( tag == 2 ){
				setUse( (ArrayList<PostalAddressUse>) value );
			}
    		 else throw new Exception( "Unknown PostalAddressClientDto Tag:" + tag );
    	} // end setDtoValue

	/** HL7 v3 postal address uses */
	public enum PostalAddressUse { ABC, BAD, DIR, H, HP, HV, IDE, PHYS, PST, PUB, SYL, TMP, WP }

	}
