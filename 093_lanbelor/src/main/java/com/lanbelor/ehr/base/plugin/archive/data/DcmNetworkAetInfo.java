/*
 * Serializable holder of an AE title, a description and a list of service names. The string
 * constants are names that can be placed in that list, but nothing here checks the list against
 * them. Description and services stay null until a constructor or setter fills them.
 */
package com.lanbelor.ehr.base.plugin.archive.data;

import java.io.Serializable;
import java.util.ArrayList;

public class DcmNetworkAetInfo implements Serializable
{
	public static final String C_StoreService = "C-Store";
	public static final String C_FindService = "C-Find";
	public static final String GPWL_FindService = "GPWL-Find";
	public static final String C_MoveService = "C-Move";
	public static final String MppsService = "Mpps";
    public static final String StgCmtService = "StgCmt";
    public static final String ScnIanService = "ScnIan";
    public static final String MwlService = "MWL";

    
	private static final long serialVersionUID = 4086709835025054512L;
	private String aet;
    private String description =null;
    private ArrayList<String> services = null ;

    public DcmNetworkAetInfo()
    {
    	super();
    }
    
    /**
     * Stores the given list reference as is, so later changes the caller makes to that list show
     * up through getServices.
     */
    public DcmNetworkAetInfo(String aet ,String description,ArrayList<String> services)
    {
    	super();
        this.aet = aet;
        this.services = services;
        this.description =description;
    } //:~

    public String getAet()
    {
        return aet;
    }

    @Override
    public String toString()
    {
        // Prints all three fields on separate lines. Null description or services appear as
        // "null", and a list prints in ArrayList form such as "[C-Store, C-Find]".
        return "DcmNetworkAetInfo '" + aet + "'\ndescription '" + description + "'\nsservices:" + services +
                "\n";
    } //:~

    public ArrayList<String> getServices()
    {
        return services;
    }

    public String getDescription()
    {
        return description;
    }

	public void setAet(String aet)
	{
		this.aet = aet;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setServices(ArrayList<String> services)
	{
		this.services = services;
	}
    
}
