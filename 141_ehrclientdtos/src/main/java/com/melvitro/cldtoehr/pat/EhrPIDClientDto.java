package com.melvitro.cldtoehr.pat;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldtoehr.shared.DtoDictEHR;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

import jakarta.xml.bind.annotation.XmlTransient;

import java.io.Serializable;

	/**
	 * Client dto of the EhrPID entity (group EHR)
	 */
	public class EhrPIDClientDto extends ClientDtoBase implements Serializable {
	   
	   private static final long serialVersionUID = 1L;
	   
	   // Linking children needs the group's field metadata, so it is registered with the class.
	   static { DtoInfoFacEHR.getInstance(); }
	   
		public EhrPIDClientDto(){
			super();
			values = new Object[ 3 ];
			modified = new byte[ 3 ];
			// children first, then the parent slots
			childsParents = new Object[ 2 ];
			childEndIndex = 1;
	     	dtoDictIndex = DtoDictEHR.EhrPIDDto ;
         dtoGroupIndex = 5 ;
		}

		public EhrPIDClientDto( Object[] values, byte[] modified, Object[] childsParents )
		{
	        this.values = values;
	        this.modified = modified;
	        this.childsParents = childsParents;
	        this.childEndIndex = 1;
	     	dtoDictIndex = DtoDictEHR.EhrPIDDto ;
         dtoGroupIndex = 5 ;
		}
		
		public EhrPIDClientDto( ClientDtoBase dto )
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
		public static final int PatientIDType = 1;
		public static final int EhrPIDType = 2;

		public String getPatientID() { return (String) values[ 0 ]; }
		public void setPatientID( String patientID ) {
			modified[ 0 ] = 1 ;
			values[ 0 ] = patientID;
		}
		public String getPatientIDType() { return (String) values[ 1 ]; }
		public void setPatientIDType( String patientIDType ) {
			modified[ 1 ] = 1 ;
			values[ 1 ] = patientIDType;
		}
		public int getEhrPIDTypeIntValue() { return ((Integer) values[ 2 ]).intValue(); }
		public Integer getEhrPIDType() { return (Integer) values[ 2 ]; }
		public void setEhrPIDType( int v ) {
			modified[ 2 ] = 1 ;
			values[ 2 ] = Integer.valueOf( v );
		}
		public void setEhrPIDType( Integer ehrPIDType ) {
			modified[ 2 ] = 1 ;
			values[ 2 ] = ehrPIDType;
		}
		public EhrDomainClientDto getDomain() { return (EhrDomainClientDto) getChildParent( 0 ); }
		public void setDomain( EhrDomainClientDto domain ) { setChildParentChecked( 0, domain ); }
		// the parent, in XML the element that holds this one
		@XmlTransient
		@javax.xml.bind.annotation.XmlTransient
		public EhrPatientClientDto getPatient() { return (EhrPatientClientDto) getChildParent( 1 ); }
		public void setPatient( EhrPatientClientDto patient ) { setChildParentChecked( 1, patient ); }
		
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
		 * Bits of ehrPIDType: the kind of the identifier and its ADT state
		 */
		public static final int FLAG_PI = 2;
		public static final int FLAG_LOCAL_PI = 4;
		public static final int FLAG_XDS = 8;
		public static final int FLAG_LOCAL_XDS = 16;
		public static final int FLAG_REG = 32;
		public static final int FLAG_REMOTE_PI_PID = 64;
		public static final int FLAG_REMOTE_XDS_PID = 128;
		public static final int FLAG_ADT_ADD = 256;
		public static final int FLAG_ADT_REMOVE = 512;
		public static final int FLAG_HC = 1024;

		boolean isFlagSet( int flag ) {
			return getEhrPIDType() != null && ( getEhrPIDTypeIntValue() & flag ) != 0;
		}

		private void setFlag( int flag ) {
			setEhrPIDType( ( getEhrPIDType() == null ? 0 : getEhrPIDTypeIntValue() ) | flag );
		}

		public void setFlagPI() { setFlag( FLAG_PI ); }
		public void setFlagLocalPI() { setFlag( FLAG_LOCAL_PI ); }
		public boolean isFlagLocalPISet() { return isFlagSet( FLAG_LOCAL_PI ); }
		public void setFlagXDS() { setFlag( FLAG_XDS ); }
		public void setFlagLocalXDS() { setFlag( FLAG_LOCAL_XDS ); }
		public void setFlagREG() { setFlag( FLAG_REG ); }
		public void setFlagRemotePIPID() { setFlag( FLAG_REMOTE_PI_PID ); }
		public void setFlagRemoteXdsPID() { setFlag( FLAG_REMOTE_XDS_PID ); }
		public void setFlagADTADD() { setFlag( FLAG_ADT_ADD ); }
		public boolean isFlagADTADDSet() { return isFlagSet( FLAG_ADT_ADD ); }
		public void setFlagADTREMOVE() { setFlag( FLAG_ADT_REMOVE ); }
		public boolean isFlagADTREMOVESet() { return isFlagSet( FLAG_ADT_REMOVE ); }
		public void removeFlagADTREMOVE() {
			if ( getEhrPIDType() != null ) {
				setEhrPIDType( getEhrPIDTypeIntValue() & ~FLAG_ADT_REMOVE );
			}
		}
		public void setFlagHC() { setFlag( FLAG_HC ); }
		public boolean isFlagHCSet() { return isFlagSet( FLAG_HC ); }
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
				setPatientIDType( (String) value );
			}
			else if( tag == 2 ){
				if( value == null || value instanceof Integer )
					setEhrPIDType( (Integer) value );
				else
					setEhrPIDType( Integer.valueOf( value + "" ) );
			}
    		 else throw new Exception( "Unknown EhrPIDClientDto Tag:" + tag );
    	} // end setDtoValue

	}
