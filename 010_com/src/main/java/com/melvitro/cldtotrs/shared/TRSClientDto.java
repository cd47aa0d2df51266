package com.melvitro.cldtotrs.shared;

import com.melvitro.cldto.base.ClientDtoBase;

import java.io.Serializable;
import java.util.Date;

	/**
	 * Client dto of the TRS entity 
	 */
	public class TRSClientDto extends ClientDtoBase implements Serializable {
	   
	   private static final long serialVersionUID = 1L;
	   
	   
		public TRSClientDto(){
			super();
			// 13 slots, one per field index 0 to 12, matching the inFields size in DtoInfoFacTRS.
			// Adding a field means a new slot, index constant, getter, setter and setDtoValue
			// branch.
			values = new Object[ 13 ];
			// One flag per slot; every setter writes 1 into the slot it changes.
			modified = new byte[ 13 ];		
	     	dtoDictIndex = DtoDictTRS.TRSDto ;
         dtoGroupIndex = 11 ;
		}

		public TRSClientDto( Object[] values, byte[] modified, Object[] childsParents )
		{
	        // The arrays are used as given, with no copy and no length check; they need at least
	        // 13 entries for the accessors to work.
	        this.values = values;
	        this.modified = modified;
	        this.childsParents = childsParents;
	     	dtoDictIndex = DtoDictTRS.TRSDto ;
         dtoGroupIndex = 11 ;
		}
		
		public TRSClientDto( ClientDtoBase dto )
		{
	        this.values = dto.getValues();
	        this.modified = dto.getModified();
	        this.childsParents = dto.getChildsParents();
	        this.childEndIndex = dto.getChildEndIndex();
	     	// The dict index comes from the source dto, but the group is always 11.
	     	dtoDictIndex = dto.getDtoDictIndex() ;
         dtoGroupIndex = 11 ;
		}
		
	   /**
	    * These constants are the slot indexes used by the accessors and the tags accepted by
	    * setDtoValue.
	    */
	   public static final int Pk = 0;
		public static final int ProviderID = 1;
		public static final int PatientID = 2;
		public static final int Date = 3;
		public static final int ContactType = 4;
		public static final int IdentificationMethod = 5;
		public static final int State = 6;
		public static final int DelegatorProvider = 7;
		public static final int DelegatorPk = 8;
		public static final int CaseID = 9;
		public static final int ForwardID = 10;
		public static final int ForwardDate = 11;
		public static final int ForwardState = 12;

	/** The primary key.
     *
	 *   Database Field Name: TRS_PK
	 *   Database Field Type: char(128)
	 */
		public String getPk() { return (String) values[ 0 ]; }
		public void setPk( String pk ) {
			// The flag is set even when the new value equals the old one.
			modified[ 0 ] = 1 ;
			values[ 0 ] = pk;
		}
		/**  The ID of the provider having the treatment relation with a patient 
     *
	 *   Database Field Name: TRS_PRID
	 *   Database Field Type: varchar(128)
	 */
		public String getProviderID() { return (String) values[ 1 ]; }
		public void setProviderID( String providerID ) {
			modified[ 1 ] = 1 ;
			values[ 1 ] = providerID;
		}
		/**  The ID of the patient 
     *
	 *   Database Field Name: TRS_PID
	 *   Database Field Type: varchar(128)
	 */
		public String getPatientID() { return (String) values[ 2 ]; }
		public void setPatientID( String patientID ) {
			modified[ 2 ] = 1 ;
			values[ 2 ] = patientID;
		}
		/**  Date of the contact 
     *
	 *   Database Field Name: TRS_DAT
	 *   Database Field Type: Date
	 */
		public Date getDate() { return (Date) values[ 3 ]; }
		public void setDate( Date date ) {
			modified[ 3 ] = 1 ;
			values[ 3 ] = date;
		}
		/**  Type of contact 
	 *  Returns the int value of a field ContactType
     *
	 *   Database Field Name: TRS_CTY
	 *   Database Field Type: TINYINT
	 */
		public int getContactTypeIntValue() { return ((Integer) values[ 4 ]).intValue(); }
	
	/**  Type of contact 
	 *  Returns the Integer object value of a field ContactType
	 */
		public Integer getContactType() { return (Integer) values[ 4 ]; }
			
		/**  Type of contact 
	 *  Sets a new value of a field ContactType
	 */
	 	    public void setContactType( int i ) {
	        modified[ 4 ] = 1 ;
	        // The int overload boxes the value, so the slot is never null afterwards.
	        values[ 4 ] = new Integer( i );
	    }

	/**  Type of contact 
	 *  Sets a new value of a field ContactType
	 */
		public void setContactType( Integer contactType ) {
			// A null here is stored. getContactType then returns null, while
			// getContactTypeIntValue throws NullPointerException. The same holds for the other
			// Integer fields.
			modified[ 4 ] = 1 ;
			values[ 4 ] = contactType;
		}
	/**  Method of patient identification  
	 *  Returns the int value of a field IdentificationMethod
     *
	 *   Database Field Name: TRS_IME
	 *   Database Field Type: TINYINT
	 */
		public int getIdentificationMethodIntValue() { return ((Integer) values[ 5 ]).intValue(); }
	
	/**  Method of patient identification  
	 *  Returns the Integer object value of a field IdentificationMethod
	 */
		public Integer getIdentificationMethod() { return (Integer) values[ 5 ]; }
			
		/**  Method of patient identification  
	 *  Sets a new value of a field IdentificationMethod
	 */
	 	    public void setIdentificationMethod( int i ) {
	        modified[ 5 ] = 1 ;
	        values[ 5 ] = new Integer( i );
	    }

	/**  Method of patient identification  
	 *  Sets a new value of a field IdentificationMethod
	 */
		public void setIdentificationMethod( Integer identificationMethod ) {
			modified[ 5 ] = 1 ;
			values[ 5 ] = identificationMethod;
		}
	/**  The state of the treatment relation 
	 *  Returns the int value of a field State
     *
	 *   Database Field Name: TRS_STA
	 *   Database Field Type: TINYINT
	 */
		public int getStateIntValue() { return ((Integer) values[ 6 ]).intValue(); }
	
	/**  The state of the treatment relation 
	 *  Returns the Integer object value of a field State
	 */
		public Integer getState() { return (Integer) values[ 6 ]; }
			
		/**  The state of the treatment relation 
	 *  Sets a new value of a field State
	 */
	 	    public void setState( int i ) {
	        modified[ 6 ] = 1 ;
	        values[ 6 ] = new Integer( i );
	    }

	/**  The state of the treatment relation 
	 *  Sets a new value of a field State
	 */
		public void setState( Integer state ) {
			modified[ 6 ] = 1 ;
			values[ 6 ] = state;
		}
	/**  The ID of the provider that delegated the contact 
     *
	 *   Database Field Name: TRS_DPRID
	 *   Database Field Type: varchar(128)
	 */
		public String getDelegatorProvider() { return (String) values[ 7 ]; }
		public void setDelegatorProvider( String delegatorProvider ) {
			modified[ 7 ] = 1 ;
			values[ 7 ] = delegatorProvider;
		}
		/**  The ID of the contact which was the root for the new delegated contact 
     *
	 *   Database Field Name: TRS_DID
	 *   Database Field Type: varchar(128)
	 */
		public String getDelegatorPk() { return (String) values[ 8 ]; }
		public void setDelegatorPk( String delegatorPk ) {
			modified[ 8 ] = 1 ;
			values[ 8 ] = delegatorPk;
		}
		/**  Case record ID of the received contact 
     *
	 *   Database Field Name: TRS_CID
	 *   Database Field Type: varchar(128)
	 */
		public String getCaseID() { return (String) values[ 9 ]; }
		public void setCaseID( String caseID ) {
			modified[ 9 ] = 1 ;
			values[ 9 ] = caseID;
		}
		/**  The ID of a contact forwarded to a superior system
     *
	 *   Database Field Name: TRS_FID
	 *   Database Field Type: varchar(128)
	 */
		public String getForwardID() { return (String) values[ 10 ]; }
		public void setForwardID( String forwardID ) {
			modified[ 10 ] = 1 ;
			values[ 10 ] = forwardID;
		}
		/**  The date the local contact was successfully forwarded to a superior system 
     *
	 *   Database Field Name: TRS_FDAT
	 *   Database Field Type: Date
	 */
		public Date getForwardDate() { return (Date) values[ 11 ]; }
		public void setForwardDate( Date forwardDate ) {
			modified[ 11 ] = 1 ;
			values[ 11 ] = forwardDate;
		}
		/**  The state of the treatment relation forwarded to a superior system 
	 *  Returns the int value of a field ForwardState
     *
	 *   Database Field Name: TRS_FSTA
	 *   Database Field Type: TINYINT
	 */
		public int getForwardStateIntValue() { return ((Integer) values[ 12 ]).intValue(); }
	
	/**  The state of the treatment relation forwarded to a superior system 
	 *  Returns the Integer object value of a field ForwardState
	 */
		public Integer getForwardState() { return (Integer) values[ 12 ]; }
			
		/**  The state of the treatment relation forwarded to a superior system 
	 *  Sets a new value of a field ForwardState
	 */
	 	    public void setForwardState( int i ) {
	        modified[ 12 ] = 1 ;
	        values[ 12 ] = new Integer( i );
	    }

	/**  The state of the treatment relation forwarded to a superior system 
	 *  Sets a new value of a field ForwardState
	 */
		public void setForwardState( Integer forwardState ) {
			modified[ 12 ] = 1 ;
			values[ 12 ] = forwardState;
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
    	  * The tag is the field index from 0 to 12; any other tag throws an Exception. String and
    	  * Date tags are cast directly, so a value of another type throws ClassCastException,
    	  * while null is stored as null.
    	  */
    	 public void setDtoValue( int tag, Object value ) throws Exception
    	 {
			// Each branch calls the setter, so the field is flagged as modified just as with a
			// direct set.
			if( tag == 0 ){
				setPk( (String) value );
			}
			else if( tag == 1 ){
				setProviderID( (String) value );
			}
			else if( tag == 2 ){
				setPatientID( (String) value );
			}
			else if( tag == 3 ){
				setDate( (Date) value );
			}
			else if( tag == 4 ){
				// Non-Integer values go through their string form. A Long 3 becomes "3" and then
				// Integer 3, and a string "abc" throws NumberFormatException. Null also throws,
				// since null + "" is "null". Tags 5, 6 and 12 follow the same rule.
				if( value instanceof Integer )
					setContactType( (Integer) value );
				else
					setContactType( new Integer( value + "" ) );
			}
			else if( tag == 5 ){
				if( value instanceof Integer )
					setIdentificationMethod( (Integer) value );
				else
					setIdentificationMethod( new Integer( value + "" ) );
			}
			else if( tag == 6 ){
				if( value instanceof Integer )
					setState( (Integer) value );
				else
					setState( new Integer( value + "" ) );
			}
			else if( tag == 7 ){
				setDelegatorProvider( (String) value );
			}
			else if( tag == 8 ){
				setDelegatorPk( (String) value );
			}
			else if( tag == 9 ){
				setCaseID( (String) value );
			}
			else if( tag == 10 ){
				setForwardID( (String) value );
			}
			else if( tag == 11 ){
				setForwardDate( (Date) value );
			}
			else if( tag == 12 ){
				if( value instanceof Integer )
					setForwardState( (Integer) value );
				else
					setForwardState( new Integer( value + "" ) );
			}
    		 else throw new Exception( "Unknown TRSClientDto Tag:" + tag );
    	} // end setDtoValue

	}
