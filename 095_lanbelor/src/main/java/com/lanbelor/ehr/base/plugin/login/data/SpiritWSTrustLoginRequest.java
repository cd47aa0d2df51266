/*
 * Request object that holds a list of WsTrustRequest entries. It can be built empty, from one
 * entry or from a whole list, and entries can be added later with addWSTrustRequest.
 */
package com.lanbelor.ehr.base.plugin.login.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.util.ArrayList;
import java.util.List;

public class SpiritWSTrustLoginRequest  extends EhrRequestBase             
{
    private static final long   serialVersionUID = -8852020149288858770L;

    /**
     * Starts as an empty ArrayList so that add works on a fresh object. The list constructor and
     * the setter replace it with the caller's list as given, and if that list is null a later add
     * throws NullPointerException.
     */
    private List<WsTrustRequest>   wsTrustRqList = new ArrayList<WsTrustRequest>();

    public SpiritWSTrustLoginRequest() {
        super();
    }

    public SpiritWSTrustLoginRequest( WsTrustRequest wsTrustRequest ) {
        super();
        
        // A null single request leaves the list empty rather than adding a null entry.
        if( wsTrustRequest != null )
        {
            addWSTrustRequest( wsTrustRequest );
        }
    }

    public SpiritWSTrustLoginRequest( List<WsTrustRequest> wsTrustRequestList ) {
        super();
        
        setWSTrustRequestList( wsTrustRequestList );
    }

    @Override
    public String toString() {
        StringBuffer  buffer = toStringBaseRequest( this.getClass() );

        // Uses the List's own toString, which wraps the entries' text in square brackets.
        buffer.append("wsTrustRqList: " + this.getWSTrustRequestList() +  "\n" );

        return buffer.toString();
    }

    public List<WsTrustRequest> getWSTrustRequestList() 
    {
        return( this.wsTrustRqList );
    }

    public void setWSTrustRequestList( List<WsTrustRequest>  wsTrustRequest ) 
    {
        this.wsTrustRqList = wsTrustRequest;
    }

    public void addWSTrustRequest( WsTrustRequest  wsTrustRequest ) 
    {
        this.wsTrustRqList.add( wsTrustRequest );
    }

}
