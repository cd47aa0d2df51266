/*
 * Singleton root panel of the configuration page. getInstance creates it and asynchronously
 * requests the basic configuration. On success it builds the header, login composite and centre
 * panel, then tries an automatic login. A known user leads to loginDone, which adds a user panel
 * on the side matching the reading direction and a Settings panel fed by a fresh authorization
 * request. Otherwise the login page is shown. The user field is shared state: it is set before
 * loginDone reads it and cleared on logout.
 */
package com.lanbelor.gwt.ehr.gui.client.config;

import com.google.gwt.i18n.client.HasDirection.Direction;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationLoader;
import com.lanbelor.gwt.ehr.gui.client.main.Header;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfigurationService;
import com.lanbelor.gwt.gui.client.widget.SpiritDockPanel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.gwt.login.client.rpc.AuthenticationService;
import com.lanbelor.gwt.rpc.client.LoggingCallback;
import com.lanbelor.gwt.rpc.client.MessagePopupCallback;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.melvitro.cldtouser.SpiritUserClientDto;

public class ConfigurationMainPanel extends SpiritDockPanel implements LanguageChangeListener
{
	/** Our instance **/
    private static ConfigurationMainPanel instance = null;
	
    private SpiritUserClientDto user = null;

    
    private Header header = null;
    private ConfigurationUserPanel userPanel = null;
    private Settings settings = null;
    private VerticalPanel mainPanel = null;
    
    private ConfigurationLoginComposite loginComposite = null;
    
    
    /**
     * Lazy creation is not guarded against re-entry. init only starts the configuration request,
     * so the returned instance is still empty until that request succeeds.
     */
    public static ConfigurationMainPanel getInstance()
    {
    	if (instance == null)
    	{
    		instance = new ConfigurationMainPanel();
    		instance.init();
    	}
    	
    	return instance;
    }
    
    
    private ConfigurationMainPanel()
    {
    	setSize("1214px", "100%");
    }
    
    
    private void init()
    {
    	BasicConfigurationService.Util.getInstance().requestBasicConfiguration(new MessagePopupCallback<BasicConfiguration>(new BasicConfigurationRequest()));
    }
    
    
    class BasicConfigurationRequest implements AsyncCallback<BasicConfiguration>
    {
    	
