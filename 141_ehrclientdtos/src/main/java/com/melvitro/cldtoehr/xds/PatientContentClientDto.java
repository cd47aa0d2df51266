package com.melvitro.cldtoehr.xds;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.shared.DtoDictEHR;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

import java.io.Serializable;
import java.util.ArrayList;

	/**
	 * Client dto of the PatientContent entity (group EHR)
	 */
	public class PatientContentClientDto extends ClientDtoBase implements Serializable {
	   
	   private static final long serialVersionUID = 1L;
	   
	   // Linking children needs the group's field metadata, so it is registered with the class.
	   static { DtoInfoFacEHR.getInstance(); }
	   
		public PatientContentClientDto(){
			super();
			values = new Object[ 0 ];
			modified = new byte[ 0 ];
			// children first, then the parent slots
			childsParents = new Object[ 3 ];
			childEndIndex = 3;
	     	dtoDictIndex = DtoDictEHR.PatientContentDto ;
         dtoGroupIndex = 5 ;
		}

		public PatientContentClientDto( Object[] values, byte[] modified, Object[] childsParents )
		{
	        this.values = values;
	        this.modified = modified;
	        this.childsParents = childsParents;
	        this.childEndIndex = 3;
	     	dtoDictIndex = DtoDictEHR.PatientContentDto ;
         dtoGroupIndex = 5 ;
		}
		
		public PatientContentClientDto( ClientDtoBase dto )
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

		public EhrPIDClientDto getPid() { return (EhrPIDClientDto) getChildParent( 0 ); }
		public void setPid( EhrPIDClientDto pid ) { setChildParentChecked( 0, pid ); }
		@SuppressWarnings("unchecked")
		public ArrayList<DocumentClientDto> getDocuments() { return (ArrayList<DocumentClientDto>) getChildParent( 1 ); }
		public void setDocuments( ArrayList<DocumentClientDto> documents ) { setChildParentChecked( 1, documents ); }
		public void addDocument( DocumentClientDto dto ) {
			try {
				addChild( 1, dto );
			} catch ( Exception e ) {
				throw new RuntimeException( e.getMessage(), e );
			}
		}
		@SuppressWarnings("unchecked")
		public ArrayList<FolderClientDto> getFolders() { return (ArrayList<FolderClientDto>) getChildParent( 2 ); }
		public void setFolders( ArrayList<FolderClientDto> folders ) { setChildParentChecked( 2, folders ); }
		public void addFolder( FolderClientDto dto ) {
			try {
				addChild( 2, dto );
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
    		 throw new Exception( "Unknown PatientContentClientDto Tag:" + tag );
    	} // end setDtoValue

	}
