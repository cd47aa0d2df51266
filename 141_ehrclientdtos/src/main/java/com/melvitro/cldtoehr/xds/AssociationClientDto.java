package com.melvitro.cldtoehr.xds;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldtoehr.shared.DtoDictEHR;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

import java.io.Serializable;

	/**
	 * Client dto of the Association entity (group EHR)
	 */
	public class AssociationClientDto extends ClientDtoBase implements Serializable {
	   
	   private static final long serialVersionUID = 1L;
	   
	   // Linking children needs the group's field metadata, so it is registered with the class.
	   static { DtoInfoFacEHR.getInstance(); }
	   
		public AssociationClientDto(){
			super();
			values = new Object[ 5 ];
			modified = new byte[ 5 ];
			// children first, then the parent slots
			childsParents = new Object[ 2 ];
			childEndIndex = 2;
	     	dtoDictIndex = DtoDictEHR.AssociationDto ;
         dtoGroupIndex = 5 ;
		}

		public AssociationClientDto( Object[] values, byte[] modified, Object[] childsParents )
		{
	        this.values = values;
	        this.modified = modified;
	        this.childsParents = childsParents;
	        this.childEndIndex = 2;
	     	dtoDictIndex = DtoDictEHR.AssociationDto ;
         dtoGroupIndex = 5 ;
		}
		
		public AssociationClientDto( ClientDtoBase dto )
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
		public static final int Id = 0;
		public static final int AssociationType = 1;
		public static final int Source = 2;
		public static final int Target = 3;
		public static final int Status = 4;

		public String getId() { return (String) values[ 0 ]; }
		public void setId( String id ) {
			modified[ 0 ] = 1 ;
			values[ 0 ] = id;
		}
		public String getAssociationType() { return (String) values[ 1 ]; }
		public void setAssociationType( String associationType ) {
			modified[ 1 ] = 1 ;
			values[ 1 ] = associationType;
		}
		public String getSource() { return (String) values[ 2 ]; }
		public void setSource( String source ) {
			modified[ 2 ] = 1 ;
			values[ 2 ] = source;
		}
		public String getTarget() { return (String) values[ 3 ]; }
		public void setTarget( String target ) {
			modified[ 3 ] = 1 ;
			values[ 3 ] = target;
		}
		public String getStatus() { return (String) values[ 4 ]; }
		public void setStatus( String status ) {
			modified[ 4 ] = 1 ;
			values[ 4 ] = status;
		}
		public SubmissionSetClientDto getSubmissionSet() { return (SubmissionSetClientDto) getChildParent( 0 ); }
		public void setSubmissionSet( SubmissionSetClientDto submissionSet ) { setChildParentChecked( 0, submissionSet ); }
		public AssociationClientDto getAssociation() { return (AssociationClientDto) getChildParent( 1 ); }
		public void setAssociation( AssociationClientDto association ) { setChildParentChecked( 1, association ); }
		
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
				setId( (String) value );
			}
			else if( tag == 1 ){
				setAssociationType( (String) value );
			}
			else if( tag == 2 ){
				setSource( (String) value );
			}
			else if( tag == 3 ){
				setTarget( (String) value );
			}
			else if( tag == 4 ){
				setStatus( (String) value );
			}
    		 else throw new Exception( "Unknown AssociationClientDto Tag:" + tag );
    	} // end setDtoValue

	}
