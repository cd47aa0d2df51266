/*
 * Keeps one flat record of patient, study, series and SOP instance data for a key object in a
 * fixed values array of 18 slots. A parallel modified array holds one flag per slot, and every
 * setter raises the flag of its slot. The slot constants, the typed accessors and setDtoValue all
 * address the same indexes, so a generic write by tag ends in the same setter and is tracked the
 * same way. The class allocates no child or parent slots: its default constructor sets only the
 * two arrays and the dictionary and group indexes.
 */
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
	   
		/**
		 * Both arrays need one entry per slot constant, 0 to 17. A new field needs a new constant,
		 * a larger size here, a getter and setter pair and a setDtoValue branch, or its index runs
		 * past the arrays.
		 */
		public XdsIKosInfoClientDto(){
			super();
			values = new Object[ 18 ];
			modified = new byte[ 18 ];
	     	dtoDictIndex = DtoDictEHR.XdsIKosInfoDto ;
         dtoGroupIndex = 5 ;
		}

		/**
		 * Adopts the arrays as given, with no size check; arrays shorter than 18 make the
		 * accessors of the missing slots throw ArrayIndexOutOfBoundsException.
		 */
		public XdsIKosInfoClientDto( Object[] values, byte[] modified, Object[] childsParents )
		{
	        this.values = values;
	        this.modified = modified;
	     	dtoDictIndex = DtoDictEHR.XdsIKosInfoDto ;
         dtoGroupIndex = 5 ;
		}
		
		/**
		 * Takes the dictionary index from the source dto instead of fixing it to XdsIKosInfoDto,
		 * so the new object reports whatever entry the source had, while the group index is always
		 * set to 5.
		 */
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
		public static final int PatientName = 7;
		public static final int PatientBirthDateTime = 8;
		public static final int PatientSex = 9;
		public static final int SOPClassUID = 10;
		public static final int SOPInstanceUID = 11;
		public static final int StudyID = 12;
		public static final int SeriesInstanceUID = 13;
		public static final int SeriesNumber = 14;
		public static final int ContentDateTime = 15;
		public static final int Manufacturer = 16;
		public static final int ReferringPhysicanName = 17;

		/**
		 * Getters cast without a check: an unset slot gives null, and a value of another type, for
		 * example one put in through setValues, fails with ClassCastException only when it is
		 * read.
		 */
		public String getPatientID() { return (String) values[ 0 ]; }
		/**
		 * The flag is raised before the store, whatever the value, so writing the same value again
		 * or writing null still marks the slot as changed.
		 */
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
		/**
		 * The Date reference is stored as passed; changing that Date object later alters this dto
		 * without raising its modified flag.
		 */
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
		public String getPatientName() { return (String) values[ 7 ]; }
		public void setPatientName( String patientName ) {
			modified[ 7 ] = 1 ;
			values[ 7 ] = patientName;
		}
		public Date getPatientBirthDateTime() { return (Date) values[ 8 ]; }
		public void setPatientBirthDateTime( Date patientBirthDateTime ) {
			modified[ 8 ] = 1 ;
			values[ 8 ] = patientBirthDateTime;
		}
		public String getPatientSex() { return (String) values[ 9 ]; }
		public void setPatientSex( String patientSex ) {
			modified[ 9 ] = 1 ;
			values[ 9 ] = patientSex;
		}
		public String getSOPClassUID() { return (String) values[ 10 ]; }
		public void setSOPClassUID( String sOPClassUID ) {
			modified[ 10 ] = 1 ;
			values[ 10 ] = sOPClassUID;
		}
		public String getSOPInstanceUID() { return (String) values[ 11 ]; }
		public void setSOPInstanceUID( String sOPInstanceUID ) {
			modified[ 11 ] = 1 ;
			values[ 11 ] = sOPInstanceUID;
		}
		public String getStudyID() { return (String) values[ 12 ]; }
		public void setStudyID( String studyID ) {
			modified[ 12 ] = 1 ;
			values[ 12 ] = studyID;
		}
		public String getSeriesInstanceUID() { return (String) values[ 13 ]; }
		public void setSeriesInstanceUID( String seriesInstanceUID ) {
			modified[ 13 ] = 1 ;
			values[ 13 ] = seriesInstanceUID;
		}
		/**
		 * Series number is the only Integer slot here and has no int overload, so
		 * setSeriesNumber(5) relies on autoboxing.
		 */
		public Integer getSeriesNumber() { return (Integer) values[ 14 ]; }
		public void setSeriesNumber( Integer seriesNumber ) {
			modified[ 14 ] = 1 ;
			values[ 14 ] = seriesNumber;
		}
		public Date getContentDateTime() { return (Date) values[ 15 ]; }
		public void setContentDateTime( Date contentDateTime ) {
			modified[ 15 ] = 1 ;
			values[ 15 ] = contentDateTime;
		}
		public String getManufacturer() { return (String) values[ 16 ]; }
		public void setManufacturer( String manufacturer ) {
			modified[ 16 ] = 1 ;
			values[ 16 ] = manufacturer;
		}
		public String getReferringPhysicanName() { return (String) values[ 17 ]; }
		public void setReferringPhysicanName( String referringPhysicanName ) {
			modified[ 17 ] = 1 ;
			values[ 17 ] = referringPhysicanName;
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
			// Each branch casts to its setter's type: a String for a Date tag such as 3, 8 or 15
			// throws ClassCastException, and a null value reaches every setter and clears the
			// slot.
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
			else if( tag == 7 ){
				setPatientName( (String) value );
			}
			else if( tag == 8 ){
				setPatientBirthDateTime( (Date) value );
			}
			else if( tag == 9 ){
				setPatientSex( (String) value );
			}
			else if( tag == 10 ){
				setSOPClassUID( (String) value );
			}
			else if( tag == 11 ){
				setSOPInstanceUID( (String) value );
			}
			else if( tag == 12 ){
				setStudyID( (String) value );
			}
			else if( tag == 13 ){
				setSeriesInstanceUID( (String) value );
			}
			else if( tag == 14 ){
				// Only this tag converts its input: "7" becomes Integer 7, an Integer passes
				// through, and null is cast and clears the slot. A string that is not a decimal
				// number throws NumberFormatException, and a Long throws ClassCastException.
				setSeriesNumber( value instanceof String ? Integer.valueOf( (String) value ) : (Integer) value );
			}
			else if( tag == 15 ){
				setContentDateTime( (Date) value );
			}
			else if( tag == 16 ){
				setManufacturer( (String) value );
			}
			else if( tag == 17 ){
				setReferringPhysicanName( (String) value );
			}
    		 else throw new Exception( "Unknown XdsIKosInfoClientDto Tag:" + tag );
    	} // end setDtoValue

	}
