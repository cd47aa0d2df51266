package com.lanbelor.gwt.module.modules.userprofile.client.module.mvp.presenter;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.ehr.base.plugin.userprofile.gwt.remoting.client.EhrRS_UserProfile;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.modules.userprofile.client.event.QueryUserProfileDataEvent;
import com.lanbelor.gwt.module.modules.userprofile.client.event.QueryUserProfileDataEventHandler;
import com.lanbelor.gwt.module.modules.userprofile.client.module.mvp.view.UserProfileView;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

/**
 * Loads the logged-in Keycloak user on first activation and on every QueryUserProfileDataEvent,
 * then pushes it into the view.
 */
public class UserProfilePresenterImpl extends PresenterBase<UserProfilePresenter, UserProfileView> implements UserProfilePresenter
{
   /**
    * Reference to View.
    */
   protected UserProfileView view=null;

   /**
    * Current logged in user.
    */
   protected SpiritUserClientDto user=null;
   
    /**
    * Current logged in user.
    */
   protected KeycloakUserResponse keycloakUser=null;


   /**
    * In this class it is set only through setPatient. Nothing here queries a patient.
    */
   protected EhrPatientClientDto patient=null;

   /**
    * UserProfilePresenterImpl (this) registers to LanguageProvideEvents and QueryUserProfileDataEvents.
    * Sets itself into View.
    * @param eventBus EventBus.
    */
   public UserProfilePresenterImpl(EventBus eventBus, Module<UserProfilePresenter> module,
                            SpiritGwtApplicationModuleConfig moduleClientConfig, UserProfileView view) throws Exception
   {
      super(eventBus,module,moduleClientConfig,view);

      // Must be assigned before bind(), which calls view.setPresenter.
      this.view=view;

      this.bind();

      // init fires LanguageRequestEvent, so it must follow bind. Otherwise the
      // LanguageProvideEvent reply would reach no handler.
      this.init();
   }

   /*
    * (non-Javadoc)
    * @see com.lanbelor.gwt.mvp.presenter.PresenterBase#getView()
    */
   @Override
   public UserProfileView getView()
   {
      return this.view;
   }

   /* (non-Javadoc)
    * @see com.lanbelor.gwt.mvp.presenter.Presenter#bind()
    */
   @Override
   public void bind() throws Exception
   {
      this.view.setPresenter(this);

      // Register for Events of LanguageProvideEvent.TYPE.
      this.eventBus.addHandlerToSource(LanguageProvideEvent.TYPE,this,new LanguageProvideEventHandler()
      {
         @Override
         public void onLanguageProvide(LanguageProvideEvent event)
         {
            UserProfilePresenterImpl.this.onLanguageChange(event);
         }
      });

      // Unlike the language handler, this one is registered without a source. Any
      // QueryUserProfileDataEvent on the bus triggers a reload.
      this.eventBus.addHandler(QueryUserProfileDataEvent.TYPE,new QueryUserProfileDataEventHandler()
      {
         @Override
         public void onQueryUserProfileData(QueryUserProfileDataEvent event)
         {
            UserProfilePresenterImpl.this.queryLoggedInUser();
         }
      });
   }

   /* (non-Javadoc)
    * @see com.lanbelor.gwt.mvp.presenter.Presenter#onFirstActivate()
    */
   @Override
   public void onFirstActivate()
   {
   }

   /* (non-Javadoc)
    * @see com.lanbelor.gwt.mvp.presenter.Presenter#onFirstActivate(com.google.gwt.user.client.rpc.AsyncCallback)
    */
   @Override
   public void onFirstActivate(AsyncCallback<Boolean> callback)
   {
      // Completes the callback with true once the user is set, or with the server's error.
      this.queryLoggedInUser(callback);
   }

   /* (non-Javadoc)
    * @see com.lanbelor.gwt.mvp.presenter.Presenter#onActivate()
    */
   @Override
   public void onActivate()
   {
   }

   /* (non-Javadoc)
    * @see com.lanbelor.gwt.mvp.presenter.Presenter#onPassivate()
    */
   @Override
   public void onPassivate()
   {
   }

   /**
    * Initialization-code. Will be executed after all Events have been bound to their Handler-Methods.
    */
   protected void init()
   {
      // Request LanguageProvideEvent.
      this.eventBus.fireEvent(new LanguageRequestEvent(this));
   }

   /**
    * Set new user on Presenter and View-UserProfileView.setUserData(user)
    * @param user user to be set.
    */
   protected void setUser(SpiritUserClientDto user)
   {
      this.user=user;
      
      this.view.setUserData(user);
   }

   /**
    * Set new Patient on Presenter and View-UserProfileView.setPatientData(patient)
    * @param patient patient to be set.
    */
   protected void setPatient(EhrPatientClientDto patient)
   {
      this.patient=patient;
      
      this.view.setPatientData(patient);
   }

   /**
    * Set new Keycloak user on Presenter and View-UserProfileView.setUserData(user)
    * @param user user to be set.
    */
   protected void setUser(KeycloakUserResponse user)
   {
      this.keycloakUser=user;
      
      this.view.setUserData(user);
   }
   
   /**
    * Query logged in user from server and set them into Presenter and View.
    */
   protected void queryLoggedInUser()
   {
      // With no callback, a failed query is passed to no caller.
      UserProfilePresenterImpl.this.queryLoggedInUser(null);
   }

   /**
    * Query logged in user from server and set them into Presenter and View.
    */
   protected void queryLoggedInUser(final AsyncCallback<Boolean> callback)
   {
      GWT.log("UserProfilePresenterImpl-EhrRS_UserProfile");
      // The reply arrives asynchronously, so this method returns before setUser runs.
      EhrRS_UserProfile.Util.getInstance().getUser( new EhrPortalCallback<KeycloakUserResponse>(new AsyncCallback<KeycloakUserResponse>()
      {
         @Override
         public void onSuccess(KeycloakUserResponse user)
         {
            // Calls the KeycloakUserResponse overload, so the SpiritUserClientDto field user stays
            // unchanged.
            UserProfilePresenterImpl.this.setUser(user); // Push User into View.

            // callback is null when the query comes from QueryUserProfileDataEvent.
            if (callback!=null)
            {
               callback.onSuccess(true);
            }
         }

         @Override
         public void onFailure(Throwable caught)
         {
            if(callback!=null)
            {
               callback.onFailure(caught);
            }
         }
      }));
   }
}
