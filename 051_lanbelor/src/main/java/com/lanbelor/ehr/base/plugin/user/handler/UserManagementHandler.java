/*
 * Exposes user lookups and a client-language setter as a plugin handler. Each public entry point
 * passes its request to an execution-plan object, and that object's exec callback calls the
 * matching protected method with a transaction log. The lookup methods check the request, read the
 * application config to decide whether LDAP is used, and only then query a UserManager, mapping
 * results to client DTOs through the shared mapper. When LDAP is off, the response wraps null.
 * Both lookups stop and commit their log part in finally, whether they succeed or fail.
 */
package com.lanbelor.ehr.base.plugin.user.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanBase;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRq;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.user.UserManagementEBPCfg;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.ehr.base.plugin.user.data.UserMultiRsp;
import com.lanbelor.ehr.base.plugin.user.data.UserRq;
import com.lanbelor.ehr.base.plugin.user.mapper.SpiritUserClientDtoMapper;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.ldap.user.SpiritUser;
import com.lanbelor.ldap.user.UserManager;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;

public class UserManagementHandler extends EhrBasePluginHandler<UserManagementEBPCfg>
{

  /**
   * Simple class name, returned by getHandlerName.
   */
  public static final String HANDLER_NAME =
      UserManagementHandler.class.getSimpleName();

  public static final String METHOD_USER_LIST = "getUserList";

  public static final String METHOD_USER_FOR_UID = "getUserForUid";

  public static final String METHOD_USER_FOR_DN = "getUserForDN";

  /**
   * One mapper instance per handler, shared by both lookup methods.
   */
  private SpiritUserClientDtoMapper mapper = new SpiritUserClientDtoMapper();

  
  
  @Override
  protected String getHandlerName()
  {
    return HANDLER_NAME;
  }
  
  /**
   * Sets the client language.
   */
  public void setClientLanguage( UserRq request )
      throws EhrException
  {
    // The plan's execBase ends in the exec callback below, which reaches the protected overload
    // with a log object.
    setClientLanguage.execBase( request, null );

  }

  /**
   * The field shares its name with the methods; Java keeps fields and methods in separate
   * namespaces, so both can exist.
   */
  private SHandlerExecRq<UserRq> setClientLanguage =
      new SHandlerExecRq<UserRq>(this, "setClientLanguage")
      {
        @Override
        protected void exec( UserRq request, STLSoap t )
            throws EhrException
        {
          // The qualified this is needed to call the outer handler's overload rather than a method
          // of the anonymous class.
          UserManagementHandler.this.setClientLanguage( request, t );  
        }
      };

  
  /**
   * Needs request.getUser() to be non-null whenever the session has a user. The preferred language
   * is passed as both arguments of setLocale.
   */
  protected void setClientLanguage( UserRq request, STLSoap t)
      throws EhrException
  {
    t.info( "SpiritUserManagementPluginHandler:setClientLanguage" );
    t.debug("request:\n"+request);
    
    // With no session user the request is ignored and nothing is changed.
    if(getSession().getUsr() == null) return;
    
    getSession().getUsr().setLocale(
        request.getUser().getPreferredLanguage(),
        request.getUser().getPreferredLanguage());
  }

  
  public UserMultiRsp getUsersRelatedToOrganization( UserRq request )
      throws EhrException
  {
    // The cast is needed because execBase returns a general type.
    return (UserMultiRsp)getUsersRelatedToOrganization.execBase( request, null );

  }

  private SHandlerExecRspRq<UserMultiRsp, UserRq> getUsersRelatedToOrganization =
      new SHandlerExecRspRq<UserMultiRsp, UserRq>(this,"getUsersRelatedToOrganization")
      {
        @Override
        protected UserMultiRsp exec( UserRq request, STLSoap t )
          throws EhrException
              {
          return UserManagementHandler.this.getUsersRelatedToOrganization(request, t);
              }
      };
  
      protected UserMultiRsp getUsersRelatedToOrganization(
                    UserRq request, STLSoap t )
                    throws EhrException
              {
            t.startPart( this.getClass(), "getUsersRelatedToOrganization" );

            // Stays null when LDAP is off, so UserMultiRsp then wraps null.
            SpiritUserClientDto[] dtos = null;
            
            try
            {
                SpiritUser[] users = null;

                // These validation errors are thrown inside the try, so the catch below wraps them
                // again in a new EhrException whose code names EhrException.
                if( request.getUser() == null )
                {
                  throw new EhrException( new EhrExceptionCode(
                    "java.lang.IllegalArgumentException",
                    "IllegalArgumentException" ),
                    "User is null!" );
                }
                
                SpiritOrganisationClientDto organisation = 
                    request.getUser().getLoginOrganisation();
                if(organisation == null)
                {
                  throw new EhrException( new EhrExceptionCode(
                    "java.lang.IllegalArgumentException",
                    "IllegalArgumentException" ),
                    "LoginOrganization of the User is null!" );
                }
                    
                boolean useLdap = useLdap( t );
                
                if(useLdap)
                {
                  UserManager um = new UserManager();
                  // Queries by organisation name, limited to the return attributes given in the
                  // request.
                  users = um.getUserListForOrganisation(
                      organisation.getOrganisationName(), 
                      request.getReturnAttributes());
                  
                  // Holds one DTO per LDAP user, in the same order as the users array.
                  dtos = new SpiritUserClientDto[users.length];
                  for (int i=0;i<users.length;i++)
                  {
                    SpiritUserClientDto dto = mapper.toDto(users[i]);
                    // Strips photos and certificates from each DTO before it goes to the client.
                    dto = this.removeBinaryData(dto);
                    dtos[i] = dto;
                  }
                } 
            }
            catch( Exception e )
            {
              e.printStackTrace();
            
              // The new code carries the failing exception's full and simple class names, and the
              // original exception is kept as the cause.
              throw new EhrException( new EhrExceptionCode( 
                    e.getClass().getName(),
                    e.getClass().getSimpleName() ), 
                    e );
            }
            finally
            {
              // Runs on both success and failure, so a failed lookup still closes and commits its
              // log part.
              t.stopActPart();
              t.commitCatched();
            }

            return new UserMultiRsp( dtos );
          }
  
