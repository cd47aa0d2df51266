/*
 * Pairs a file with the behavior that governs it, plus the session and application IDs passed to
 * SDSObjBase. SDSRefObj builds these objects and reads fileRef and fsBehavior back from them.
 */
package com.lanbelor.ehr.base.plugin.dataStore.handler.store;

import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSFsBehavior;

import java.io.File;

public class SDSFsObj extends SDSObjBase
{
  
 private SDSFsBehavior fsBehavior = null;
 private File          fileRef = null;
 
 /**
  * Package-private, so only classes in this package can create it.
  */
 SDSFsObj(File fileRef, SDSFsBehavior fsBehavior, String sessionID, String appName)
 {
   super(sessionID, appName);
   this.fileRef = fileRef;
   this.fsBehavior = fsBehavior;
 }

public SDSFsBehavior getFsBehavior() {
  return fsBehavior;
}

public void setFsBehavior(SDSFsBehavior fsBehavior) {
  this.fsBehavior = fsBehavior;
}

public File getFileRef() {
  return fileRef;
}

public void setFileRef(File fileRef) {
  this.fileRef = fileRef;
}

@Override
public String toString()
{
  // Needs a non-null fileRef, because getAbsolutePath is called on it; a null fsBehavior just
  // prints as null.
  return fsBehavior +
         ", appName:"        +getAppName()+
         ", sessionID:"      +getSessionID()+
         ", fileRef:"        +fileRef.getAbsolutePath();
}

}
