package com.melvitro.cldtoehr.xds;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldtoehr.shared.DtoDictEHR;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

import java.io.Serializable;

	/**
	 * Client dto of the IHEClassification entity (group EHR)
	 */
	public class IHEClassificationClientDto extends ClientDtoBase implements Serializable {
	   
	   private static final long serialVersionUID = 1L;
	   
	   // Linking children needs the group's field metadata, so it is registered with the class.
	   static { DtoInfoFacEHR.getInstance(); }
	   
		public IHEClassificationClientDto(){
			super();
			values = new Object[ 3 ];
			modified = new byte[ 3 ];
	     	dtoDictIndex = DtoDictEHR.IHEClassificationDto ;
         dtoGroupIndex = 5 ;
		}

		public IHEClassificationClientDto( Object[] values, byte[] modified, Object[] childsParents )
		{
	        this.values = values;
	        this.modified = modified;
	     	dtoDictIndex = DtoDictEHR.IHEClassificationDto ;
         dtoGroupIndex = 5 ;
		}
		
		public IHEClassificationClientDto( ClientDtoBase dto )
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
		public static final int Value = 0;
		public static final int NodeRepresentation = 1;
		public static final int Schema = 2;

		public String getValue() { return (String) values[ 0 ]; }
		public void setValue( String value ) {
			modified[ 0 ] = 1 ;
			values[ 0 ] = value;
		}
		public String getNodeRepresentation() { return (String) values[ 1 ]; }
		public void setNodeRepresentation( String nodeRepresentation ) {
			modified[ 1 ] = 1 ;
			values[ 1 ] = nodeRepresentation;
		}
		public String[] getSchema() { return (String[]) values[ 2 ]; }
		public void setSchema( String[] schema ) {
			modified[ 2 ] = 1 ;
			values[ 2 ] = schema;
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
				setValue( (String) value );
			}
			else if( tag == 1 ){
				setNodeRepresentation( (String) value );
			}
			else if( tag == 2 ){
				setSchema( (String[]) value );
			}
    		 else throw new Exception( "Unknown IHEClassificationClientDto Tag:" + tag );
    	} // end setDtoValue

	}