  /**
   * Removes the binary data (pictures, certificates).
   * @param user
   * @return
   */
  private SpiritUserClientDto removeBinaryData(SpiritUserClientDto user)
  {
    // Mutates and returns the same DTO. A non-empty certificate list is replaced by a list holding
    // one empty byte array, so the list stays non-empty but carries no certificate bytes. A null
    // or empty list is left as it is.
    user.setJpegPhoto(null);
    if(user.getUserCertificate() != null && user.getUserCertificate().size() != 0)
    {
      ArrayList<byte[]> dummy = new ArrayList<byte[]>();
      dummy.add(new byte[0]);
      user.setUserCertificate(dummy);
    }
    user.setUserPKCS12Certificate(null);
    user.setUserSMIMECertificate(null);
    return user;
  }      
      

  public SpiritUserResponse getUserForUid( UserRq request )
      throws EhrException
  {

    return (SpiritUserResponse)getUserForUid.execBase( request, null );
  }

  /**
   * Unlike the list lookup, this plan is built from an SExecPlanSessionNoRqValidation wrapped
   * around the handler.
   */
  private SHandlerExecRspRq<SpiritUserResponse, UserRq> getUserForUid =
      new SHandlerExecRspRq<SpiritUserResponse, UserRq>(
          (SExecPlanBase) new SExecPlanSessionNoRqValidation( this, "getUserForUid" ) )
      {
        @Override
        protected SpiritUserResponse exec( UserRq request, STLSoap t )
            throws EhrException
        {
          return UserManagementHandler.this.getUserForUid( request, t );
        }
      };

          protected SpiritUserResponse getUserForUid( UserRq request, STLSoap t )
              throws EhrException
        {

            t.startPart( this.getClass(), "getUserForUid" );

            // Stays null when LDAP is off, so the response then wraps null.
            SpiritUserClientDto userToReturn = null;
            
            try 
            { 
              // These checks sit outside the inner try, so their EhrExceptions propagate
              // unwrapped, while the outer finally still closes the log part.
              if( request.getUser() == null )
              {
                throw new EhrException( new EhrExceptionCode(
                    "java.lang.IllegalArgumentException",
                    "IllegalArgumentException" ),
                    "User is null!" );
              }
              
              // An empty uid array is rejected here because only the first uid is used below.
              if( request.getUser().getUid().length==0)
              {
                throw new EhrException( new EhrExceptionCode(
                    "java.lang.IllegalArgumentException",
                    "IllegalArgumentException" ),
                    "User has no uid!" );
              }
              
              boolean useLdap = useLdap( t );
              
              if(useLdap)
              {
                SpiritUser user = null;
                try
                {
                  UserManager um = new UserManager();
                  user = um.getUserForUID( request.getUser().getUid()[0] );
                  
                  // When the request names a login organisation, the organisation is looked up by
                  // that name and attached to the LDAP user before mapping.
                  if(request.getUser().getLoginOrganisation() != null)
                  {
                    Organization organization = 
                      um.getOrganisationForName(
                          request.getUser().getLoginOrganisation().getOrganisationName());
                    user.setLoginOrganisation(organization);
                  }
                  userToReturn = mapper.toDto(user);
                  if(userToReturn != null && userToReturn.getLoginOrganisation() != null)
                  {
                    // Clears the login organisation's password on the returned DTO.
                    userToReturn.getLoginOrganisation().setUserPassword(null);
                  }
                } catch( Exception e )
                {
                  e.printStackTrace();
                  
                  throw new EhrException( new EhrExceptionCode( 
                        e.getClass().getName(),
                        e.getClass().getSimpleName() ), 
                        e );
                }
              }
            } finally
            {
                t.stopActPart();
                t.commitCatched();
            }

            return new SpiritUserResponse( userToReturn );
          }
  
        /**
         * Checks if should use LDAP.
         * 
         * @param t STL object. 
         * @return true if LDAP should be used.
         */
        private boolean useLdap( STL t )
        {
          boolean useLdap = false;
          
          try
          {
            // If reading the configuration throws CodeSystemException, the error is passed on to
            // the caller.
            useLdap = EhrApplication.getInstance().getEhrApplicationCfg().isUseLdap();
          } catch( CodeSystemException e )
          {
            e.printStackTrace();
            // The checked exception becomes an unchecked IllegalStateException. In
            // getUsersRelatedToOrganization the catch there wraps it as an EhrException. In
            // getUserForUid it escapes unwrapped, because that call sits outside the inner try.
            throw new IllegalStateException( e );
          }
          
          // Logs the chosen mode on every lookup.
          t.info("Use LDAP: " + useLdap);
          
          return useLdap;
        }
  
  
}
