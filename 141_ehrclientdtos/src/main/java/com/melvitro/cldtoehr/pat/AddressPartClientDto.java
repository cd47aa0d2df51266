package com.melvitro.cldtoehr.pat;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldtoehr.shared.DtoDictEHR;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

import java.io.Serializable;

	/**
	 * Client dto of the AddressPart entity (group EHR)
	 */
	public class AddressPartClientDto extends ClientDtoBase implements Serializable {
	   
	   private static final long serialVersionUID = 1L;
	   
	   // Linking children needs the group's field metadata, so it is registered with the class.
	   static { DtoInfoFacEHR.getInstance(); }
	   
		public AddressPartClientDto(){
			super();
			values = new Object[ 2 ];
			modified = new byte[ 2 ];
	     	dtoDictIndex = DtoDictEHR.AddressPartDto ;
         dtoGroupIndex = 5 ;
		}

		public AddressPartClientDto( Object[] values, byte[] modified, Object[] childsParents )
		{
	        this.values = values;
	        this.modified = modified;
	     	dtoDictIndex = DtoDictEHR.AddressPartDto ;
         dtoGroupIndex = 5 ;
		}
		
		public AddressPartClientDto( ClientDtoBase dto )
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

		public String getData() { return (String) values[ 0 ]; }
		public void setData( String data ) {
			modified[ 0 ] = 1 ;
			values[ 0 ] = data;
		}
		public AddressPartType getPartType() { return (AddressPartType) values[ 1 ]; }
		public void setPartType( AddressPartType partType ) {
			modified[ 1 ] = 1 ;
			values[ 1 ] = partType;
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
				setData( (String) value );
			}
			else if( tag == 1 ){
				setPartType( (AddressPartType) value );
			}
    		 else throw new Exception( "Unknown AddressPartClientDto Tag:" + tag );
    	} // end setDtoValue

	/** HL7 v3 address part types */
	public enum AddressPartType { ADL, BNN, BNR, BNS, CAR, CEN, CNT, CPA, CTY, DAL, DEL, DINST, DINSTA, DINSTQ, DIR, DMOD, DMODID, POB, PRE, SAL, STA, STB, STR, STTYP, UNID, UNIT, ZIP }

	}
