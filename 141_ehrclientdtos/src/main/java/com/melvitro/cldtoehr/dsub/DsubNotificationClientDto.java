package com.melvitro.cldtoehr.dsub;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldtoehr.shared.DtoDictEHR;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.io.Serializable;

	/**
	 * Client dto of the DsubNotification entity (group EHR)
	 */
	public class DsubNotificationClientDto extends ClientDtoBase implements Serializable {
	   
	   private static final long serialVersionUID = 1L;
	   
	   // Linking children needs the group's field metadata, so it is registered with the class.
	   static { DtoInfoFacEHR.getInstance(); }
	   
		public DsubNotificationClientDto(){
			super();
			values = new Object[ 1 ];
			modified = new byte[ 1 ];
			// children first, then the parent slots
			childsParents = new Object[ 1 ];
			childEndIndex = 1;
	     	dtoDictIndex = DtoDictEHR.DsubNotificationDto ;
         dtoGroupIndex = 5 ;
		}

		public DsubNotificationClientDto( Object[] values, byte[] modified, Object[] childsParents )
		{
	        this.values = values;
	        this.modified = modified;
	        this.childsParents = childsParents;
	        this.childEndIndex = 1;
	     	dtoDictIndex = DtoDictEHR.DsubNotificationDto ;
         dtoGroupIndex = 5 ;
		}
		
		public DsubNotificationClientDto( ClientDtoBase dto )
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
		public static final int Seen = 0;

		/** An unset value counts as false. */
		public boolean isSeen() { return values[ 0 ] != null && ((Boolean) values[ 0 ]).booleanValue(); }
		public void setSeen( boolean seen ) {
			modified[ 0 ] = 1 ;
			values[ 0 ] = Boolean.valueOf( seen );
		}
		public DocumentClientDto getDocRef() { return (DocumentClientDto) getChildParent( 0 ); }
		public void setDocRef( DocumentClientDto docRef ) { setChildParentChecked( 0, docRef ); }
		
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
				setSeen( value instanceof Boolean ? ((Boolean) value).booleanValue() : Boolean.parseBoolean( value + "" ) );
			}
    		 else throw new Exception( "Unknown DsubNotificationClientDto Tag:" + tag );
    	} // end setDtoValue

	}
