/*
 * Holds one file's name and content, plus an optional size and creation time. The content can be
 * given as raw bytes or as Base64 text, either as a string or as ASCII bytes; the text forms are
 * decoded only on the first getContent call, and the result is kept.
 */
package com.lanbelor.archive.client;

import java.util.Base64;
import java.util.Date;

public class FileContainer {
   private byte[]   content         = null;
   private String   contentBase64   = null;
   private byte[]   contentBase64Bytes = null;
   private String   name            = null;
   private long     size            = 0;
   private Date     creationTime    = null;

   public FileContainer() {
   }

   public FileContainer(byte[] pContent, String pName) {
      content  = pContent;
      name     = pName;
   }

    public FileContainer( byte[] pContent, String pName, long pSize, Date pCreationTime) {
        content     = pContent;
        name        = pName;
        size        = pSize;
        creationTime= pCreationTime;
    }


   public byte[] getContent() {
      // Decoding runs only while content is still null. If both Base64 forms are set, the byte
      // form is decoded second and wins. Each source is cleared once decoded, and the MIME decoder
      // skips line breaks in the text.
      if(content == null) {
         if(contentBase64 != null) {
            content = Base64.getMimeDecoder().decode(contentBase64);
            contentBase64 = null;
         }
         if(contentBase64Bytes != null) {
            content = Base64.getMimeDecoder().decode(contentBase64Bytes);
            contentBase64Bytes = null;
         }
      }
      return content;
   }

   public void setContent(byte[] content) {
      this.content = content;
   }

   public void setContentBase64(String pContentBase64) {
      contentBase64 = pContentBase64;
   }

   public void setContentBase64Bytes(byte[] pContentBase64Bytes) {
      contentBase64Bytes = pContentBase64Bytes;
   }

   public String getName() {
      return name;
   }
   
   public void setName(String name) {
      this.name = name;
   }

   public long getSize() {
      return size;
   }

   public void setSize(long pSize) {
      size = pSize;
   }

   public Date getCreationTime() {
      return creationTime;
   }

   public void setCreationTime(Date pCreationTime) {
      creationTime = pCreationTime;
   }

   public String getExtension() {
      String ret = null;
      // The index check requires a dot after the first character. So "scan.dcm" gives "dcm",
      // "a.tar.gz" gives "gz", and ".hidden" or a name without a dot gives null.
      if(name != null && name.indexOf(".") > 0) {
         ret = name.substring(name.lastIndexOf(".")+1, name.length());
      }

      return ret;
   }

}
