package com.melvitro.cldtoehr.xdsi;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldtoehr.shared.DtoDictEHR;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

import java.io.Serializable;
import java.util.ArrayList;

	/**
	 * Client dto of the XdsIInstance entity (group EHR)
	 */
	public class XdsIInstanceClientDto extends ClientDtoBase implements Serializable {
	   
	   private static final long serialVersionUID = 1L;
	   
	   // Linking children needs the group's field metadata, so it is registered with the class.
	   static { DtoInfoFacEHR.getInstance(); }
	   
		public XdsIInstanceClientDto(){
			super();
			values = new Object[ 4 ];
			modified = new byte[ 4 ];
			// children first, then the parent slots
			childsParents = new Object[ 1 ];
			childEndIndex = 1;
	     	dtoDictIndex = DtoDictEHR.XdsIInstanceDto ;
         dtoGroupIndex = 5 ;
		}

		public XdsIInstanceClientDto( Object[] values, byte[] modified, Object[] childsParents )
		{
	        this.values = values;
	        this.modified = modified;
	        this.childsParents = childsParents;
	        this.childEndIndex = 1;
	     	dtoDictIndex = DtoDictEHR.XdsIInstanceDto ;
         dtoGroupIndex = 5 ;
		}
		
		public XdsIInstanceClientDto( ClientDtoBase dto )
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
		public static final int SOPInstanceUID = 0;
		public static final int SOPClassUID = 1;
		// slot 2 holds no value
		public static final int InstNr = 3;

		public String getSOPInstanceUID() { return (String) values[ 0 ]; }
		public void setSOPInstanceUID( String SOPInstanceUID ) {
			modified[ 0 ] = 1 ;
			values[ 0 ] = SOPInstanceUID;
		}
		public String getSOPClassUID() { return (String) values[ 1 ]; }
		public void setSOPClassUID( String SOPClassUID ) {
			modified[ 1 ] = 1 ;
			values[ 1 ] = SOPClassUID;
		}
		public int getInstNrIntValue() { return ((Integer) values[ 3 ]).intValue(); }
		public Integer getInstNr() { return (Integer) values[ 3 ]; }
		public void setInstNr( int v ) {
			modified[ 3 ] = 1 ;
			values[ 3 ] = Integer.valueOf( v );
		}
		public void setInstNr( Integer instNr ) {
			modified[ 3 ] = 1 ;
			values[ 3 ] = instNr;
		}
		@SuppressWarnings("unchecked")
		public ArrayList<XdsIFrameClientDto> getFrames() { return (ArrayList<XdsIFrameClientDto>) getChildParent( 0 ); }
		public void setFrames( ArrayList<XdsIFrameClientDto> frames ) { setChildParentChecked( 0, frames ); }
		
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
    	 public void setDtoValue( int tag, Object value ) throws Exception
    	 {
			if( tag == 0 ){
				setSOPInstanceUID( (String) value );
			}
			else if( tag == 1 ){
				setSOPClassUID( (String) value );
			}
			else if( tag == 3 ){
				if( value == null || value instanceof Integer )
					setInstNr( (Integer) value );
				else
					setInstNr( Integer.valueOf( value + "" ) );
			}
    		 else throw new Exception( "Unknown XdsIInstanceClientDto Tag:" + tag );
    	} // end setDtoValue

	}
