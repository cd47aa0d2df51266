package com.melvitro.cldtoehr.xdsi;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldtoehr.shared.DtoDictEHR;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

import java.io.Serializable;
import java.util.ArrayList;

	/**
	 * Client dto of the XdsIStudy entity (group EHR)
	 */
	public class XdsIStudyClientDto extends ClientDtoBase implements Serializable {
	   
	   private static final long serialVersionUID = 1L;
	   
	   // Linking children needs the group's field metadata, so it is registered with the class.
	   static { DtoInfoFacEHR.getInstance(); }
	   
		public XdsIStudyClientDto(){
			super();
			values = new Object[ 2 ];
			modified = new byte[ 2 ];
			// children first, then the parent slots
			childsParents = new Object[ 1 ];
			childEndIndex = 1;
	     	dtoDictIndex = DtoDictEHR.XdsIStudyDto ;
         dtoGroupIndex = 5 ;
		}

		public XdsIStudyClientDto( Object[] values, byte[] modified, Object[] childsParents )
		{
	        this.values = values;
	        this.modified = modified;
	        this.childsParents = childsParents;
	        this.childEndIndex = 1;
	     	dtoDictIndex = DtoDictEHR.XdsIStudyDto ;
         dtoGroupIndex = 5 ;
		}
		
		public XdsIStudyClientDto( ClientDtoBase dto )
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
		public static final int StudyInstanceUID = 0;
		public static final int StudyDescription = 1;

		public String getStudyInstanceUID() { return (String) values[ 0 ]; }
		public void setStudyInstanceUID( String studyInstanceUID ) {
			modified[ 0 ] = 1 ;
			values[ 0 ] = studyInstanceUID;
		}
		public String getStudyDescription() { return (String) values[ 1 ]; }
		public void setStudyDescription( String studyDescription ) {
			modified[ 1 ] = 1 ;
			values[ 1 ] = studyDescription;
		}
		@SuppressWarnings("unchecked")
		public ArrayList<XdsISeriesClientDto> getSeries() { return (ArrayList<XdsISeriesClientDto>) getChildParent( 0 ); }
		public void setSeries( ArrayList<XdsISeriesClientDto> series ) { setChildParentChecked( 0, series ); }
		public void addSerie( XdsISeriesClientDto dto ) {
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
    	 public void setDtoValue( int tag, Object value ) throws Exception
    	 {
			if( tag == 0 ){
				setStudyInstanceUID( (String) value );
			}
			else if( tag == 1 ){
				setStudyDescription( (String) value );
			}
    		 else throw new Exception( "Unknown XdsIStudyClientDto Tag:" + tag );
    	} // end setDtoValue

	}