		/**
		 * On failure nothing further is built: header, login composite and centre panel stay null
		 * and no auto-login is attempted.
		 */
		public void onFailure(Throwable caught)
		{
		
		}
		
		
		public void onSuccess(BasicConfiguration basicConfiguration)
		{
			initHeader(basicConfiguration);
		}
	}
    

    
    private void initHeader(BasicConfiguration basicConfiguration)
    {
    	// The header is hidden until either the login page or a logged-in view is shown, so the
    	// user does not see it while auto-login is pending.
    	header = new Header(basicConfiguration);
        header.setVisible(false);
        header.getLanguageChooser().addLanguageChangeListener(this);

        loginComposite = new ConfigurationLoginComposite();
        loginComposite.setSize("100%", "1");
        header.getLanguageChooser().addLanguageChangeListener(loginComposite);

        
        mainPanel = new VerticalPanel();
        mainPanel.setSize("100%", "100%");
        mainPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
     
        addNorth(header, 60);
        add(mainPanel);

        setVisible(true);
        
        // The reply decides between the login page and the logged-in view, as GetUser shows.
        AuthenticationService.Util.getInstance().autoLogin(new LoggingCallback<SpiritUserResponse>(new GetUser()));
    }
    
    
	class GetUser implements AsyncCallback<SpiritUserResponse>
	{
		public GetUser()
		{
		
		}
		
		
		public void onFailure(Throwable caught)
		{
			showLoginPage();
		}

	
		public void onSuccess(SpiritUserResponse result)
		{
			// If auto-login succeeds, automatically log in the user
			if (result != null && result.getUser() != null)
			{
				// Any exception from the page-level script is swallowed, so a missing loading
				// indicator cannot stop the login.
				try
				{
					removeLoadingIndicator();
				}
				catch (Exception e){}
				
				setUser(result.getUser());
				loginDone();
			}
			else
			{
				showLoginPage();
			}
		}
	}
	
	
	/**
	 * Here the loading indicator is removed 500 ms later by a timer, not at once as after a
	 * successful auto-login.
	 */
	private void showLoginPage()
	{
		header.setVisible(true);
		mainPanel.add(loginComposite);
		mainPanel.setCellWidth(loginComposite, "100%");
		
		Timer t = new Timer() 
		{
			public void run() 
			{
				try
				{
					removeLoadingIndicator();
				}
				catch (Exception e){}
			}
		};

		t.schedule(500);
	}
    
    
	/**
	 * This method will remove the loading indicator
	 */
	protected static native void removeLoadingIndicator()
	/*-{
		$wnd.removeLoadingIndicator();
	}-*/;
    
    
    /**
     * Precondition: initHeader has run, because header and mainPanel are used here. Clearing
     * mainPanel removes the login composite. Any earlier user panel is taken out of the dock
     * before a new one is added, so repeated logins do not stack panels.
     */
    public void loginDone()
    {
    	header.setVisible(true);
    	mainPanel.clear();
    	
    	if (userPanel != null) remove(userPanel);

		userPanel = new ConfigurationUserPanel();
		userPanel.setVisible(true);
		userPanel.setLoggedInUser(getUser());
        
		
		// The 150-pixel user panel goes on the west for left-to-right languages and on the east
		// otherwise.
		if (header.getLanguageChooser().getDirection().equals(Direction.LTR)) addWest (userPanel, 150);
		else addEast (userPanel, 150);

        
        // A fresh Settings panel is built on every login and registered for language changes in place
        // of the previous one. As in the portal, it shows only once the user's authorization grants
        // ConfigurationAccess.
        if (settings != null) header.getLanguageChooser().removeLanguageChangeListener(settings);
        settings = new Settings();
        settings.setVisible(false);
        header.getLanguageChooser().addLanguageChangeListener(settings);
        mainPanel.add(settings);
        settings.setUser(getUser());
        // The loader's own hook does nothing. Settings is added before the request starts, so it
        // is notified only when the reply arrives. On failure it gets an empty Authorization, in
        // which every check reads false.
        AuthorizationLoader authorizationLoader = new AuthorizationLoader() { public void onAuthorizationLoad(Authorization authorization) {} };
        authorizationLoader.addAuthorizationListener(settings);
        authorizationLoader.retrieveAuthorization();
        settings.viewConfiguration ();
    }
    
    
    public void setUser (SpiritUserClientDto user)
    {
        this.user = user;
    }
    
    
    public SpiritUserClientDto getUser ()
    {
        return this.user;
    }
    
    
    public void doLogout()
    {
    	redirectToLogin();
    }
    
    
    /**
     * The user panel is only hidden, not removed; loginDone removes it on the next login. Requires
     * a prior loginDone, because userPanel is dereferenced without a null check.
     */
    public void redirectToLogin()
    {
    	loginComposite.performLogout();
    	
    	this.user = null;
    	
    	userPanel.setVisible(false);
    	
    	mainPanel.clear();
    	mainPanel.add(loginComposite);
    	mainPanel.setCellWidth(loginComposite, "100%");
	}
    
    
	public void onLanguageChange (String selectedLanguageCode, Direction direction, LanguageProperties mainLanguageProperties)
	{
		changeLanguage (direction, mainLanguageProperties);
	}


	public void onLanguageInitialRecieve (String selectedLanguageCode, Direction direction, LanguageProperties mainLanguageProperties)
	{
		changeLanguage (direction, mainLanguageProperties);
	}
	
	
	/**
	 * Only the user panel's side changes here. The other panels receive their own language events
	 * through the header's language chooser.
	 */
	public void changeLanguage (Direction direction, LanguageProperties mainLanguageProperties)
	{
        if (this.userPanel != null)
        {
        	if (direction.equals(Direction.LTR)) this.addWest (userPanel, 150);
        	else this.addEast (userPanel, 150);
        }
	}
}
