package com.lanbelor.ehr.base.plugin.filetemplating.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.util.HashMap;

/**
 * Request to create a filetemplate.
 */
public class FileTemplateCreationRq extends EhrRequestBase
{
   /**
    * Serializable request, transferred through GWT RPC to the file templating handler.
    */
   private static final long serialVersionUID = 1648361535996666564L;

   /**
    * HashMap containing the values which should replace the respective placeholders on the template since they are in the given language.
    */
   protected HashMap<String, String> values = null;

   /**
    * The Id of the template which should be injected with the given values.
    */
   protected String templateId = null;

   /**
    * The language code of the values which should be injected into the template.
    */
   protected String languageCode = null;

   public FileTemplateCreationRq()
   {
      super();
   }

   /**
    * The map is stored as given, so later changes by the caller show up in this request.
    */
   public FileTemplateCreationRq(String templateId, HashMap<String, String> values, String languageCode)
   {
      this.templateId = templateId;
      this.values = values;
      this.languageCode = languageCode;
   }

   @Override
   public String toString()
   {
      StringBuffer sb = super.toStringBaseRequest(getClass());

      sb.append("templateId: " + this.templateId);
      sb.append("\n");

      sb.append("values: " + this.values);
      sb.append("\n");

      sb.append("languageCode: " + this.languageCode);
      sb.append("\n");

      return sb.toString();
   }

   public String getTemplateId()
   {
      return this.templateId;
   }

   public void setTemplateId(String templateId)
   {
      this.templateId = templateId;
   }

   public HashMap<String, String> getValues()
   {
      return this.values;
   }

   public void setValues(HashMap<String, String> values)
   {
      this.values = values;
   }

   public String getLanguageCode()
   {
      return this.languageCode;
   }

   public void setLanguageCode(String languageCode)
   {
      this.languageCode = languageCode;
   }
}
