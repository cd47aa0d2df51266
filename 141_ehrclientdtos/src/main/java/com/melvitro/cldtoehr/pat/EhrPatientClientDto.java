/*
 * Holds one patient record as a flat, tag-indexed array of 66 value slots with a parallel modified
 * array, plus four child slots for identifier, content, name and address dtos. Each typed setter
 * writes its slot and marks it modified. setDtoValue routes a numeric tag to the matching setter
 * and turns the string form of a value into a Boolean or Integer where the slot needs one. The pid
 * list drives the lookup helpers, which filter EhrPIDClientDto children by the bits of their
 * ehrPIDType or by domain OID and return new lists or single picks. Alias, driving licence and
 * mother id skip the slots and go into the additional data map.
 */
package com.melvitro.cldtoehr.pat;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldtoehr.shared.DtoDictEHR;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

	/**
	 * Client dto of the EhrPatient entity (group EHR)
	 */
	public class EhrPatientClientDto extends ClientDtoBase implements Serializable {
	   
	   private static final long serialVersionUID = 1L;
	   
	   // Linking children needs the group's field metadata, so it is registered with the class.
	   static { DtoInfoFacEHR.getInstance(); }
	   
		/**
		 * A new patient starts with every value slot null and every modified flag 0 until a setter
		 * runs.
		 */
		public EhrPatientClientDto(){
			super();
			// The length must stay one past the highest slot constant (HomeCommunityId is 65, so
			// 66). A setter for a slot beyond the array would throw
			// ArrayIndexOutOfBoundsException.
			values = new Object[ 66 ];
			modified = new byte[ 66 ];
			// children first, then the parent slots
			childsParents = new Object[ 4 ];
			// childEndIndex equals the length of childsParents, so all four slots (0 pid, 1
			// patientContent, 2 entityName, 3 postalAddress) are child slots and none is a parent
			// slot. EhrPIDClientDto instead has two slots with childEndIndex 1, which leaves slot
			// 1 for its patient.
			childEndIndex = 4;
	     	dtoDictIndex = DtoDictEHR.EhrPatientDto ;
         dtoGroupIndex = 5 ;
		}

		/**
		 * Uses the given arrays by reference and does not check their lengths. values and modified
		 * need 66 entries and childsParents needs 4 for every accessor below to work.
		 */
		public EhrPatientClientDto( Object[] values, byte[] modified, Object[] childsParents )
		{
	        this.values = values;
	        this.modified = modified;
	        this.childsParents = childsParents;
	        // childEndIndex and the dictionary index are fixed here rather than read from the
	        // arrays, so the caller must build childsParents in the same four-child layout.
	        this.childEndIndex = 4;
	     	dtoDictIndex = DtoDictEHR.EhrPatientDto ;
         dtoGroupIndex = 5 ;
		}
		
		/**
		 * Builds a patient view over another dto's state, taking its arrays, child end index and
		 * additional data through the base getters.
		 */
		public EhrPatientClientDto( ClientDtoBase dto )
		{
	        this.values = dto.getValues();
	        this.modified = dto.getModified();
	        this.childsParents = dto.getChildsParents();
	        this.childEndIndex = dto.getChildEndIndex();
	        this.additionalDataMap = dto.getAdditionalData();
	     	// Unlike the other two constructors, the dictionary index comes from the source dto,
	     	// so it stays whatever entity index the source carried. The accessors still assume the
	     	// patient layout of 66 values and 4 child slots.
	     	dtoDictIndex = dto.getDtoDictIndex() ;
         dtoGroupIndex = 5 ;
		}
		
	   /**
	    * Slot indexes of the values, used by the accessors and the tags of setDtoValue.
	    */
		public static final int LogicalId = 0;
		public static final int FamilyName = 1;
		public static final int GivenName = 2;
		public static final int MiddleName = 3;
		public static final int NamePrefix = 4;
		public static final int NameSuffix = 5;
		public static final int Degree = 6;
		public static final int NameTypeCode = 7;
		public static final int SecondFamilyName = 8;
		public static final int SecondGivenName = 9;
		public static final int SecondMiddleName = 10;
		public static final int SecondNamePrefix = 11;
		public static final int SecondNameSuffix = 12;
		public static final int SecondDegree = 13;
		public static final int SecondNameTypeCode = 14;
		public static final int MotherFamilyName = 15;
		public static final int MotherGivenName = 16;
		public static final int MotherMiddleName = 17;
		public static final int MotherNamePrefix = 18;
		public static final int MotherNameSuffix = 19;
		public static final int Birthdate = 20;
		public static final int Sex = 21;
		public static final int Deathdate = 22;
		public static final int DeathIndicator = 23;
		public static final int StreetAddress = 24;
		public static final int City = 25;
		public static final int State = 26;
		public static final int Zip = 27;
		public static final int Country = 28;
		public static final int SecondStreetAddress = 29;
		public static final int SecondCity = 30;
		public static final int SecondState = 31;
		public static final int SecondZip = 32;
		public static final int SecondCountry = 33;
		public static final int HomePhone = 34;
		public static final int BusinessPhone = 35;
		public static final int EmailHome = 36;
		public static final int EmailBusiness = 37;
		public static final int BirthPlace = 38;
		public static final int Citizenship = 39;
		public static final int Nationality = 40;
		public static final int MaritalStatus = 41;
		public static final int Religion = 42;
		public static final int EthnicGroup = 43;
		public static final int Race = 44;
		public static final int Language = 45;
		public static final int MultipleBirth = 46;
		public static final int BirthOrder = 47;
		public static final int ProtectionIndicator = 48;
		public static final int SsnNumber = 49;
		public static final int Base64Photo = 50;
		public static final int LastUpdtateTime = 51;
		public static final int AllowRemoteSubmit = 52;
		public static final int SubsetPatIdBehavior = 53;
		public static final int PdqConsumer = 54;
		public static final int PixClient = 55;
		public static final int DuplicateStatus = 56;
		public static final int DuplicateComment = 57;
		public static final int PatientFlags = 58;
		public static final int FatherFamilyName = 59;
		public static final int FatherNamePrefix = 60;
		public static final int FatherNameSuffix = 61;
		public static final int FatherGivenName = 62;
		public static final int FatherMiddleName = 63;
		public static final int MatchScore = 64;
		public static final int HomeCommunityId = 65;

		/**
		 * Every accessor uses the slot named by the matching index constant, which is also its
		 * setDtoValue tag. A new field therefore needs a constant, larger arrays in the default
		 * constructor and a new tag branch. Getters cast the raw slot, so they return null when it
		 * was never set and throw ClassCastException if setValues put in a value of another type.
		 */
		public String getLogicalId() { return (String) values[ 0 ]; }
		public void setLogicalId( String logicalId ) {
			// The flag is set on every call, so storing the same value again, or null, still
			// counts as a change.
			modified[ 0 ] = 1 ;
			values[ 0 ] = logicalId;
		}
		public String getFamilyName() { return (String) values[ 1 ]; }
		public void setFamilyName( String familyName ) {
			modified[ 1 ] = 1 ;
			values[ 1 ] = familyName;
		}
		public String getGivenName() { return (String) values[ 2 ]; }
		public void setGivenName( String givenName ) {
			modified[ 2 ] = 1 ;
			values[ 2 ] = givenName;
		}
		public String getMiddleName() { return (String) values[ 3 ]; }
		public void setMiddleName( String middleName ) {
			modified[ 3 ] = 1 ;
			values[ 3 ] = middleName;
		}
		public String getNamePrefix() { return (String) values[ 4 ]; }
		public void setNamePrefix( String namePrefix ) {
			modified[ 4 ] = 1 ;
			values[ 4 ] = namePrefix;
		}
		public String getNameSuffix() { return (String) values[ 5 ]; }
		public void setNameSuffix( String nameSuffix ) {
			modified[ 5 ] = 1 ;
			values[ 5 ] = nameSuffix;
		}
		public String getDegree() { return (String) values[ 6 ]; }
		public void setDegree( String degree ) {
			modified[ 6 ] = 1 ;
			values[ 6 ] = degree;
		}
		public String getNameTypeCode() { return (String) values[ 7 ]; }
		public void setNameTypeCode( String nameTypeCode ) {
			modified[ 7 ] = 1 ;
			values[ 7 ] = nameTypeCode;
		}
		public String getSecondFamilyName() { return (String) values[ 8 ]; }
		public void setSecondFamilyName( String secondFamilyName ) {
			modified[ 8 ] = 1 ;
			values[ 8 ] = secondFamilyName;
		}
		public String getSecondGivenName() { return (String) values[ 9 ]; }
		public void setSecondGivenName( String secondGivenName ) {
			modified[ 9 ] = 1 ;
			values[ 9 ] = secondGivenName;
		}
		public String getSecondMiddleName() { return (String) values[ 10 ]; }
		public void setSecondMiddleName( String secondMiddleName ) {
			modified[ 10 ] = 1 ;
			values[ 10 ] = secondMiddleName;
		}
		public String getSecondNamePrefix() { return (String) values[ 11 ]; }
		public void setSecondNamePrefix( String secondNamePrefix ) {
			modified[ 11 ] = 1 ;
			values[ 11 ] = secondNamePrefix;
		}
		public String getSecondNameSuffix() { return (String) values[ 12 ]; }
		public void setSecondNameSuffix( String secondNameSuffix ) {
			modified[ 12 ] = 1 ;
			values[ 12 ] = secondNameSuffix;
		}
		public String getSecondDegree() { return (String) values[ 13 ]; }
		public void setSecondDegree( String secondDegree ) {
			modified[ 13 ] = 1 ;
			values[ 13 ] = secondDegree;
		}
		public String getSecondNameTypeCode() { return (String) values[ 14 ]; }
		public void setSecondNameTypeCode( String secondNameTypeCode ) {
			modified[ 14 ] = 1 ;
			values[ 14 ] = secondNameTypeCode;
		}
		public String getMotherFamilyName() { return (String) values[ 15 ]; }
		public void setMotherFamilyName( String motherFamilyName ) {
			modified[ 15 ] = 1 ;
			values[ 15 ] = motherFamilyName;
		}
		public String getMotherGivenName() { return (String) values[ 16 ]; }
		public void setMotherGivenName( String motherGivenName ) {
			modified[ 16 ] = 1 ;
			values[ 16 ] = motherGivenName;
		}
		public String getMotherMiddleName() { return (String) values[ 17 ]; }
		public void setMotherMiddleName( String motherMiddleName ) {
			modified[ 17 ] = 1 ;
			values[ 17 ] = motherMiddleName;
		}
		public String getMotherNamePrefix() { return (String) values[ 18 ]; }
		public void setMotherNamePrefix( String motherNamePrefix ) {
			modified[ 18 ] = 1 ;
			values[ 18 ] = motherNamePrefix;
		}
		public String getMotherNameSuffix() { return (String) values[ 19 ]; }
		public void setMotherNameSuffix( String motherNameSuffix ) {
			modified[ 19 ] = 1 ;
			values[ 19 ] = motherNameSuffix;
		}
		/**
		 * Birth and death dates are kept as strings, with no parsing or format check here; only
		 * lastUpdtateTime in slot 51 holds a Date.
		 */
		public String getBirthdate() { return (String) values[ 20 ]; }
		public void setBirthdate( String birthdate ) {
			modified[ 20 ] = 1 ;
			values[ 20 ] = birthdate;
		}
		public String getSex() { return (String) values[ 21 ]; }
		public void setSex( String sex ) {
			modified[ 21 ] = 1 ;
			values[ 21 ] = sex;
		}
		public String getDeathdate() { return (String) values[ 22 ]; }
		public void setDeathdate( String deathdate ) {
			modified[ 22 ] = 1 ;
			values[ 22 ] = deathdate;
		}
		/**
		 * There are two readers for the same slot. The primitive form turns an unset slot into
		 * false, while isDeathIndicator returns the Boolean itself, so a caller can tell unset
		 * (null) from false.
		 */
		public boolean isDeathIndicatorBooleanValue() { return values[ 23 ] != null && ((Boolean) values[ 23 ]).booleanValue(); }
		public Boolean isDeathIndicator() { return (Boolean) values[ 23 ]; }
		public void setDeathIndicator( boolean b ) {
			modified[ 23 ] = 1 ;
			values[ 23 ] = Boolean.valueOf( b );
		}
		/**
		 * The boxed overload accepts null, which clears the slot but still marks it modified;
		 * setDtoValue uses this overload for tag 23.
		 */
		public void setDeathIndicator( Boolean deathIndicator ) {
			modified[ 23 ] = 1 ;
			values[ 23 ] = deathIndicator;
		}
		public String getStreetAddress() { return (String) values[ 24 ]; }
		public void setStreetAddress( String streetAddress ) {
			modified[ 24 ] = 1 ;
			values[ 24 ] = streetAddress;
		}
		public String getCity() { return (String) values[ 25 ]; }
		public void setCity( String city ) {
			modified[ 25 ] = 1 ;
			values[ 25 ] = city;
		}
		public String getState() { return (String) values[ 26 ]; }
		public void setState( String state ) {
			modified[ 26 ] = 1 ;
			values[ 26 ] = state;
		}
		public String getZip() { return (String) values[ 27 ]; }
		public void setZip( String zip ) {
			modified[ 27 ] = 1 ;
			values[ 27 ] = zip;
		}
		public String getCountry() { return (String) values[ 28 ]; }
		public void setCountry( String country ) {
			modified[ 28 ] = 1 ;
			values[ 28 ] = country;
		}
		public String getSecondStreetAddress() { return (String) values[ 29 ]; }
		public void setSecondStreetAddress( String secondStreetAddress ) {
			modified[ 29 ] = 1 ;
			values[ 29 ] = secondStreetAddress;
		}
		public String getSecondCity() { return (String) values[ 30 ]; }
		public void setSecondCity( String secondCity ) {
			modified[ 30 ] = 1 ;
			values[ 30 ] = secondCity;
		}
		public String getSecondState() { return (String) values[ 31 ]; }
		public void setSecondState( String secondState ) {
			modified[ 31 ] = 1 ;
			values[ 31 ] = secondState;
		}
		public String getSecondZip() { return (String) values[ 32 ]; }
		public void setSecondZip( String secondZip ) {
			modified[ 32 ] = 1 ;
			values[ 32 ] = secondZip;
		}
		public String getSecondCountry() { return (String) values[ 33 ]; }
		public void setSecondCountry( String secondCountry ) {
			modified[ 33 ] = 1 ;
			values[ 33 ] = secondCountry;
		}
		public String getHomePhone() { return (String) values[ 34 ]; }
		public void setHomePhone( String homePhone ) {
			modified[ 34 ] = 1 ;
			values[ 34 ] = homePhone;
		}
		public String getBusinessPhone() { return (String) values[ 35 ]; }
		public void setBusinessPhone( String businessPhone ) {
			modified[ 35 ] = 1 ;
			values[ 35 ] = businessPhone;
		}
		public String getEmailHome() { return (String) values[ 36 ]; }
		public void setEmailHome( String emailHome ) {
			modified[ 36 ] = 1 ;
			values[ 36 ] = emailHome;
		}
		public String getEmailBusiness() { return (String) values[ 37 ]; }
		public void setEmailBusiness( String emailBusiness ) {
			modified[ 37 ] = 1 ;
			values[ 37 ] = emailBusiness;
		}
		public String getBirthPlace() { return (String) values[ 38 ]; }
		public void setBirthPlace( String birthPlace ) {
			modified[ 38 ] = 1 ;
			values[ 38 ] = birthPlace;
		}
		public String getCitizenship() { return (String) values[ 39 ]; }
		public void setCitizenship( String citizenship ) {
			modified[ 39 ] = 1 ;
			values[ 39 ] = citizenship;
		}
		public String getNationality() { return (String) values[ 40 ]; }
		public void setNationality( String nationality ) {
			modified[ 40 ] = 1 ;
			values[ 40 ] = nationality;
		}
		public String getMaritalStatus() { return (String) values[ 41 ]; }
		public void setMaritalStatus( String maritalStatus ) {
			modified[ 41 ] = 1 ;
			values[ 41 ] = maritalStatus;
		}
		public String getReligion() { return (String) values[ 42 ]; }
		public void setReligion( String religion ) {
			modified[ 42 ] = 1 ;
			values[ 42 ] = religion;
		}
		public String getEthnicGroup() { return (String) values[ 43 ]; }
		public void setEthnicGroup( String ethnicGroup ) {
			modified[ 43 ] = 1 ;
			values[ 43 ] = ethnicGroup;
		}
		public String getRace() { return (String) values[ 44 ]; }
		public void setRace( String race ) {
			modified[ 44 ] = 1 ;
			values[ 44 ] = race;
		}
		public String getLanguage() { return (String) values[ 45 ]; }
		public void setLanguage( String language ) {
			modified[ 45 ] = 1 ;
			values[ 45 ] = language;
		}
		/**
		 * Same pattern as the death indicator: the primitive reader gives false for an unset slot,
		 * and isMultipleBirth returns null.
		 */
		public boolean isMultipleBirthBooleanValue() { return values[ 46 ] != null && ((Boolean) values[ 46 ]).booleanValue(); }
		public Boolean isMultipleBirth() { return (Boolean) values[ 46 ]; }
		public void setMultipleBirth( boolean b ) {
			modified[ 46 ] = 1 ;
			values[ 46 ] = Boolean.valueOf( b );
		}
		public void setMultipleBirth( Boolean multipleBirth ) {
			modified[ 46 ] = 1 ;
			values[ 46 ] = multipleBirth;
		}
		/**
		 * Precondition: slot 47 must hold a value, because unboxing an unset slot throws
		 * NullPointerException. Check getBirthOrder() for null first.
		 */
		public int getBirthOrderIntValue() { return ((Integer) values[ 47 ]).intValue(); }
		public Integer getBirthOrder() { return (Integer) values[ 47 ]; }
		public void setBirthOrder( int v ) {
			modified[ 47 ] = 1 ;
			values[ 47 ] = Integer.valueOf( v );
		}
		public void setBirthOrder( Integer birthOrder ) {
			modified[ 47 ] = 1 ;
			values[ 47 ] = birthOrder;
		}
		public String getProtectionIndicator() { return (String) values[ 48 ]; }
		public void setProtectionIndicator( String protectionIndicator ) {
			modified[ 48 ] = 1 ;
			values[ 48 ] = protectionIndicator;
		}
		public String getSsnNumber() { return (String) values[ 49 ]; }
		public void setSsnNumber( String ssnNumber ) {
			modified[ 49 ] = 1 ;
			values[ 49 ] = ssnNumber;
		}
		public String getBase64Photo() { return (String) values[ 50 ]; }
		public void setBase64Photo( String base64Photo ) {
			modified[ 50 ] = 1 ;
			values[ 50 ] = base64Photo;
		}
		public Date getLastUpdtateTime() { return (Date) values[ 51 ]; }
		public void setLastUpdtateTime( Date lastUpdtateTime ) {
			modified[ 51 ] = 1 ;
			values[ 51 ] = lastUpdtateTime;
		}
		public boolean isAllowRemoteSubmitBooleanValue() { return values[ 52 ] != null && ((Boolean) values[ 52 ]).booleanValue(); }
		public Boolean isAllowRemoteSubmit() { return (Boolean) values[ 52 ]; }
		public void setAllowRemoteSubmit( boolean b ) {
			modified[ 52 ] = 1 ;
			values[ 52 ] = Boolean.valueOf( b );
		}
		public void setAllowRemoteSubmit( Boolean allowRemoteSubmit ) {
			modified[ 52 ] = 1 ;
			values[ 52 ] = allowRemoteSubmit;
		}
		/**
		 * Same precondition as getBirthOrderIntValue: slot 53 must be set before it is unboxed.
		 */
		public int getSubsetPatIdBehaviorIntValue() { return ((Integer) values[ 53 ]).intValue(); }
		public Integer getSubsetPatIdBehavior() { return (Integer) values[ 53 ]; }
		public void setSubsetPatIdBehavior( int v ) {
			modified[ 53 ] = 1 ;
			values[ 53 ] = Integer.valueOf( v );
		}
		public void setSubsetPatIdBehavior( Integer subsetPatIdBehavior ) {
			modified[ 53 ] = 1 ;
			values[ 53 ] = subsetPatIdBehavior;
		}
		public String getPdqConsumer() { return (String) values[ 54 ]; }
		public void setPdqConsumer( String pdqConsumer ) {
			modified[ 54 ] = 1 ;
			values[ 54 ] = pdqConsumer;
		}
		public String getPixClient() { return (String) values[ 55 ]; }
		public void setPixClient( String pixClient ) {
			modified[ 55 ] = 1 ;
			values[ 55 ] = pixClient;
		}
		public String getDuplicateStatus() { return (String) values[ 56 ]; }
		public void setDuplicateStatus( String duplicateStatus ) {
			modified[ 56 ] = 1 ;
			values[ 56 ] = duplicateStatus;
		}
		public String getDuplicateComment() { return (String) values[ 57 ]; }
		public void setDuplicateComment( String duplicateComment ) {
			modified[ 57 ] = 1 ;
			values[ 57 ] = duplicateComment;
		}
		/**
		 * Raw HashMap with no element types. The map is stored as given, and tag 58 of setDtoValue
		 * only casts it.
		 */
		public HashMap getPatientFlags() { return (HashMap) values[ 58 ]; }
		public void setPatientFlags( HashMap patientFlags ) {
			modified[ 58 ] = 1 ;
			values[ 58 ] = patientFlags;
		}
		public String getFatherFamilyName() { return (String) values[ 59 ]; }
		public void setFatherFamilyName( String fatherFamilyName ) {
			modified[ 59 ] = 1 ;
			values[ 59 ] = fatherFamilyName;
		}
		public String getFatherNamePrefix() { return (String) values[ 60 ]; }
		public void setFatherNamePrefix( String fatherNamePrefix ) {
			modified[ 60 ] = 1 ;
			values[ 60 ] = fatherNamePrefix;
		}
		public String getFatherNameSuffix() { return (String) values[ 61 ]; }
		public void setFatherNameSuffix( String fatherNameSuffix ) {
			modified[ 61 ] = 1 ;
			values[ 61 ] = fatherNameSuffix;
		}
		public String getFatherGivenName() { return (String) values[ 62 ]; }
		public void setFatherGivenName( String fatherGivenName ) {
			modified[ 62 ] = 1 ;
			values[ 62 ] = fatherGivenName;
		}
		public String getFatherMiddleName() { return (String) values[ 63 ]; }
		public void setFatherMiddleName( String fatherMiddleName ) {
			modified[ 63 ] = 1 ;
			values[ 63 ] = fatherMiddleName;
		}
		/**
		 * The match score has only a boxed setter; setDtoValue converts other inputs to Integer
		 * before calling it.
		 */
		public Integer getMatchScore() { return (Integer) values[ 64 ]; }
		public void setMatchScore( Integer matchScore ) {
			modified[ 64 ] = 1 ;
			values[ 64 ] = matchScore;
		}
		public String getHomeCommunityId() { return (String) values[ 65 ]; }
		public void setHomeCommunityId( String homeCommunityId ) {
			modified[ 65 ] = 1 ;
			values[ 65 ] = homeCommunityId;
		}
		/**
		 * Child slot 0 holds the whole list object. The lookup helpers below read it on each call
		 * and treat null as a patient without identifiers.
		 */
		@SuppressWarnings("unchecked")
		public ArrayList<EhrPIDClientDto> getPid() { return (ArrayList<EhrPIDClientDto>) getChildParent( 0 ); }
		public void setPid( ArrayList<EhrPIDClientDto> pid ) { setChildParentChecked( 0, pid ); }
		/**
		 * Appends one identifier through the base addChild on slot 0. Its checked exception is
		 * rethrown as a RuntimeException with the same message, the same way setChildParentChecked
		 * handles it for the setters.
		 */
		public void addPid( EhrPIDClientDto dto ) {
			try {
				addChild( 0, dto );
			} catch ( Exception e ) {
				throw new RuntimeException( e.getMessage(), e );
			}
		}
		/**
		 * A single child in slot 1, not a list, so it has a setter but no add method.
		 */
		public PatientContentClientDto getPatientContent() { return (PatientContentClientDto) getChildParent( 1 ); }
		public void setPatientContent( PatientContentClientDto patientContent ) { setChildParentChecked( 1, patientContent ); }
		@SuppressWarnings("unchecked")
		public ArrayList<EntityNameClientDto> getEntityName() { return (ArrayList<EntityNameClientDto>) getChildParent( 2 ); }
		public void setEntityName( ArrayList<EntityNameClientDto> entityName ) { setChildParentChecked( 2, entityName ); }
		/**
		 * Appends a name to the list in child slot 2, wrapped the same way as addPid.
		 */
		public void addEntityName( EntityNameClientDto dto ) {
			try {
				addChild( 2, dto );
			} catch ( Exception e ) {
				throw new RuntimeException( e.getMessage(), e );
			}
		}
		@SuppressWarnings("unchecked")
		public ArrayList<PostalAddressClientDto> getPostalAddress() { return (ArrayList<PostalAddressClientDto>) getChildParent( 3 ); }
		public void setPostalAddress( ArrayList<PostalAddressClientDto> postalAddress ) { setChildParentChecked( 3, postalAddress ); }
		/**
		 * Appends to the postal address list in child slot 3, wrapped the same way as addPid.
		 */
		public void addPostalAddres( PostalAddressClientDto dto ) {
			try {
				addChild( 3, dto );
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

		/**
		 * The patient's alias (PID-9), its driving licence (PID-20) and the mother's id (PID-21), kept with
		 * the patient's additional data.
		 */
		public void setAlias( String alias ) { additionalDataMap.put( "alias", alias ); }

		/**
		 * These three setters write to additionalDataMap under fixed keys and touch no value slot
		 * or modified flag.
		 */
		public void setDrivingLicense( String drivingLicense ) { additionalDataMap.put( "drivingLicense", drivingLicense ); }

		public void setMotherID( String motherID ) { additionalDataMap.put( "motherID", motherID ); }

		/**
		 * Removes the first entry equal to the given pid, compared with equals, from the list held
		 * in slot 0. Nothing happens when the list is null or does not contain the pid. The list
		 * is edited in place rather than through setChildParent, and the removed pid itself is not
		 * changed.
		 */
		public void removePid( EhrPIDClientDto pid ) {
			ArrayList<EhrPIDClientDto> pids = getPid();
			if ( pids != null ) {
				pids.remove( pid );
			}
		}

		/**
		 * The pids whose ehrPIDType has the flag set, in list order; empty when none.
		 */
		private ArrayList<EhrPIDClientDto> getPidsWithFlag( int flag ) {
			// Builds a new list on each call, so callers can change the result without touching
			// the pid list. A pid whose ehrPIDType is null never matches, because isFlagSet checks
			// for null before masking.
			ArrayList<EhrPIDClientDto> found = new ArrayList<EhrPIDClientDto>();
			if ( getPid() != null ) {
				for ( EhrPIDClientDto pid : getPid() ) {
					// Any shared bit counts, since isFlagSet tests (type & flag) != 0. A pid with
					// type 10 (FLAG_PI 2 | FLAG_XDS 8) therefore matches both FLAG_PI and
					// FLAG_XDS.
					if ( pid.isFlagSet( flag ) ) {
						found.add( pid );
					}
				}
			}
			// The result is never null: no pid list and no match both give an empty list, and
			// getFirstPidWithFlag relies on this when it calls isEmpty.
			return found;
		}

		private EhrPIDClientDto getFirstPidWithFlag( int flag ) {
			ArrayList<EhrPIDClientDto> found = getPidsWithFlag( flag );
			// List order decides. For pids [A with type 2, B with type 6], the first pid with
			// FLAG_PI is A. The first with FLAG_LOCAL_PI (4) is B, because 2 & 4 is 0 and 6 & 4 is
			// 4.
			return found.isEmpty() ? null : found.get( 0 );
		}

		/** The patient identifiers (PI) of this patient. */
		public ArrayList<EhrPIDClientDto> getPIPIDs() { return getPidsWithFlag( EhrPIDClientDto.FLAG_PI ); }

		/** The XDS affinity domain identifiers of this patient. */
		public ArrayList<EhrPIDClientDto> getXDSPIDs() { return getPidsWithFlag( EhrPIDClientDto.FLAG_XDS ); }

		/** The regional identifiers of this patient. */
		public ArrayList<EhrPIDClientDto> getREGPIDs() { return getPidsWithFlag( EhrPIDClientDto.FLAG_REG ); }

		/** The identifier of the local patient domain, null when the patient is not local. */
		public EhrPIDClientDto getLocalPIPID() { return getFirstPidWithFlag( EhrPIDClientDto.FLAG_LOCAL_PI ); }

		/** The local PI, else the first PI. */
		public EhrPIDClientDto getPIPIDForSubmit() {
			// The local flag wins over list position. With pids [A type 2, B type 6],
			// getLocalPIPID returns B, so B is chosen. If B loses FLAG_LOCAL_PI (type 2), the
			// search falls back to the first PI, which is A. The result is null only when no pid
			// has FLAG_PI or FLAG_LOCAL_PI.
			EhrPIDClientDto pid = getLocalPIPID();
			return pid != null ? pid : getFirstPidWithFlag( EhrPIDClientDto.FLAG_PI );
		}

		/** The XDS id of the local affinity domain, else the first XDS id. */
		public EhrPIDClientDto getXDSPIDForSubmit() {
			// XDS ids follow the same rule: FLAG_LOCAL_XDS (16) first, then FLAG_XDS (8). A pid
			// with type 16 alone is still picked, even though it lacks FLAG_XDS and so does not
			// appear in getXDSPIDs().
			EhrPIDClientDto pid = getFirstPidWithFlag( EhrPIDClientDto.FLAG_LOCAL_XDS );
			return pid != null ? pid : getFirstPidWithFlag( EhrPIDClientDto.FLAG_XDS );
		}

		/** A patient is local when it has an identifier of the local patient domain. */
		public boolean isPatLocal() { return getLocalPIPID() != null; }

		/** The local patient id, else the community (XDS) patient id, else null. */
		public String getLpidOrCpid() {
			// Takes the local PI first; otherwise it takes the XDS choice of getXDSPIDForSubmit,
			// never a plain PI. A patient whose only pid has type 2 (FLAG_PI) gets null, while one
			// whose pid has type 8 (FLAG_XDS) gets that pid's patientID.
			EhrPIDClientDto pid = getLocalPIPID();
			if ( pid == null ) {
				pid = getXDSPIDForSubmit();
			}
			return pid == null ? null : pid.getPatientID();
		}

		/** The pids whose domain has the given universal id (OID); empty when none. */
		public ArrayList<EhrPIDClientDto> getPIPIDForDomain( String domainUniversalID ) {
			// Matches on the domain's authUniversalID only and ignores the ehrPIDType flags, so
			// XDS and regional pids of that domain are returned as well.
			ArrayList<EhrPIDClientDto> found = new ArrayList<EhrPIDClientDto>();
			if ( getPid() != null ) {
				for ( EhrPIDClientDto pid : getPid() ) {
					// The comparison is an exact String.equals. A null argument or a pid without a
					// domain gives no match instead of an exception.
					if ( pid.getDomain() != null && domainUniversalID != null && domainUniversalID.equals( pid.getDomain().getAuthUniversalID() ) ) {
						found.add( pid );
					}
				}
			}
			return found;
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
			// A linear if-else chain over tags 0 to 65 in slot order, where each branch calls the
			// typed setter so the modified flag is set the same way. String slots are cast
			// directly: null clears the slot, but a non-String such as an Integer throws
			// ClassCastException instead of being converted.
			if( tag == 0 ){
				setLogicalId( (String) value );
			}
			else if( tag == 1 ){
				setFamilyName( (String) value );
			}
			else if( tag == 2 ){
				setGivenName( (String) value );
			}
			else if( tag == 3 ){
				setMiddleName( (String) value );
			}
			else if( tag == 4 ){
				setNamePrefix( (String) value );
			}
			else if( tag == 5 ){
				setNameSuffix( (String) value );
			}
			else if( tag == 6 ){
				setDegree( (String) value );
			}
			else if( tag == 7 ){
				setNameTypeCode( (String) value );
			}
			else if( tag == 8 ){
				setSecondFamilyName( (String) value );
			}
			else if( tag == 9 ){
				setSecondGivenName( (String) value );
			}
			else if( tag == 10 ){
				setSecondMiddleName( (String) value );
			}
			else if( tag == 11 ){
				setSecondNamePrefix( (String) value );
			}
			else if( tag == 12 ){
				setSecondNameSuffix( (String) value );
			}
			else if( tag == 13 ){
				setSecondDegree( (String) value );
			}
			else if( tag == 14 ){
				setSecondNameTypeCode( (String) value );
			}
			else if( tag == 15 ){
				setMotherFamilyName( (String) value );
			}
			else if( tag == 16 ){
				setMotherGivenName( (String) value );
			}
			else if( tag == 17 ){
				setMotherMiddleName( (String) value );
			}
			else if( tag == 18 ){
				setMotherNamePrefix( (String) value );
			}
			else if( tag == 19 ){
				setMotherNameSuffix( (String) value );
			}
			else if( tag == 20 ){
				setBirthdate( (String) value );
			}
			else if( tag == 21 ){
				setSex( (String) value );
			}
			else if( tag == 22 ){
				setDeathdate( (String) value );
			}
			else if( tag == 23 ){
				// Boolean.valueOf on the string form gives true only for "true" in any letter
				// case. "TRUE" gives true, while "yes" or the Integer 1 (string "1") are stored as
				// false rather than rejected.
				if( value == null || value instanceof Boolean )
					setDeathIndicator( (Boolean) value );
				else
					setDeathIndicator( Boolean.valueOf( value + "" ) );
			}
			else if( tag == 24 ){
				setStreetAddress( (String) value );
			}
			else if( tag == 25 ){
				setCity( (String) value );
			}
			else if( tag == 26 ){
				setState( (String) value );
			}
			else if( tag == 27 ){
				setZip( (String) value );
			}
			else if( tag == 28 ){
				setCountry( (String) value );
			}
			else if( tag == 29 ){
				setSecondStreetAddress( (String) value );
			}
			else if( tag == 30 ){
				setSecondCity( (String) value );
			}
			else if( tag == 31 ){
				setSecondState( (String) value );
			}
			else if( tag == 32 ){
				setSecondZip( (String) value );
			}
			else if( tag == 33 ){
				setSecondCountry( (String) value );
			}
			else if( tag == 34 ){
				setHomePhone( (String) value );
			}
			else if( tag == 35 ){
				setBusinessPhone( (String) value );
			}
			else if( tag == 36 ){
				setEmailHome( (String) value );
			}
			else if( tag == 37 ){
				setEmailBusiness( (String) value );
			}
			else if( tag == 38 ){
				setBirthPlace( (String) value );
			}
			else if( tag == 39 ){
				setCitizenship( (String) value );
			}
			else if( tag == 40 ){
				setNationality( (String) value );
			}
			else if( tag == 41 ){
				setMaritalStatus( (String) value );
			}
			else if( tag == 42 ){
				setReligion( (String) value );
			}
			else if( tag == 43 ){
				setEthnicGroup( (String) value );
			}
			else if( tag == 44 ){
				setRace( (String) value );
			}
			else if( tag == 45 ){
				setLanguage( (String) value );
			}
			else if( tag == 46 ){
				if( value == null || value instanceof Boolean )
					setMultipleBirth( (Boolean) value );
				else
					setMultipleBirth( Boolean.valueOf( value + "" ) );
			}
			else if( tag == 47 ){
				// Integer.valueOf parses the string form in base 10. Both "12" and a Long 12 give
				// 12, while "12.0", " 12" or a number beyond the int range throws
				// NumberFormatException out of setDtoValue before anything is stored.
				if( value == null || value instanceof Integer )
					setBirthOrder( (Integer) value );
				else
					setBirthOrder( Integer.valueOf( value + "" ) );
			}
			else if( tag == 48 ){
				setProtectionIndicator( (String) value );
			}
			else if( tag == 49 ){
				setSsnNumber( (String) value );
			}
			else if( tag == 50 ){
				setBase64Photo( (String) value );
			}
			else if( tag == 51 ){
				// Unlike the number and boolean tags, the Date slot has no string fallback, so a
				// date passed as a string throws ClassCastException.
				setLastUpdtateTime( (Date) value );
			}
			else if( tag == 52 ){
				if( value == null || value instanceof Boolean )
					setAllowRemoteSubmit( (Boolean) value );
				else
					setAllowRemoteSubmit( Boolean.valueOf( value + "" ) );
			}
			else if( tag == 53 ){
				// Same conversion as birth order; any int is stored as it is, with no range check.
				if( value == null || value instanceof Integer )
					setSubsetPatIdBehavior( (Integer) value );
				else
					setSubsetPatIdBehavior( Integer.valueOf( value + "" ) );
			}
			else if( tag == 54 ){
				setPdqConsumer( (String) value );
			}
			else if( tag == 55 ){
				setPixClient( (String) value );
			}
			else if( tag == 56 ){
				setDuplicateStatus( (String) value );
			}
			else if( tag == 57 ){
				setDuplicateComment( (String) value );
			}
			else if( tag == 58 ){
				// This branch only casts. A map of another kind, such as a TreeMap, throws
				// ClassCastException, and the entries of an accepted map are stored unchecked.
				setPatientFlags( (HashMap) value );
			}
			else if( tag == 59 ){
				setFatherFamilyName( (String) value );
			}
			else if( tag == 60 ){
				setFatherNamePrefix( (String) value );
			}
			else if( tag == 61 ){
				setFatherNameSuffix( (String) value );
			}
			else if( tag == 62 ){
				setFatherGivenName( (String) value );
			}
			else if( tag == 63 ){
				setFatherMiddleName( (String) value );
			}
			else if( tag == 64 ){
				// The match score follows the same integer rule; for example, the string "87" is
				// stored as Integer 87.
				if( value == null || value instanceof Integer )
					setMatchScore( (Integer) value );
				else
					setMatchScore( Integer.valueOf( value + "" ) );
			}
			else if( tag == 65 ){
				// Tag 65 is the last slot. Any other tag, whether negative or 66 and up, falls
				// through to the Exception that names the tag.
				setHomeCommunityId( (String) value );
			}
    		 else throw new Exception( "Unknown EhrPatientClientDto Tag:" + tag );
    	} // end setDtoValue

	}
