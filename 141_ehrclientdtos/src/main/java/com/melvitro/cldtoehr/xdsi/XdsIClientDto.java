package com.melvitro.cldtoehr.xdsi;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldtoehr.shared.DtoDictEHR;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

import java.io.Serializable;
import java.util.ArrayList;

	/**
	 * Client dto of the XdsI entity (group EHR)
	 */
	public class XdsIClientDto extends ClientDtoBase implements Serializable {
	   
	   private static final long serialVersionUID = 1L;
	   
	   // Linking children needs the group's field metadata, so it is registered with the class.
	   static { DtoInfoFacEHR.getInstance(); }
	   
		public XdsIClientDto(){
			super();
			values = new Object[ 0 ];
			modified = new byte[ 0 ];
			// children first, then the parent slots
			childsParents = new Object[ 2 ];
			childEndIndex = 2;
	     	dtoDictIndex = DtoDictEHR.XdsIDto ;
         dtoGroupIndex = 5 ;
		}

		public XdsIClientDto( Object[] values, byte[] modified, Object[] childsParents )
		{
	        this.values = values;
	        this.modified = modified;
	        this.childsParents = childsParents;
	        this.childEndIndex = 2;
	     	dtoDictIndex = DtoDictEHR.XdsIDto ;
         dtoGroupIndex = 5 ;
		}
		
		public XdsIClientDto( ClientDtoBase dto )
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

		public XdsIKosInfoClientDto getKosInfo() { return (XdsIKosInfoClientDto) getChildParent( 0 ); }
		public void setKosInfo( XdsIKosInfoClientDto kosInfo ) { setChildParentChecked( 0, kosInfo ); }
		@SuppressWarnings("unchecked")
		public ArrayList<XdsIStudyClientDto> getStudies() { return (ArrayList<XdsIStudyClientDto>) getChildParent( 1 ); }
		public void setStudies( ArrayList<XdsIStudyClientDto> studies ) { setChildParentChecked( 1, studies ); }
		public void addStudie( XdsIStudyClientDto dto ) {
			try {
				addChild( 1, dto );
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
    	 public void setDtoValue( int tag, Object value ) throws Exception
    	 {
    		 throw new Exception( "Unknown XdsIClientDto Tag:" + tag );
    	} // end setDtoValue

	}
