/*
 * Holds one image frame's retrieval data in fourteen indexed value slots with a parallel
 * modified-flag array. The slots cover study, series and instance identifiers, frame number, image
 * size, retrieval locations, and loader and WADO addresses. Setters store the value and mark the
 * slot, and setDtoValue routes an integer tag to the matching setter, converting string forms for
 * the number and boolean slots. getLoaderUriCompleteCustom reads the loader uri and the row and
 * column slots to build an address carrying the requested image size.
 */
package com.melvitro.cldtoehr.xdsi;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldtoehr.shared.DtoDictEHR;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

import java.io.Serializable;

	/**
	 * Client dto of the XdsIFrame entity (group EHR)
	 */
	public class XdsIFrameClientDto extends ClientDtoBase implements Serializable {
	   
	   private static final long serialVersionUID = 1L;
	   
	   // Linking children needs the group's field metadata, so it is registered with the class.
	   static { DtoInfoFacEHR.getInstance(); }
	   
		/**
		 * Allocates 14 entries, one per slot constant 0–13. Unlike the container dtos, this
		 * constructor does not assign childsParents or childEndIndex.
		 */
		public XdsIFrameClientDto(){
			super();
			values = new Object[ 14 ];
			modified = new byte[ 14 ];
	     	dtoDictIndex = DtoDictEHR.XdsIFrameDto ;
         // The group index 5 is fixed in every constructor. Only the copy constructor takes the
         // dictionary index from its source.
         dtoGroupIndex = 5 ;
		}

		/**
		 * Stores the given arrays without checking them. Every accessor below needs values and
		 * modified to have at least 14 entries.
		 */
		public XdsIFrameClientDto( Object[] values, byte[] modified, Object[] childsParents )
		{
	        this.values = values;
	        this.modified = modified;
	     	dtoDictIndex = DtoDictEHR.XdsIFrameDto ;
         dtoGroupIndex = 5 ;
		}
		
		/**
		 * Takes the source dto's arrays, child data and dictionary index through its getters. The
		 * slot layout below only fits a source with the same 14 slots.
		 */
		public XdsIFrameClientDto( ClientDtoBase dto )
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
		public static final int FrameNr = 0;
		public static final int StudyUID = 1;
		public static final int SeriesUID = 2;
		public static final int InstanceUID = 3;
		public static final int PatientID = 4;
		public static final int Rows = 5;
		public static final int Columns = 6;
		public static final int HomeCommunityID = 7;
		public static final int RetrieveLocationUID = 8;
		public static final int RetrieveAET = 9;
		public static final int LoaderUri = 10;
		public static final int WadoUrl = 11;
		public static final int WadoParameter = 12;
		public static final int FullSeriesScan = 13;

		/**
		 * The accessors are not listed in slot order. The index literal in each one decides its
		 * slot, not its position; for example, PatientID uses slot 4.
		 */
		public String getPatientID() { return (String) values[ 4 ]; }
		public void setPatientID( String patientID ) {
			modified[ 4 ] = 1 ;
			values[ 4 ] = patientID;
		}
		public String getStudyUID() { return (String) values[ 1 ]; }
		public void setStudyUID( String studyUID ) {
			modified[ 1 ] = 1 ;
			values[ 1 ] = studyUID;
		}
		public String getSeriesUID() { return (String) values[ 2 ]; }
		public void setSeriesUID( String seriesUID ) {
			modified[ 2 ] = 1 ;
			values[ 2 ] = seriesUID;
		}
		public String getInstanceUID() { return (String) values[ 3 ]; }
		public void setInstanceUID( String instanceUID ) {
			modified[ 3 ] = 1 ;
			values[ 3 ] = instanceUID;
		}
		/**
		 * Unboxes directly, so it throws NullPointerException while slot 0 is unset. getFrameNr
		 * returns the null instead.
		 */
		public int getFrameNrIntValue() { return ((Integer) values[ 0 ]).intValue(); }
		public Integer getFrameNr() { return (Integer) values[ 0 ]; }
		public void setFrameNr( int v ) {
			modified[ 0 ] = 1 ;
			values[ 0 ] = Integer.valueOf( v );
		}
		/**
		 * Passing null clears the frame number but still marks slot 0 modified, after which
		 * getFrameNrIntValue throws.
		 */
		public void setFrameNr( Integer frameNr ) {
			modified[ 0 ] = 1 ;
			values[ 0 ] = frameNr;
		}
		/**
		 * Follows the same unboxing rule as getFrameNrIntValue: it throws NullPointerException
		 * while the rows slot is unset.
		 */
		public int getRowsIntValue() { return ((Integer) values[ 5 ]).intValue(); }
		public Integer getRows() { return (Integer) values[ 5 ]; }
		public void setRows( int v ) {
			modified[ 5 ] = 1 ;
			values[ 5 ] = Integer.valueOf( v );
		}
		public void setRows( Integer rows ) {
			modified[ 5 ] = 1 ;
			values[ 5 ] = rows;
		}
		public int getColumnsIntValue() { return ((Integer) values[ 6 ]).intValue(); }
		public Integer getColumns() { return (Integer) values[ 6 ]; }
		public void setColumns( int v ) {
			modified[ 6 ] = 1 ;
			values[ 6 ] = Integer.valueOf( v );
		}
		public void setColumns( Integer columns ) {
			modified[ 6 ] = 1 ;
			values[ 6 ] = columns;
		}
		public String getHomeCommunityID() { return (String) values[ 7 ]; }
		public void setHomeCommunityID( String homeCommunityID ) {
			modified[ 7 ] = 1 ;
			values[ 7 ] = homeCommunityID;
		}
		public String getRetrieveLocationUID() { return (String) values[ 8 ]; }
		public void setRetrieveLocationUID( String retrieveLocationUID ) {
			modified[ 8 ] = 1 ;
			values[ 8 ] = retrieveLocationUID;
		}
		public String getRetrieveAET() { return (String) values[ 9 ]; }
		public void setRetrieveAET( String retrieveAET ) {
			modified[ 9 ] = 1 ;
			values[ 9 ] = retrieveAET;
		}
		public String getLoaderUri() { return (String) values[ 10 ]; }
		public void setLoaderUri( String loaderUri ) {
			modified[ 10 ] = 1 ;
			values[ 10 ] = loaderUri;
		}
		public String getWadoUrl() { return (String) values[ 11 ]; }
		public void setWadoUrl( String wadoUrl ) {
			modified[ 11 ] = 1 ;
			values[ 11 ] = wadoUrl;
		}
		public String getWadoParameter() { return (String) values[ 12 ]; }
		public void setWadoParameter( String wadoParameter ) {
			modified[ 12 ] = 1 ;
			values[ 12 ] = wadoParameter;
		}
		/**
		 * An unset slot reads as false here, while isFullSeriesScan returns null.
		 */
		public boolean isFullSeriesScanBooleanValue() { return values[ 13 ] != null && ((Boolean) values[ 13 ]).booleanValue(); }
		public Boolean isFullSeriesScan() { return (Boolean) values[ 13 ]; }
		public void setFullSeriesScan( boolean b ) {
			modified[ 13 ] = 1 ;
			values[ 13 ] = Boolean.valueOf( b );
		}
		public void setFullSeriesScan( Boolean fullSeriesScan ) {
			modified[ 13 ] = 1 ;
			values[ 13 ] = fullSeriesScan;
		}

		/**
		 * The loader uri with the image size to load: the given rows/columns when custom, else the
		 * frame's own rows/columns where set.
		 */
		public String getLoaderUriCompleteCustom( int rows, int columns, boolean custom ) {
			// A null loader uri starts the result empty, so the output can begin with "&rows=".
			StringBuffer uri = new StringBuffer( getLoaderUri() == null ? "" : getLoaderUri() );
			// custom chooses the source of both sizes together. With custom false, a frame with
			// rows 512 and no columns yields the uri plus "&rows=512". With custom true, the
			// arguments are boxed and never null, so both parameters are always appended.
			Integer r = custom ? Integer.valueOf( rows ) : getRows();
			Integer c = custom ? Integer.valueOf( columns ) : getColumns();
			// Each parameter is joined with "&", never "?", and is left out only when its size is
			// null.
			if ( r != null ) {
				uri.append( "&rows=" ).append( r );
			}
			if ( c != null ) {
				uri.append( "&columns=" ).append( c );
			}
			return uri.toString();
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
			// The tags are tested in accessor order rather than numeric order; each tag still
			// equals its slot constant. String tags cast directly and throw ClassCastException for
			// other types.
			if( tag == 4 ){
				setPatientID( (String) value );
			}
			else if( tag == 1 ){
				setStudyUID( (String) value );
			}
			else if( tag == 2 ){
				setSeriesUID( (String) value );
			}
			else if( tag == 3 ){
				setInstanceUID( (String) value );
			}
			else if( tag == 0 ){
				// An Integer or null is stored as is, and the cast selects the Integer overload so
				// null is not unboxed. Other values go through their string form: the Long 3
				// becomes "3" and stores 3, while "3.0" or an empty string throws
				// NumberFormatException.
				if( value == null || value instanceof Integer )
					setFrameNr( (Integer) value );
				else
					setFrameNr( Integer.valueOf( value + "" ) );
			}
			else if( tag == 5 ){
				if( value == null || value instanceof Integer )
					setRows( (Integer) value );
				else
					setRows( Integer.valueOf( value + "" ) );
			}
			else if( tag == 6 ){
				if( value == null || value instanceof Integer )
					setColumns( (Integer) value );
				else
					setColumns( Integer.valueOf( value + "" ) );
			}
			else if( tag == 7 ){
				setHomeCommunityID( (String) value );
			}
			else if( tag == 8 ){
				setRetrieveLocationUID( (String) value );
			}
			else if( tag == 9 ){
				setRetrieveAET( (String) value );
			}
			else if( tag == 10 ){
				setLoaderUri( (String) value );
			}
			else if( tag == 11 ){
				setWadoUrl( (String) value );
			}
			else if( tag == 12 ){
				setWadoParameter( (String) value );
			}
			else if( tag == 13 ){
				// A non-Boolean value stores true only when its string form equals "true" ignoring
				// case; for example, the Integer 1 stores false.
				if( value == null || value instanceof Boolean )
					setFullSeriesScan( (Boolean) value );
				else
					setFullSeriesScan( Boolean.valueOf( value + "" ) );
			}
    		 else throw new Exception( "Unknown XdsIFrameClientDto Tag:" + tag );
    	} // end setDtoValue

	}
