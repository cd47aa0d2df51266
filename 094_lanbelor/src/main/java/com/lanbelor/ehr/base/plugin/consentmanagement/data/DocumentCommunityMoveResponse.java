package com.lanbelor.ehr.base.plugin.consentmanagement.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * Carries the UUID of the created document. The default constructor leaves it null, and getUUID
 * then returns null.
 */
public class DocumentCommunityMoveResponse extends EhrResponseBase
{
	private static final long serialVersionUID = 8665716554755823778L;

    /** The UUID of the newly created document */
	private String uuid = null;

    //-----------------------------------------------------------------------------------------------------------

    /**
     * Default constructor
     */
    public DocumentCommunityMoveResponse()
    {
    }

    //-----------------------------------------------------------------------------------------------------------

    /**
     * Constructor where all fields are set.
     *  
     * @param uuid the UUID of the newly created document
     */
    public DocumentCommunityMoveResponse(String uuid)
    {
    	this.uuid = uuid;
    }

    //-----------------------------------------------------------------------------------------------------------

	/**
	 * Returns the UUID of the newly created document
	 * 
	 * @return The UUID 
	 */
	public String getUUID()
	{
		return this.uuid;
	}

	//-----------------------------------------------------------------------------------------------------------
	
    /**
     * @see Object#toString()
     */
    @Override
    public String toString()
    {
    	// Only the base response details are printed; the UUID is not added.
    	StringBuilder sb = toStringBaseRsp(this.getClass());
    	return sb.toString();
    }
    
}
