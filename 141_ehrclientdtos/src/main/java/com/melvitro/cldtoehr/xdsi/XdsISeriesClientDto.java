package com.melvitro.cldtoehr.xdsi;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldtoehr.shared.DtoDictEHR;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

import jakarta.xml.bind.annotation.XmlTransient;

import java.io.Serializable;
import java.util.ArrayList;

	/**
	 * Client dto of the XdsISeries entity (group EHR)
	 */
	public class XdsISeriesClientDto extends ClientDtoBase implements Serializable {
	   
	   private static final long serialVersionUID = 1L;
	   
	   // Linking children needs the group's field metadata, so it is registered with the class.
	   static { DtoInfoFacEHR.getInstance(); }
	   
		public XdsISeriesClientDto(){
			super();
			values = new Object[ 5 ];
			modified = new byte[ 5 ];
			// children first, then the parent slots
			childsParents = new Object[ 2 ];
			childEndIndex = 1;
	     	dtoDictIndex = DtoDictEHR.XdsISeriesDto ;
         dtoGroupIndex = 5 ;
		}

		public XdsISeriesClientDto( Object[] values, byte[] modified, Object[] childsParents )
		{
	        this.values = values;
	        this.modified = modified;
	        this.childsParents = childsParents;
	        this.childEndIndex = 1;
	     	dtoDictIndex = DtoDictEHR.XdsISeriesDto ;
         dtoGroupIndex = 5 ;
		}
		
		public XdsISeriesClientDto( ClientDtoBase dto )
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
		public static final int SeriesInstanceUID = 0;
		public static final int SeriesDescription = 1;
		public static final int SeriesNumber = 2;
		public static final int Modality = 3;
		public static final int RetrieveAET = 4;

		public String getSeriesInstanceUID() { return (String) values[ 0 ]; }
		public void setSeriesInstanceUID( String seriesInstanceUID ) {
			modified[ 0 ] = 1 ;
			values[ 0 ] = seriesInstanceUID;
		}
		public String getSeriesDescription() { return (String) values[ 1 ]; }
		public void setSeriesDescription( String seriesDescription ) {
			modified[ 1 ] = 1 ;
			values[ 1 ] = seriesDescription;
		}
		public int getSeriesNumberIntValue() { return ((Integer) values[ 2 ]).intValue(); }
		public Integer getSeriesNumber() { return (Integer) values[ 2 ]; }
		public void setSeriesNumber( int v ) {
			modified[ 2 ] = 1 ;
			values[ 2 ] = Integer.valueOf( v );
		}
		public void setSeriesNumber( Integer seriesNumber ) {
			modified[ 2 ] = 1 ;
			values[ 2 ] = seriesNumber;
		}
		public String getModality() { return (String) values[ 3 ]; }
		public void setModality( String modality ) {
			modified[ 3 ] = 1 ;
			values[ 3 ] = modality;
		}
		public String getRetrieveAET() { return (String) values[ 4 ]; }
		public void setRetrieveAET( String retrieveAET ) {
			modified[ 4 ] = 1 ;
			values[ 4 ] = retrieveAET;
		}
		@SuppressWarnings("unchecked")
		public ArrayList<XdsIInstanceClientDto> getInstances() { return (ArrayList<XdsIInstanceClientDto>) getChildParent( 0 ); }
		public void setInstances( ArrayList<XdsIInstanceClientDto> instances ) { setChildParentChecked( 0, instances ); }
		public void addInstance( XdsIInstanceClientDto dto ) {
			try {
				addChild( 0, dto );
			} catch ( Exception e ) {
				throw new RuntimeException( e.getMessage(), e );
			}
		}
		// the parent, in XML the element that holds this one
		@XmlTransient
		@javax.xml.bind.annotation.XmlTransient
		public XdsIStudyClientDto getStudy() { return (XdsIStudyClientDto) getChildParent( 1 ); }
		public void setStudy( XdsIStudyClientDto study ) { setChildParentChecked( 1, study ); }
		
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
				setSeriesInstanceUID( (String) value );
			}
			else if( tag == 1 ){
				setSeriesDescription( (String) value );
			}
			else if( tag == 2 ){
				if( value == null || value instanceof Integer )
					setSeriesNumber( (Integer) value );
				else
					setSeriesNumber( Integer.valueOf( value + "" ) );
			}
			else if( tag == 3 ){
				setModality( (String) value );
			}
			else if( tag == 4 ){
				setRetrieveAET( (String) value );
			}
    		 else throw new Exception( "Unknown XdsISeriesClientDto Tag:" + tag );
    	} // end setDtoValue

	}
