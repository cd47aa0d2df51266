/*
 * Builds and sends audit records when an EHR user logs in or out. Both public methods take the
 * same steps: create an audit of a named type, mark the outcome as success, and fill a data map
 * with source details and requestor details. The source details are the application, the local
 * host name or address and the thread id. The requestor details are the user's name, id and login
 * role fields, and then the audit is sent. A null audit from the factory ends the call with
 * nothing sent, and a failed send is printed and swallowed. Other failures while filling the map,
 * apart from the caught lookups, are not handled here.
 */
package com.lanbelor.ehr.base.plugin.login.handler;

import com.lanbelor.atna.client.AuditFac;
import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.audit.client.AuditEventOutcomeIndicator;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

import java.net.Inet6Address;
import java.net.UnknownHostException;

public class AuthenticationAudit 
{
    public AuthenticationAudit() {
    }
    
    
    public void loginAudit( EhrBaseUser ehrUsr, STLSoap log ) throws Exception 
    {
        Audit audit = AuditFac.create( "IHE-LoginAudit", log );
        
        // The factory may return null. The call then returns normally and no audit is recorded.
        if( audit == null )
            return;
        
        
        audit.getEventIdentification().setEventOutcomeIndicator( AuditEventOutcomeIndicator.SUCCESS );

        createSourceParticipant( audit, ehrUsr );

        createHumanRequestor( audit, ehrUsr );
        
        try
        {
            audit.send( log );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Takes the same steps as loginAudit; only the audit type name given to the factory differs.
     */
    public void logoutAudit( EhrBaseUser ehrUsr, STLSoap log ) throws Exception 
    {
        Audit audit = AuditFac.create( "IHE-LogoutAudit", log );
        
        if( audit == null )
            return;
        
        
        audit.getEventIdentification().setEventOutcomeIndicator( AuditEventOutcomeIndicator.SUCCESS );

        createSourceParticipant( audit, ehrUsr );

        createHumanRequestor( audit, ehrUsr );
        
        try
        {
            audit.send( log );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }
    
    
    private void createSourceParticipant( Audit audit, EhrBaseUser ehrUsr ) 
    {
        audit.addToDataMap( "ADM_Application"   , ehrUsr.getApplicationName() );

        String  localhost = null;
        
        
        try
        {
            // getLocalHost is the static InetAddress method, so the result may be IPv4 or IPv6.
            // That is why the type check below accepts both forms.
            localhost   = Inet6Address.getLocalHost().getHostName();
            
            audit.addToDataMap( "ADM_Localhost"   , localhost );
        }
        catch( UnknownHostException e )
        {
            // Ignore
            e.printStackTrace();
        }
        
        
        // Fallback when the name lookup threw: try the numeric address next, then the literal
        // "localhost". This way ADM_Localhost is always filled before the type check runs.
        if( localhost == null )
        {
            try
            {
                localhost   = Inet6Address.getLocalHost().getHostAddress();
                
                audit.addToDataMap( "ADM_Localhost"   , localhost );
            }
            catch( UnknownHostException e )
            {
                // Ignore
                e.printStackTrace();
            }
        }
        
        
        if( localhost == null )
        {
            localhost = "localhost";
            
            audit.addToDataMap( "ADM_Localhost"   , localhost );
        }

        audit.addToDataMap( "ADM_LocalhostType" 
                          , ((localhost.matches("[0-9.]+") || localhost.contains(":")) ? "2" : "1") );
        
        
        // Thread.getId() of the thread doing the audit, stored as a decimal string.
        audit.addToDataMap( "ADM_ThreadID"  , "" + Thread.currentThread().getId() );
    }

    
    private void createHumanRequestor( Audit audit, EhrBaseUser ehrUsr )
    {
        try
        {
            // Name and id share one try, so if the name lookup throws, the id is skipped as well.
            // The role entries below are still added.
            audit.addToDataMap( "ADM_HPDA_USER_NAME"  , ehrUsr.getUserAuditName() );
            audit.addToDataMap( "ADM_HPDA_USER_ID"    , ehrUsr.getUserAuditID() );
        }
        catch( EhrException e )
        {
            e.printStackTrace();
        }
        
        audit.addToDataMap( "ADM_HPDA_USER_ROLE_CODE"           , ehrUsr.getLoginRole() );
        audit.addToDataMap( "ADM_HPDA_USER_ROLE_SYSTEM"         , ehrUsr.getLoginRoleSystem() );
        audit.addToDataMap( "ADM_HPDA_USER_ROLE_SYSTEM_NAME"    , ehrUsr.getLoginRoleSystemName() );
        audit.addToDataMap( "ADM_HPDA_USER_ROLE_DISPLAY"        , ehrUsr.getLoginRoleDisplay() );
    }
}
