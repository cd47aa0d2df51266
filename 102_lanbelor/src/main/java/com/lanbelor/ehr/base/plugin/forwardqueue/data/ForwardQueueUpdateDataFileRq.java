/*
 * Request that pairs a pk with a data file byte array and the withDataFileAndProps flag. It can be
 * filled field by field, from raw values, or from a ForwardClientDto. From a dto it takes the pk
 * and, except in one constructor, the data file, while the flag always comes from the caller.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtofw.forward.ForwardClientDto;

import java.io.Serializable;

public class ForwardQueueUpdateDataFileRq extends EhrRequestBase implements Serializable{
    private static final long serialVersionUID = -8395144464900573054L;
    
	private String pk;
	private byte[] dataFile;
	private boolean withDataFileAndProps;

	public ForwardQueueUpdateDataFileRq() {
		super();
		pk = null;
		dataFile = null;
		this.withDataFileAndProps = false;
	}

	public ForwardQueueUpdateDataFileRq(String pk, byte[] dataFile, boolean withDataFileAndProps) {
		super();
		this.pk = pk;
		this.dataFile = dataFile;
		this.withDataFileAndProps = withDataFileAndProps;
	}

	public ForwardQueueUpdateDataFileRq(ForwardClientDto cdto, boolean withDataFileAndProps) {
		super();
		// With a null dto the pk and data file stay null, but the flag is still stored.
		if (cdto != null) {
			this.pk = cdto.getPk();
			this.dataFile = cdto.getDataFile();
		}
		this.withDataFileAndProps = withDataFileAndProps;
	}
	
	public ForwardQueueUpdateDataFileRq(ForwardClientDto cdto, byte[] dataFile, boolean withDataFileAndProps) {
		super();
		// Here the data file comes from the argument, not the dto, and is dropped along with the
		// pk when the dto is null.
		if (cdto != null) {
			this.pk = cdto.getPk();
			this.dataFile = dataFile;
		}
		this.withDataFileAndProps = withDataFileAndProps;
	}

    public void setFromForwardClientDto(ForwardClientDto cdto, boolean withDataFileAndProps) {
    	if (cdto != null) {
			pk = cdto.getPk();
			dataFile = cdto.getDataFile();
    	}
    	this.withDataFileAndProps = withDataFileAndProps;
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public byte[] getDataFile() {
		return dataFile;
	}

	public void setDataFile(byte[] dataFile) {
		this.dataFile = dataFile;
	}

	public boolean isWithDataFileAndProps() {
		return withDataFileAndProps;
	}
	
	public void setWithDataFileAndProps(boolean withDataFileAndProps) {
		this.withDataFileAndProps = withDataFileAndProps;
	}
	
	@Override
	  public String toString() {
	    // The byte array is printed through Object.toString, which shows a type and hash code
	    // rather than its contents.
	    String s = "----ForwardQueueUpdateDataFileRq----\nPk: " + this.pk + "\nDataFile: " + this.dataFile + "\nWithDataFileAndProps: " + this.withDataFileAndProps;   

	    return s;
	  }
}
