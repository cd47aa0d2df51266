package com.melvitro.cldtoehr.xdsi;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldtoehr.shared.DtoDictEHR;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

import java.io.Serializable;
import java.util.Date;

	/**
	 * Client dto of the XdsIKosInfo entity (group EHR)
	 */
	public class XdsIKosInfoClientDto extends ClientDtoBase implements Serializable {
	   
	   private static final long serialVersionUID = 1L;
	   
	   // Linking children needs the group's field metadata, so it is registered with the class.
	   static { DtoInfoFacEHR.getInstance(); }
	   
		public XdsIKosInfoClientDto(){
			super();
			values = new Object[ 7 ];
			modified = new byte[ 7 ];
	     	dtoDictIndex = DtoDictEHR.XdsIKosInfoDto ;
         dtoGroupIndex = 5 ;
		}

		public XdsIKosInfoClientDto( Object[] values, byte[] modified, Object[] childsParents )
		{
	        this.values = values;
	        this.modified = modified;
	     	dtoDictIndex = DtoDictEHR.XdsIKosInfoDto ;
         dtoGroupIndex = 5 ;
		}
		
		public XdsIKosInfoClientDto( ClientDtoBase dto )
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
		public static final int PatientID = 0;
		public static final int StudyInstanceUID = 1;
		public static final int StudyDescription = 2;
		public static final int StudyDateTime = 3;
		public static final int AccessionNumber = 4;
		public static final int Modality = 5;
		public static final int InstitutionName = 6;

		public String getPatientID() { return (String) values[ 0 ]; }
		public void setPatientID( String patientID ) {
			modified[ 0 ] = 1 ;
			values[ 0 ] = patientID;
		}
		public String getStudyInstanceUID() { return (String) values[ 1 ]; }
		public void setStudyInstanceUID( String studyInstanceUID ) {
			modified[ 1 ] = 1 ;
			values[ 1 ] = studyInstanceUID;
		}
		public String getStudyDescription() { return (String) values[ 2 ]; }
		public void setStudyDescription( String studyDescription ) {
			modified[ 2 ] = 1 ;
			values[ 2 ] = studyDescription;
		}
		public Date getStudyDateTime() { return (Date) values[ 3 ]; }
		public void setStudyDateTime( Date studyDateTime ) {
			modified[ 3 ] = 1 ;
			values[ 3 ] = studyDateTime;
		}
		public String getAccessionNumber() { return (String) values[ 4 ]; }
		public void setAccessionNumber( String accessionNumber ) {
			modified[ 4 ] = 1 ;
			values[ 4 ] = accessionNumber;
		}
		public String getModality() { return (String) values[ 5 ]; }
		public void setModality( String modality ) {
			modified[ 5 ] = 1 ;
			values[ 5 ] = modality;
		}
		public String getInstitutionName() { return (String) values[ 6 ]; }
		public void setInstitutionName( String institutionName ) {
			modified[ 6 ] = 1 ;
			values[ 6 ] = institutionName;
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
				setPatientID( (String) value );
			}
			else if( tag == 1 ){
				setStudyInstanceUID( (String) value );
			}
			else if( tag == 2 ){
				setStudyDescription( (String) value );
			}
			else if( tag == 3 ){
				setStudyDateTime( (Date) value );
			}
			else if( tag == 4 ){
				setAccessionNumber( (String) value );
			}
			else if( tag == 5 ){
				setModality( (String) value );
			}
			else if( tag == 6 ){
				setInstitutionName( (String) value );
			}
    		 else throw new Exception( "Unknown XdsIKosInfoClientDto Tag:" + tag );
    	} // end setDtoValue

	}
