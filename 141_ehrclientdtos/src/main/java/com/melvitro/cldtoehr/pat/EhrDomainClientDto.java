package com.melvitro.cldtoehr.pat;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldtoehr.shared.DtoDictEHR;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

import java.io.Serializable;

	/**
	 * Client dto of the EhrDomain entity (group EHR)
	 */
	public class EhrDomainClientDto extends ClientDtoBase implements Serializable {
	   
	   private static final long serialVersionUID = 1L;
	   
	   // Linking children needs the group's field metadata, so it is registered with the class.
	   static { DtoInfoFacEHR.getInstance(); }
	   
		public EhrDomainClientDto(){
			super();
			values = new Object[ 3 ];
			modified = new byte[ 3 ];
	     	dtoDictIndex = DtoDictEHR.EhrDomainDto ;
         dtoGroupIndex = 5 ;
		}

		public EhrDomainClientDto( Object[] values, byte[] modified, Object[] childsParents )
		{
	        this.values = values;
	        this.modified = modified;
	     	dtoDictIndex = DtoDictEHR.EhrDomainDto ;
         dtoGroupIndex = 5 ;
		}
		
		public EhrDomainClientDto( ClientDtoBase dto )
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
		public static final int AuthNamespaceID = 0;
		public static final int AuthUniversalID = 1;
		public static final int AuthUniversalIDType = 2;

		public String getAuthNamespaceID() { return (String) values[ 0 ]; }
		public void setAuthNamespaceID( String authNamespaceID ) {
			modified[ 0 ] = 1 ;
			values[ 0 ] = authNamespaceID;
		}
		public String getAuthUniversalID() { return (String) values[ 1 ]; }
		public void setAuthUniversalID( String authUniversalID ) {
			modified[ 1 ] = 1 ;
			values[ 1 ] = authUniversalID;
		}
		public String getAuthUniversalIDType() { return (String) values[ 2 ]; }
		public void setAuthUniversalIDType( String authUniversalIDType ) {
			modified[ 2 ] = 1 ;
			values[ 2 ] = authUniversalIDType;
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
				setAuthNamespaceID( (String) value );
			}
			else if( tag == 1 ){
				setAuthUniversalID( (String) value );
			}
			else if( tag == 2 ){
				setAuthUniversalIDType( (String) value );
			}
    		 else throw new Exception( "Unknown EhrDomainClientDto Tag:" + tag );
    	} // end setDtoValue

	}
