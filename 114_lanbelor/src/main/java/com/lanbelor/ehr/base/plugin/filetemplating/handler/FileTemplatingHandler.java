package com.lanbelor.ehr.base.plugin.filetemplating.handler;

import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPAccess;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPCreator;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSServletExecStoreObjBase;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSMemBehavior;
import com.lanbelor.ehr.base.plugin.filetemplating.FileTemplatingEBPCfg;
import com.lanbelor.ehr.base.plugin.filetemplating.config.FileTemplateMapping;
import com.lanbelor.ehr.base.plugin.filetemplating.core.FileTemplateCreator;
import com.lanbelor.ehr.base.plugin.filetemplating.data.FileTemplateCreationRq;
import com.lanbelor.ehr.base.plugin.filetemplating.data.FileTemplateCreationRsp;
import com.lanbelor.ehr.base.plugin.filetemplating.data.FileTemplateValue;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.generalpurpose.utils.filesystem.exception.FileSystemUtilException;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.STLSoapSysOut;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Handler for the file templating plugin. It fills an HTML template with translated labels and
 * caller values, then stores the result in the data store.
 */
public class FileTemplatingHandler extends EhrBasePluginHandler<FileTemplatingEBPCfg>
{
   /**
    * Handler Name
    */
   public static final String HANDLER_NAME = "FileTemplatingHandler";

   protected String getHandlerName()
   {
      return HANDLER_NAME;
   }

   /**
    * Operation name under which _getCreateFileTemplateExec is registered with this handler.
    */
   public static final String HANDLE_CREATE_FILE_TEMPLATE = "createFileTemplate";

   /**
    * get a FileTemplate.
    */
   private SHandlerExecRspRq<FileTemplateCreationRsp, FileTemplateCreationRq> _getCreateFileTemplateExec = new SHandlerExecRspRq<FileTemplateCreationRsp, FileTemplateCreationRq>(FileTemplatingHandler.this, HANDLE_CREATE_FILE_TEMPLATE)
   {
      // Delegates to _createFileTemplate. The exec wrapper supplies the transaction log.
      @Override
      protected FileTemplateCreationRsp exec(FileTemplateCreationRq rq, STLSoap t) throws Exception
      {
         return _createFileTemplate(rq, t);
      }
   };

   public SHandlerExecRspRq<FileTemplateCreationRsp, FileTemplateCreationRq> getCreateFileTemplateExec()
   {
      return this._getCreateFileTemplateExec;
   }

   /**
    * Creates the file-template from the given request and stores it in the dataStore.
    * 
    * @param rq the request with templateId, values and languageCode
    * @param t the transaction log
    * @return the response containing the loader url of the stored file
    */
   private FileTemplateCreationRsp _createFileTemplate(FileTemplateCreationRq rq, STLSoap t) throws EhrException
   {
      // Validates in a fixed order before any file access: request, templateId, values, base
      // directory, mappings, file name, extension, MIME type. Each missing or empty item throws
      // PLUGIN_EXECUTE. A null or empty languageCode is the only input that gets a default
      // instead.
      if (rq == null)
      {
         throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, new Exception("Given Request is NULL!"));
      }

