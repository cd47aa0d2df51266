package com.melvitro.cldtoehr.dsub;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldtoehr.shared.DtoDictEHR;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

import java.io.Serializable;
import java.util.ArrayList;

	/**
	 * Client dto of the DsubFilter entity (group EHR)
	 */
	public class DsubFilterClientDto extends ClientDtoBase implements Serializable {
	   
	   private static final long serialVersionUID = 1L;
	   
	   // Linking children needs the group's field metadata, so it is registered with the class.
	   static { DtoInfoFacEHR.getInstance(); }
	   
		public DsubFilterClientDto(){
			super();
			values = new Object[ 1 ];
			modified = new byte[ 1 ];
			// children first, then the parent slots
			childsParents = new Object[ 1 ];
			childEndIndex = 1;
	     	dtoDictIndex = DtoDictEHR.DsubFilterDto ;
         dtoGroupIndex = 5 ;
		}

		public DsubFilterClientDto( Object[] values, byte[] modified, Object[] childsParents )
		{
	        this.values = values;
	        this.modified = modified;
	        this.childsParents = childsParents;
	        this.childEndIndex = 1;
	     	dtoDictIndex = DtoDictEHR.DsubFilterDto ;
         dtoGroupIndex = 5 ;
		}
		
		public DsubFilterClientDto( ClientDtoBase dto )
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
		public static final int UsrId = 0;

		public String getUsrId() { return (String) values[ 0 ]; }
		public void setUsrId( String usrId ) {
			modified[ 0 ] = 1 ;
			values[ 0 ] = usrId;
		}
		@SuppressWarnings("unchecked")
		public ArrayList<DsubNotificationClientDto> getNotifications() { return (ArrayList<DsubNotificationClientDto>) getChildParent( 0 ); }
		public void setNotifications( ArrayList<DsubNotificationClientDto> notifications ) { setChildParentChecked( 0, notifications ); }
		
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
				setUsrId( (String) value );
			}
    		 else throw new Exception( "Unknown DsubFilterClientDto Tag:" + tag );
    	} // end setDtoValue

	}
