package com.lanbelor.gwt.language.client.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.ServiceDefTarget;
import com.lanbelor.gwt.language.client.dataobject.Language;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.dataobject.LoadLanguageRq;
import com.lanbelor.gwt.language.client.dataobject.LoadLanguageRsp;

import java.util.List;

/**
 * the function interface of the {@link LanguageLoaderService} for the client side using.<br>
 * 
 * <br>
 */
public interface LanguageLoaderService extends RemoteService {

	/**
	 * the static instance of the {@link LanguageLoaderService}
	 */
	public static class Util {

		/**
		 * Created lazily on first use and shared by every caller afterwards.
		 */
		private static LanguageLoaderServiceAsync instance = null;

		/**
		 * Only the first call sets the entry point, to the module base URL followed by
		 * "LanguageLoaderService"; later calls reuse the same proxy without touching it again.
		 */
		public static LanguageLoaderServiceAsync getInstance() {
			if (instance == null) {
				// GWT.create returns the generated async proxy, and the cast to ServiceDefTarget
				// depends on that generated class implementing it.
				instance = (LanguageLoaderServiceAsync) GWT
						.create(LanguageLoaderService.class);
				ServiceDefTarget target = (ServiceDefTarget) instance;
				target.setServiceEntryPoint(GWT
						.getModuleBaseURL()
						+ "LanguageLoaderService");
			}
			return instance;
		}

	}

	/**
	 * This function allows to request the configuration of
	 * the languages file to load at start time.
	 * 
	 * <br>
	 * 
	 * @return returns the XML language configuration.
	 *         <br/>
	 *         See {@link LanguageLoaderServiceAsync#configure(String, AsyncCallback)}
	 * 
	 * @throws Exception
	 */
	public String configure(String applicationName) throws Exception;

	/**
	 * This function allows to request a LanguageProperties.
	 * 
	 * <br>
	 * 
	 * @param applicationName
	 * @param path
	 * @param file
	 * @param language_code
	 *            the language code
	 * 
	 * @return returns the requested language properties.
	 *         See {@link LanguageLoaderServiceAsync#loadLanguage(String, String, String, String, AsyncCallback)}
	 * 
	 * @throws Exception
	 */
	public LanguageProperties loadLanguage(String applicationName, String path,
			String file, String language_code) throws Exception;

	/**
	 * This function allows to request a LanguageProperties of modules.
	 * 
	 * <br>
	 * 
	 * @param modules
	 *            list of module names
	 * @param languageCode
	 *            the language code
	 * 
	 * @return returns the requested language properties of all by the server
	 *         controlled modules.
	 *         See
	 *         {@link LanguageLoaderServiceAsync#loadModulesLanguage(List, String, AsyncCallback)}
	 * 
	 * @throws Exception
	 */
	public LoadLanguageRsp loadModulesLanguage(List<String> modules,
			String languageCode) throws Exception;
	
	/**
	 * This function allows to request a LanguageProperties of modules.
	 * 
	 * <br>
	 * 
	 * @param languageRq the {@link LoadLanguageRq} to load the
	 *            language
	 * 
	 * @return returns the requested language properties of all by the server
	 *         controlled modules.
	 *         See
	 *         {@link LanguageLoaderServiceAsync#loadModulesLanguage(LoadLanguageRq, AsyncCallback)}
	 * 
	 * @throws Exception
	 */
	public LoadLanguageRsp loadModulesLanguage(LoadLanguageRq languageRq)
			throws Exception;

	/**
	 * This function returns the available country/language configuration.
	 * 
	 * <br>
	 * 
	 * @return List<Language>
	 * 
	 * @throws Exception
	 */
	public List<Language> loadAvailableLanguages() throws Exception;

	/**
	 * This function allows to request a LanguageProperties of modules.
	 * 
	 * <br>
	 * 
	 * @param moduleNameList the names of the modules
	 * @param languageCode the language code
	 * @return {@link LoadLanguageRsp}
	 * @throws Exception {@link Exception}
	 */
	public LoadLanguageRsp loadInitialLanguage(List<String> moduleNameList,
			String languageCode) throws Exception;

	/**
	 * This function allows to request a LanguageProperties of modules.
	 * 
	 * <br>
	 * 
	 * @param languageRq
	 *            the {@link LoadLanguageRq} to load the initial language
	 * @return {@link LoadLanguageRsp}
	 * @throws Exception {@link Exception}
	 */
	public LoadLanguageRsp loadInitialLanguage(final LoadLanguageRq languageRq)
			throws Exception;

}