      // get the id of the template-file from request
      String templateId = rq.getTemplateId();
      t.info("Given TemplateId: " + templateId);
      if (templateId == null || templateId.isEmpty())
      {
         throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, new Exception("Given TemplateId is EMPTY or NULL!"));
      }

      // get the values from request
      HashMap<String, String> values = rq.getValues();
      t.info("Given Values: " + values);
      if (values == null || values.isEmpty())
      {
         throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, new Exception("Given Values are EMPTY or NULL!"));
      }

      // get the languageCode from request
      String languageCode = rq.getLanguageCode();
      t.info("Given LanguageCode: " + languageCode);
      if (languageCode == null || languageCode.isEmpty())
      {
         // if empty or null use 'default' value --> 'en'
         t.info("Defaulting LanguageCode to 'en'");
         // A missing language falls back to "en" rather than failing.
         languageCode = "en";
      }

      FileTemplatingEBPCfg config = getCfg();

      // get the directory where to search the folder 'fileTemplates' and for the properties file
      String directory = config.getBaseDir();
      t.debug("BaseDirectory: " + directory);
      if (directory == null || directory.isEmpty())
      {
         throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, new Exception("Configured BaseDirectory is EMPTY or NULL!"));
      }

      Map<String, FileTemplateMapping> templatesAvailable = config.getTemplateMappings();
      if (templatesAvailable == null || templatesAvailable.isEmpty())
      {
         throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, new Exception("No configured Templates available!"));
      }

      // The lookup uses the exact templateId string, so mapping keys must match it, including
      // case.
      FileTemplateMapping templateToUse = templatesAvailable.get(templateId);
      if (templateToUse == null)
      {
         throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, new Exception("Given Template is not available!"));
      }

      // Created before the template is loaded. If no template bytes are found, this response is
      // returned with a null url and no exception.
      FileTemplateCreationRsp rsp = new FileTemplateCreationRsp();

      // get the filename of the file-template WITH the extension
      String templateFileName = templateToUse.getFileName();
      t.info("TemplateFileName: " + templateFileName);
      if (templateFileName == null || templateFileName.isEmpty())
      {
         throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, new Exception("Template has no FileName!"));
      }

      // search for the fileextension of the file-template
      int indexOfFileExtension = templateFileName.lastIndexOf(".");
      // lastIndexOf picks the last dot, so "a.b.html" gives ".html". The extension keeps its dot
      // and is later appended to the stored file name.
      if (indexOfFileExtension < 0)
      {
         throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, new Exception("Filename of Template has no FileExtension!"));
      }
      String templateFileExtension = templateFileName.substring(indexOfFileExtension);
      t.info("TemplateFileExtension: " + templateFileExtension);
      if (templateFileExtension == null || templateFileExtension.isEmpty())
      {
         throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, new Exception("FileExtension of Template is invalid!"));
      }

      // get the mime-type of the filetemplate
      String templateMimeType = templateToUse.getMimeType();
      t.info("TemplateMimeType: " + templateMimeType);
      if (templateMimeType == null || templateMimeType.isEmpty())
      {
         throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, new Exception("Template has no MimeType!"));
      }

      // get the dataHandling from the configuration of the template
      String[] dataCleanUpHandlingFromConfig = templateToUse.getDataCleanUpHandling();
      int[] cleanUpHandling = null;
      // Converts the configured strings to ints position by position. A null or empty entry leaves
      // 0 in its slot.
      if (dataCleanUpHandlingFromConfig != null && dataCleanUpHandlingFromConfig.length > 0)
      {
         cleanUpHandling = new int[dataCleanUpHandlingFromConfig.length];
         for (int i = 0; i < dataCleanUpHandlingFromConfig.length; i++)
         {
            String currentDataCleanUpHandling = dataCleanUpHandlingFromConfig[i];
            if (currentDataCleanUpHandling != null && !currentDataCleanUpHandling.isEmpty())
            {
               // A non-numeric entry throws NumberFormatException here. This is outside the try
               // below, so it is not wrapped into an EhrException.
               cleanUpHandling[i] = Integer.valueOf(currentDataCleanUpHandling);
            }
         }
      }

      // The default is used only when nothing is configured. An array made of blank entries is not
      // empty, so its zeros are kept.
      if (cleanUpHandling == null || cleanUpHandling.length == 0)
      {
         // default dataCleanUpHandling
         cleanUpHandling = new int[] { 2, 1 };
      }

      String resources = "com/lanbelor/filetemplates";
      byte[] fileBytes = null; // the containing bytes from the file

      // put the values together
      Properties customProperties = new Properties();
      // Every caller value is HTML-escaped before it reaches the template. Null values are
      // skipped, since Properties does not accept null.
      for (Map.Entry<String, String> currentEntry : values.entrySet())
      {
         // we don't know where the properties came from, so let's escape it to prevent the HTML from being broken by bad input data.
         String valueToAdd = escapeHtmlWithAllowedEntities(currentEntry.getValue());
         if (valueToAdd != null)
         {
            customProperties.put(currentEntry.getKey(), valueToAdd);
         }
      }
      // Returns null when neither the config directory nor the classpath has the file. That leads
      // to the url-less response below.
      fileBytes = getTemplateFile(directory, templateFileName, resources, t);
      if (fileBytes != null)
      {
         t.info("translateLabelsInHTML");
         // now we have the containing bytes of the file --> translate the labels in the html
         try
         {
            // The template is decoded as UTF-8 and re-encoded as UTF-8, so template files must be
            // saved in UTF-8.
            String stringTemplateHtml = new String(fileBytes, "UTF-8");

            boolean alwaysReloadProperties = config.isAlwaysReloadProperties();
            t.debug("AlwaysReloadProperties: " + alwaysReloadProperties);
            if (alwaysReloadProperties)
            {
               // always reload properties for testing
               t.debug("Reload the language properties");
               // Runs before translation so that edited property files take effect on this
               // request.
               FileTemplateCreator.reloadLanguageProperties();
            }
            // Language property files are read from the same "fileTemplates" folder as the
            // template.
            String languagePropertiesFolderPath = SSysCfgImpl.instance().getCfgDirFor(directory, "fileTemplates").getAbsolutePath();
            t.debug("LanguagePropertiesFolderPath: " + languagePropertiesFolderPath);
            String stringTranslatedHtml = FileTemplateCreator.translateLabelsInHTML(stringTemplateHtml, languageCode, languagePropertiesFolderPath, customProperties);

            byte[] byteTranslatedHtml = stringTranslatedHtml.getBytes("UTF-8");

            if (byteTranslatedHtml != null)
            {
               // store the translated html
               // the byte-data to the dataStore
               t.info("DataStore");
               DataStoreEBPAccess dataStore = (DataStoreEBPAccess) getSession().getPluginAccess(DataStoreEBPCreator.PLUGIN_NAME);
               // behavior of the stored data in the data store
               SDSMemBehavior behav = new SDSMemBehavior(cleanUpHandling);
               // data to store in the dataStore
               SDSServletExecStoreObjBase sdsStoreData = new SDSServletExecStoreObjBase(byteTranslatedHtml, templateMimeType, System.currentTimeMillis() + templateFileExtension);
               // store request
               SDSStoreRq storeRq = new SDSStoreRq(dataStore.getSessionArea(), sdsStoreData, behav, null);
               // store response
               SDSStoreRsp storeRsp = dataStore.storeData(storeRq, t);
               // The returned url is the data store's loader URI for the stored bytes in the
               // session area.
               String strURL = storeRsp.createLoaderUri(dataStore.getSessionArea(), sdsStoreData.getFileExt(), false);
               rsp.setUrl(strURL);
            }
         }
         catch (Exception e)
         {
            // Any failure during translation or storing is logged with its cause. The caller gets
            // only a generic PLUGIN_EXECUTE exception.
            t.error(e.getMessage(), e);
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, new Exception("There was a problem creating the TemplateFile!"));
         }

      }
      else
      {
         t.debug("Could not load html-template '" + templateToUse + "' from directory '" + directory + " or from the resources '" + resources + "'.");
      }
      t.info("End");
      return rsp;
   }

   /**
    * Loads the template bytes. It looks first in directory/fileTemplates on disk, then falls back
    * to resourcePath on the classpath. It returns null if directory or fileName is empty, or if
    * both sources fail; read errors are logged, never thrown.
    */
   protected static byte[] getTemplateFile(String directory, String fileName, String resourcePath, STLSoap t)
   {
      t.info("FileTemplatingHandler-getTemplateFile from directory '" + directory + "' with path '" + fileName + "'");
      byte[] bytesTemplateFile = null;
      if (directory != null && !directory.isEmpty() && fileName != null && !fileName.isEmpty())
      {
         // get the file template from the config of spirit with the given filename
         File fileSpiritCfgPatientAgreementFolder = SSysCfgImpl.instance().getCfgDirFor(directory, "fileTemplates");
         String pathToFile = fileSpiritCfgPatientAgreementFolder.getAbsolutePath() + File.separatorChar + fileName;
         File fileTemplate = new File(pathToFile);
         // A file on disk takes precedence over the bundled resource with the same name.
         if (fileTemplate.exists())
         {
            try
            {
               bytesTemplateFile = FileSystemUtil.readFromFile(fileTemplate);
            }
            catch (IOException e)
            {
               // The error is swallowed, so the caller sees null bytes.
               e.printStackTrace();
               t.debug(e.getMessage()); //$NON-NLS-1$
            }

         }
         else
         {
            t.debug("FileTemplatingHandler-getTemplateFile: File with the path '" + pathToFile + "' does not exist.");
            t.debug("FileTemplatingHandler-getTemplateFile: Trying to load from resource.");
            if (resourcePath != null && !resourcePath.isEmpty())
            {
               String pathToFileInResource = resourcePath + '/' + fileName;
               t.debug("FileTemplatingHandler-getTemplateFile-ResourcePath: " + pathToFileInResource);
               fileTemplate = new File(pathToFileInResource);
               try
               {
                  InputStream inputStreamResource = FileSystemUtil.streamFromResource(pathToFileInResource);
                  bytesTemplateFile = FileSystemUtil.readBytesFromStream(inputStreamResource);
               }
               catch (FileSystemUtilException | IOException e)
               {
                  e.printStackTrace();
                  t.debug(e.getMessage()); //$NON-NLS-1$
               }
            }
         }
      }
      return bytesTemplateFile;
   }

   /**
    * Test main for creation of the html-file
    *
    * @param args
    * @throws Exception
    */
   public static void main(String[] args) throws Exception
   {
      // Standalone run against a local "fileTemplate" directory and the classpath resources. It
      // logs to stdout instead of a transaction log.
      String templateId = "test1";
      String languageCode = "en";
      String directory = "fileTemplate";
      System.out.println("BaseDirectory: " + directory);
      if (directory == null || directory.isEmpty())
      {
         throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, new Exception("Configured BaseDirectory is EMPTY or NULL!"));
      }
      String templateFileName = "PatientAgreementUseCaseTemplate.html";
      System.out.println("TemplateFileName: " + templateFileName);
      if (templateFileName == null || templateFileName.isEmpty())
      {
         throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, new Exception("Template has no FileName!"));
      }

      // search for the fileextension of the file-template
      int indexOfFileExtension = templateFileName.lastIndexOf(".");
      if (indexOfFileExtension < 0)
      {
         throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, new Exception("Filename of Template has no FileExtension!"));
      }
      String templateFileExtension = templateFileName.substring(indexOfFileExtension);
      System.out.println("TemplateFileExtension: " + templateFileExtension);
      if (templateFileExtension == null || templateFileExtension.isEmpty())
      {
         throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, new Exception("FileExtension of Template is invalid!"));
      }

      // get the mime-type of the filetemplate
      String templateMimeType = "text/html";
      System.out.println("TemplateMimeType: " + templateMimeType);
      if (templateMimeType == null || templateMimeType.isEmpty())
      {
         throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, new Exception("Template has no MimeType!"));
      }

      // spirit classpath
      String resources = "com/lanbelor/filetemplates";
      byte[] fileBytes = null; // the containing bytes from the file

      // test values
      HashMap<String, String> values = new HashMap<>(0);
      values.put(FileTemplateValue.PatientFirstName.name(), "Gustav");
      values.put(FileTemplateValue.PatientLastName.name(), "<script>alert('Hi');</script>");
      values.put(FileTemplateValue.UseCaseDescription.name(), "Dies ist das neue ultra tolle mega Konzept, welches all Ihre Sorgen vergessen l\u00e4sst!");

      // put the values together
      Properties customProperties = new Properties();
      for (Map.Entry<String, String> currentEntry : values.entrySet())
      {
         // we don't know where the properties came from, so let's escape it to prevent the HTML from being broken by bad input data.
         String valueToAdd = escapeHtmlWithAllowedEntities(currentEntry.getValue());
         if (valueToAdd != null)
         {
            customProperties.put(currentEntry.getKey(), valueToAdd);
         }
      }
      fileBytes = getTemplateFile(directory, templateFileName, resources, new STLSoapSysOut());
      if (fileBytes != null)
      {
         System.out.println("translateLabelsInHTML");
         // now we have the containing bytes of the file --> translate the labels in the html
         String stringTemplateHtml = new String(fileBytes, "UTF-8");
         // Uses the three-argument overload, which takes no language properties folder path.
         String stringTranslatedHtml = FileTemplateCreator.translateLabelsInHTML(stringTemplateHtml, "en", customProperties);
         System.out.println(stringTranslatedHtml);

         // now we need to store the translated html again with the given filename
         byte[] byteTranslatedHtml = stringTranslatedHtml.getBytes("UTF-8");

         // Writes to the working directory under the template's file name, replacing any existing
         // file there.
         Files.write(Paths.get(templateFileName), byteTranslatedHtml);
      }

   }

   /**
    * Escapes HTML except '<b>', '</b>', '<p>', '</p>' and '<br>'.
    * 
    * @param text the text to escape
    * @return the escaped text, or null if text is null
    */
   protected static String escapeHtmlWithAllowedEntities(String text)
   {
      // Returns null for null input. The handler relies on this to skip null values.
      String escaped = StringEscapeUtils.escapeHtml(text);
      if (escaped == null)
      {
         return null;
      }
      // Only these exact lowercase tags without attributes are restored. For example, "<b>x</b> &
      // <i>" becomes "<b>x</b> &amp; &lt;i&gt;", while "<B>" or "<p class=a>" stay escaped.
      return escaped
         // some entity strings we want to allow
         .replace("&lt;b&gt;", "<b>").replace("&lt;/b&gt;", "</b>").replace("&lt;p&gt;", "<p>").replace("&lt;/p&gt;", "</p>").replace("&lt;br&gt;", "<br>");
   }
}
