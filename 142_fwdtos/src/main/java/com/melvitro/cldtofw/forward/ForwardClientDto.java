/*
 * Holds the client copy of a forward-queue order as 26 slots in the base class's values array.
 * Every setter stores into its slot and sets the same index of modified to 1, so changed fields
 * can be picked out. The slot constants, the typed accessors and the tag dispatch of setDtoValue
 * all share one numbering, and DtoInfoFacFW lists the fields under the same numbers. Loading this
 * class first builds and registers that group metadata through the static block.
 */
package com.melvitro.cldtofw.forward;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldtofw.shared.DtoDictFW;
import com.melvitro.cldtofw.shared.DtoInfoFacFW;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

	/**
	 * Client dto of the Forward entity (group FW)
	 */
	public class ForwardClientDto extends ClientDtoBase implements Serializable {
	   
	   private static final long serialVersionUID = 1L;
	   
	   // Linking children needs the group's field metadata, so it is registered with the class.
	   static { DtoInfoFacFW.getInstance(); }
	   
		public ForwardClientDto(){
			super();
			// There is one slot for each index 0 to 25 of the constants below, and the modified
			// bytes run parallel to it, one per slot.
			values = new Object[ 26 ];
			modified = new byte[ 26 ];
	     	// DtoDictFW.ForwardDto is 0, and 18 is the group number also used by DtoInfoFacFW and
	     	// the creator factory.
	     	dtoDictIndex = DtoDictFW.ForwardDto ;
         dtoGroupIndex = 18 ;
		}

		public ForwardClientDto( Object[] values, byte[] modified, Object[] childsParents )
		{
	        // The arrays are used as given, so both must hold at least 26 entries, or the
	        // accessors for high slots such as Active (25) throw ArrayIndexOutOfBoundsException.
	        this.values = values;
	        this.modified = modified;
	     	dtoDictIndex = DtoDictFW.ForwardDto ;
         dtoGroupIndex = 18 ;
		}
		
		public ForwardClientDto( ClientDtoBase dto )
		{
	        this.values = dto.getValues();
	        this.modified = dto.getModified();
	        this.childsParents = dto.getChildsParents();
	        this.childEndIndex = dto.getChildEndIndex();
	        this.additionalDataMap = dto.getAdditionalData();
	     	// The dictionary index is taken from the source dto, while the group is always set to
	     	// 18 whatever the source reported.
	     	dtoDictIndex = dto.getDtoDictIndex() ;
         dtoGroupIndex = 18 ;
		}
		
	   /**
	    * Slot indexes of the values, used by the accessors and the tags of setDtoValue.
	    */
		public static final int Pk = 0;
		/**
		 * The declaration order is not numeric; only the numbers count. Each one equals the index
		 * of the same field in ForwardDto and in the DtoInfoFacFW list, for example TransactionID
		 * 6 and Active 25.
		 */
		public static final int UID = 1;
		public static final int TransactionID = 6;
		public static final int ForwardType = 2;
		public static final int ForwardGroup = 9;
		public static final int ForwardChain = 3;
		public static final int Destination = 4;
		public static final int ServiceCfgName = 5;
		public static final int CreationNode = 7;
		public static final int CreationDateTime = 8;
		public static final int TouchedDateTime = 10;
		public static final int Active = 25;
		public static final int Retry = 11;
		public static final int InstCnt = 12;
		public static final int OrderStatus = 13;
		public static final int ErrorStatus = 22;
		public static final int LastErr = 14;
		public static final int StatusHistory = 16;
		public static final int Calling = 17;
		public static final int Called = 18;
		public static final int PatUid = 19;
		public static final int StyUid = 20;
		public static final int SerUid = 21;
		public static final int DataFile = 15;
		public static final int Props = 24;
		public static final int PropsAsMap = 23;

		/**
		 * Getters cast the slot, so an unset slot returns null and a slot holding another type
		 * throws ClassCastException.
		 */
		public String getPk() { return (String) values[ 0 ]; }
		public void setPk( String pk ) {
			// The flag is set even when the new value is null or equal to the old one.
			modified[ 0 ] = 1 ;
			values[ 0 ] = pk;
		}
		public String getUID() { return (String) values[ 1 ]; }
		public void setUID( String UID ) {
			modified[ 1 ] = 1 ;
			values[ 1 ] = UID;
		}
		public String getTransactionID() { return (String) values[ 6 ]; }
		public void setTransactionID( String transactionID ) {
			modified[ 6 ] = 1 ;
			values[ 6 ] = transactionID;
		}
		public String getForwardType() { return (String) values[ 2 ]; }
		public void setForwardType( String forwardType ) {
			modified[ 2 ] = 1 ;
			values[ 2 ] = forwardType;
		}
		public String getForwardGroup() { return (String) values[ 9 ]; }
		public void setForwardGroup( String forwardGroup ) {
			modified[ 9 ] = 1 ;
			values[ 9 ] = forwardGroup;
		}
		public String getForwardChain() { return (String) values[ 3 ]; }
		public void setForwardChain( String forwardChain ) {
			modified[ 3 ] = 1 ;
			values[ 3 ] = forwardChain;
		}
		public String getDestination() { return (String) values[ 4 ]; }
		public void setDestination( String destination ) {
			modified[ 4 ] = 1 ;
			values[ 4 ] = destination;
		}
		public String getServiceCfgName() { return (String) values[ 5 ]; }
		public void setServiceCfgName( String serviceCfgName ) {
			modified[ 5 ] = 1 ;
			values[ 5 ] = serviceCfgName;
		}
		public String getCreationNode() { return (String) values[ 7 ]; }
		public void setCreationNode( String creationNode ) {
			modified[ 7 ] = 1 ;
			values[ 7 ] = creationNode;
		}
		/**
		 * Unboxes the slot, so an unset creation time throws NullPointerException, whereas
		 * getCreationDateTime returns null.
		 */
		public long getCreationDateTimeLongValue() { return ((Long) values[ 8 ]).longValue(); }
		public Long getCreationDateTime() { return (Long) values[ 8 ]; }
		public void setCreationDateTime( long v ) {
			modified[ 8 ] = 1 ;
			values[ 8 ] = Long.valueOf( v );
		}
		public void setCreationDateTime( Long creationDateTime ) {
			modified[ 8 ] = 1 ;
			values[ 8 ] = creationDateTime;
		}
		public Date getTouchedDateTime() { return (Date) values[ 10 ]; }
		public void setTouchedDateTime( Date touchedDateTime ) {
			modified[ 10 ] = 1 ;
			values[ 10 ] = touchedDateTime;
		}
		/**
		 * Like the other IntValue getters, this throws NullPointerException while slot 25 is null.
		 */
		public int getActiveIntValue() { return ((Integer) values[ 25 ]).intValue(); }
		public Integer getActive() { return (Integer) values[ 25 ]; }
		public void setActive( int v ) {
			modified[ 25 ] = 1 ;
			values[ 25 ] = Integer.valueOf( v );
		}
		public void setActive( Integer active ) {
			modified[ 25 ] = 1 ;
			values[ 25 ] = active;
		}
		public int getRetryIntValue() { return ((Integer) values[ 11 ]).intValue(); }
		public Integer getRetry() { return (Integer) values[ 11 ]; }
		public void setRetry( int v ) {
			modified[ 11 ] = 1 ;
			values[ 11 ] = Integer.valueOf( v );
		}
		public void setRetry( Integer retry ) {
			modified[ 11 ] = 1 ;
			values[ 11 ] = retry;
		}
		public int getInstCntIntValue() { return ((Integer) values[ 12 ]).intValue(); }
		public Integer getInstCnt() { return (Integer) values[ 12 ]; }
		public void setInstCnt( int v ) {
			modified[ 12 ] = 1 ;
			values[ 12 ] = Integer.valueOf( v );
		}
		public void setInstCnt( Integer instCnt ) {
			modified[ 12 ] = 1 ;
			values[ 12 ] = instCnt;
		}
		public String getOrderStatus() { return (String) values[ 13 ]; }
		public void setOrderStatus( String orderStatus ) {
			modified[ 13 ] = 1 ;
			values[ 13 ] = orderStatus;
		}
		public String getErrorStatus() { return (String) values[ 22 ]; }
		public void setErrorStatus( String errorStatus ) {
			modified[ 22 ] = 1 ;
			values[ 22 ] = errorStatus;
		}
		public String getLastErr() { return (String) values[ 14 ]; }
		public void setLastErr( String lastErr ) {
			modified[ 14 ] = 1 ;
			values[ 14 ] = lastErr;
		}
		public String getStatusHistory() { return (String) values[ 16 ]; }
		public void setStatusHistory( String statusHistory ) {
			modified[ 16 ] = 1 ;
			values[ 16 ] = statusHistory;
		}
		public String getCalling() { return (String) values[ 17 ]; }
		public void setCalling( String calling ) {
			modified[ 17 ] = 1 ;
			values[ 17 ] = calling;
		}
		public String getCalled() { return (String) values[ 18 ]; }
		public void setCalled( String called ) {
			modified[ 18 ] = 1 ;
			values[ 18 ] = called;
		}
		public String getPatUid() { return (String) values[ 19 ]; }
		public void setPatUid( String patUid ) {
			modified[ 19 ] = 1 ;
			values[ 19 ] = patUid;
		}
		public String getStyUid() { return (String) values[ 20 ]; }
		public void setStyUid( String styUid ) {
			modified[ 20 ] = 1 ;
			values[ 20 ] = styUid;
		}
		public String getSerUid() { return (String) values[ 21 ]; }
		public void setSerUid( String serUid ) {
			modified[ 21 ] = 1 ;
			values[ 21 ] = serUid;
		}
		/**
		 * The array is returned as stored, so changes made by the caller show up in the dto
		 * without setting the modified flag.
		 */
		public byte[] getDataFile() { return (byte[]) values[ 15 ]; }
		public void setDataFile( byte[] dataFile ) {
			modified[ 15 ] = 1 ;
			values[ 15 ] = dataFile;
		}
		public byte[] getProps() { return (byte[]) values[ 24 ]; }
		public void setProps( byte[] props ) {
			modified[ 24 ] = 1 ;
			values[ 24 ] = props;
		}
		@SuppressWarnings("unchecked")
		public HashMap<String,String[]> propsAsMap() { return (HashMap<String,String[]>) values[ 23 ]; }
		public void setPropsAsMap( HashMap<String,String[]> propsAsMap ) {
			modified[ 23 ] = 1 ;
			values[ 23 ] = propsAsMap;
		}

		/**
		 * The values of a property, from the properties map; def when there is no map or no such key.
		 */
		public String[] getPropStrArr( String name, String[] def ) {
			HashMap<String,String[]> map = propsAsMap();
			// A key mapped to null counts as missing. For example, with the map {"a" -> ["x"]},
			// the names "b" and a null-mapped "c" both return def, while "a" returns ["x"].
			if ( map == null || map.get( name ) == null ) {
				return def;
			}
			return map.get( name );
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
    	 @SuppressWarnings("unchecked")
    	 public void setDtoValue( int tag, Object value ) throws Exception
    	 {
			// The tests follow the order of the constants rather than numeric order. Each tag
			// matches only one branch, so the order does not change the result. For example, tag
			// 22 reaches setErrorStatus and sets modified[22].
			if( tag == 0 ){
				// In every String branch, a value of another type throws ClassCastException and
				// null stores null.
				setPk( (String) value );
			}
			else if( tag == 1 ){
				setUID( (String) value );
			}
			else if( tag == 6 ){
				setTransactionID( (String) value );
			}
			else if( tag == 2 ){
				setForwardType( (String) value );
			}
			else if( tag == 9 ){
				setForwardGroup( (String) value );
			}
			else if( tag == 3 ){
				setForwardChain( (String) value );
			}
			else if( tag == 4 ){
				setDestination( (String) value );
			}
			else if( tag == 5 ){
				setServiceCfgName( (String) value );
			}
			else if( tag == 7 ){
				setCreationNode( (String) value );
			}
			else if( tag == 8 ){
				// Example: a Long 42 is stored as it is, the String "42" becomes Long 42, and
				// "abc" throws NumberFormatException. Null also passes through the cast, storing
				// null with the flag set.
				if( value == null || value instanceof Long )
					setCreationDateTime( (Long) value );
				else
					setCreationDateTime( Long.valueOf( value + "" ) );
			}
			else if( tag == 10 ){
				// There is no conversion, so the value must be a Date or null.
				setTouchedDateTime( (Date) value );
			}
			else if( tag == 25 ){
				// Example: "1" becomes Integer 1, and a Long 1L is turned into "1" and then
				// Integer 1. "1.5" throws NumberFormatException.
				if( value == null || value instanceof Integer )
					setActive( (Integer) value );
				else
					setActive( Integer.valueOf( value + "" ) );
			}
			else if( tag == 11 ){
				if( value == null || value instanceof Integer )
					setRetry( (Integer) value );
				else
					setRetry( Integer.valueOf( value + "" ) );
			}
			else if( tag == 12 ){
				if( value == null || value instanceof Integer )
					setInstCnt( (Integer) value );
				else
					setInstCnt( Integer.valueOf( value + "" ) );
			}
			else if( tag == 13 ){
				setOrderStatus( (String) value );
			}
			else if( tag == 22 ){
				setErrorStatus( (String) value );
			}
			else if( tag == 14 ){
				setLastErr( (String) value );
			}
			else if( tag == 16 ){
				setStatusHistory( (String) value );
			}
			else if( tag == 17 ){
				setCalling( (String) value );
			}
			else if( tag == 18 ){
				setCalled( (String) value );
			}
			else if( tag == 19 ){
				setPatUid( (String) value );
			}
			else if( tag == 20 ){
				setStyUid( (String) value );
			}
			else if( tag == 21 ){
				setSerUid( (String) value );
			}
			else if( tag == 15 ){
				// Byte slots take no string form, so a String here throws ClassCastException.
				setDataFile( (byte[]) value );
			}
			else if( tag == 24 ){
				setProps( (byte[]) value );
			}
			else if( tag == 23 ){
				// Any HashMap passes the unchecked cast whatever its key and value types. Another
				// Map type throws ClassCastException.
				setPropsAsMap( (HashMap<String,String[]>) value );
			}
    		 else throw new Exception( "Unknown ForwardClientDto Tag:" + tag );
    	} // end setDtoValue

	}
