/*
 * Response carrying two lists of DcmNetworkAetInfo, one for archive AEs and one for all AEs. Both
 * lists start empty and can be replaced whole through the constructor or the setters. The getters
 * return the stored lists, and toString prints both after the base response text.
 */
package com.lanbelor.ehr.base.plugin.archive.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.ArrayList;

public class NwcAetRsp extends EhrResponseBase {
    /*****************************************************************************
     * Class fields
     *****************************************************************************/
    private static final long serialVersionUID = -2660278449219595946L;

    /**
     * Starts empty, so a response built with no arguments prints "[]" for each list rather than
     * "null".
     */
    private ArrayList<DcmNetworkAetInfo> archiveNetworkAets = new ArrayList<>();
    private ArrayList<DcmNetworkAetInfo> allNetworkAets = new ArrayList<>();

    /*****************************************************************************
     * Constructors
     *****************************************************************************/
    public NwcAetRsp() {

    }

    /**
     * Stores both references as given. Passing null makes the matching getter return null and
     * makes toString print "null" for that list.
     */
    public NwcAetRsp(ArrayList<DcmNetworkAetInfo> archiveNetworkAets, ArrayList<DcmNetworkAetInfo> allNetworkAets) {
        this.archiveNetworkAets = archiveNetworkAets;
        this.allNetworkAets = allNetworkAets;
    }

    /*****************************************************************************
     * Mutators/Accessors
     *****************************************************************************/
    @Override
    public String toString() {
        // Each list prints in ArrayList form, so two entries show as "[a, b]", with each entry
        // printed by DcmNetworkAetInfo's toString.
        StringBuilder sb = toStringBaseRsp(getClass());
        sb.append("\n-- ArchiveNetworkAets ResponseData --\n");
        sb.append(archiveNetworkAets + "\n");
        sb.append("\n-- AllNetworkAets ResponseData --\n");
        sb.append(allNetworkAets + "\n");
        sb.append("\n");

        return sb.toString();
    }

    public ArrayList<DcmNetworkAetInfo> getArchiveNetworkAets() {
        return archiveNetworkAets;
    }

    public ArrayList<DcmNetworkAetInfo> getAllNetworkAets() {
        return allNetworkAets;
    }

    public void setArchiveNetworkAets(ArrayList<DcmNetworkAetInfo> archiveNetworkAets) {
        this.archiveNetworkAets = archiveNetworkAets;
    }

    public void setAllNetworkAets(ArrayList<DcmNetworkAetInfo> allNetworkAets) {
        this.allNetworkAets = allNetworkAets;
    }
}
