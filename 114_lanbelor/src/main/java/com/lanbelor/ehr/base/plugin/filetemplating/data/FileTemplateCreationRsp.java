/*
 * Carries the outcome of a file-template creation back to the caller as one url string, which
 * stays null unless passed to the constructor or setter.
 */
package com.lanbelor.ehr.base.plugin.filetemplating.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class FileTemplateCreationRsp extends EhrResponseBase
{
   private static final long serialVersionUID = 4398369074215294073L;

   protected String url = null;

   public FileTemplateCreationRsp()
   {
      super();
   }

   public FileTemplateCreationRsp(String url)
   {
      super();
      this.url = url;
   }

   @Override
   public String toString()
   {
      StringBuilder sb = toStringBaseRsp(getClass());
      // Appended after the base response text, so a response made with the no-argument constructor
      // prints "Url: null".
      sb.append("Url: " + this.url);
      sb.append("\n");

      return sb.toString();
   }

   /**
    * @param url the url to set
    */
   public void setUrl(String url)
   {
      this.url = url;
   }

   /**
    * @return the url
    */
   public String getUrl()
   {
      return this.url;
   }
}
