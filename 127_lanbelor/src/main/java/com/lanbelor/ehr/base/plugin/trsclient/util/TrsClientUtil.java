/*
 * Turns treatment records into TreatmentData objects and decides whether each treatment has
 * expired. createTreatmentData formats the record's creation instant as text with the shared
 * dateFormat, then calls checkExpired only when checkValidityTime is set. checkExpired parses that
 * text back, finds a validity window from a per-call override or from the treatment type's
 * configured window, and writes the expiration date and expired flag. Set the treatment types, the
 * flag and any custom formatter before converting, because every call reads them. All parsing and
 * formatting lock on dateFormat, since the formatter object can be shared.
 */
package com.lanbelor.ehr.base.plugin.trsclient.util;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.plugin.trsclient.TrsClientEBPCfg;
import com.lanbelor.ehr.base.plugin.trsclient.config.TreatmentType;
import com.lanbelor.ehr.base.plugin.trsclient.config.TreatmentTypes;
import com.lanbelor.ehr.base.plugin.trsclient.data.TreatmentData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.wstrust.claims.TRContainer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.joda.time.DateTime;

public class TrsClientUtil {
  /**
   * Static, so every instance that keeps the default uses this one formatter object, and the
   * synchronized blocks on dateFormat also serialize calls across those instances. The pattern
   * gives 14-digit stamps such as 20210101120000, read and written in the JVM default time zone.
   */
  protected final static SimpleDateFormat DATE_FORMAT_DEFAULT = new SimpleDateFormat("yyyyMMddHHmmss");
  /**
   * Replacing it changes both how checkExpired parses creation dates and how createTreatmentData
   * writes them, so stored creation dates must follow the new pattern.
   */
  protected SimpleDateFormat dateFormat = DATE_FORMAT_DEFAULT;
  /**
   * Keys are lookup names. getTreatmentType falls back to matching each TreatmentType's value, so
   * codes such as "K102" also resolve.
   */
  protected Map<String, TreatmentType> treatmentTypes = new HashMap(0);
  /**
   * Only gates the call made in createTreatmentData. Direct calls to checkExpired ignore it.
   */
  protected boolean checkValidityTime = false;
  /**
   * May be null, in which case debug drops every message.
   */
  protected STL stl;


  public TrsClientUtil() {
  }

  public TrsClientUtil(TrsClientEBPCfg config) {
    this(config, null);
  }


  /**
   * A null config fails at once. If the config has no treatment types, the empty default map stays
   * in place.
   */
  public TrsClientUtil(TrsClientEBPCfg config, STL stl) {
    if (config == null) {
      throw new IllegalArgumentException("Given config is NULL!");
    }
    setCheckValidityTime(config.isCheckValidityTime());
    TreatmentTypes treatmentTypes = config.getTreatmentTypes();
    if (treatmentTypes != null) {
      setTreatmentTypes(treatmentTypes.getTreatmentTypes());
    }
    this.stl = stl;
  }

  /**
   * The map reference is stored as given, and it may be null, because getTreatmentType checks for
   * that.
   */
  public TrsClientUtil(Map<String, TreatmentType> treatmentTypes, boolean checkValidityTime, STL stl) {
    setCheckValidityTime(checkValidityTime);
    setTreatmentTypes(treatmentTypes);
    this.stl = stl;
  }

  public TrsClientUtil(Map<String, TreatmentType> treatmentTypes, boolean checkValidityTime) {
    this(treatmentTypes, checkValidityTime, null);
  }

  /**
   *
   * @param treatments
   * @param treatmentValidityInMillis is used if not -1, if -1 the validityTimeInMillis for the correct TreatmentType is used!
   */
  public void checkExpired(List<TreatmentData> treatments, long treatmentValidityInMillis) {
    // A null or empty list does nothing. Null elements are passed on, and the single-treatment
    // overload skips them.
    if (treatments != null && !treatments.isEmpty()) {
      for (TreatmentData currentTreatment : treatments) {
        checkExpired(currentTreatment, treatmentValidityInMillis);
      }
    }
  }

  /**
   *
   * @param treatment
   * @param treatmentValidityInMillis is used if not -1, if -1 the validityTimeInMillis for the correct TreatmentType is used!
   */
  public void checkExpired(TreatmentData treatment, long treatmentValidityInMillis) {
    // A null treatment, a missing or empty creation date, or an unparseable one leaves the expired
    // flag and the expiration date untouched.
    if (treatment != null) {
      String creationDateFromTreatment = treatment.getCreationDate();
      debug("creationDateFromTreatment: " + creationDateFromTreatment);
      if (creationDateFromTreatment != null && !creationDateFromTreatment.isEmpty()) {
        Date creationDate = null;
        try {
          synchronized (dateFormat) {
            creationDate = dateFormat.parse(creationDateFromTreatment);
          }
        } catch (ParseException e) {
          e.printStackTrace();
        }
        if (creationDate != null) {
          String type = treatment.getType();
          debug("type: " + type);
          TreatmentType treatmentTypeFound = getTreatmentType(type);
          // An unknown type keeps 0, which means no expiration unless the caller overrides it.
          long validityTimeInMillisForType = 0;
          if (treatmentTypeFound != null) {
            validityTimeInMillisForType = treatmentTypeFound.getValidityTimeInMillis();
          }
          // -1 is the only value that means "use the type's window". Any other value, including 0
          // or a negative one, replaces it. For example, a type window of 259200000 with an
          // override of 3600000 uses 3600000.
          if (treatmentValidityInMillis != -1) {
            debug("Client overwrite validityTimeInMillisForType: " + validityTimeInMillisForType + " with treatmentValidityInMillis: " + treatmentValidityInMillis);
            validityTimeInMillisForType = treatmentValidityInMillis;
          }
          debug("validityTimeInMillisForType: " + validityTimeInMillisForType);
          // Only a positive window triggers the check. A zero or negative window falls to the else
          // branch.
          if (validityTimeInMillisForType > 0) {
            long dateCreationMillis = creationDate.getTime();
            debug("dateCreationMillis: " + dateCreationMillis);
            // Example: a creation stamp of 20210101120000 plus 259200000 ms (72 hours) gives
            // 20210104120000. A window near Long.MAX_VALUE wraps the sum negative, and the
            // treatment then counts as expired.
            long dateExpirationMillis = dateCreationMillis + validityTimeInMillisForType;
            debug("dateExpirationMillis: " + dateExpirationMillis);
            Date dateExpiration = new Date(dateExpirationMillis);
            debug("dateExpiration: " + dateExpiration);
            synchronized (dateFormat) {
              // The expiration date is written in the same pattern as the creation date, so with
              // the default pattern the milliseconds are dropped.
              treatment.setExpirationDate(dateFormat.format(dateExpiration));
            }
            Date dateNow = new Date();
            debug("dateNow: " + dateNow);
            long dateNowMillis = dateNow.getTime();
            debug("dateNowMillis: " + dateNowMillis);
            // Only a time strictly later than the expiration counts as expired. At the exact
            // millisecond the treatment is still valid.
            if (dateNowMillis > dateExpirationMillis) {
              debug("expired true");
              treatment.setExpired(true);
            } else {
              debug("expired false");
              treatment.setExpired(false);
            }
          } else {
            // do not check expiration
            debug("no validityTimeInMillisForType set -> do not check expiration");
            // The flag is cleared, but any expiration date already on the treatment is left as it
            // was.
            treatment.setExpired(false);
          }
        }
      }
    }
  }

   /**
    * The result keeps the input order with one new entry per container. A null list throws
    * NullPointerException from the loop.
    */
   public List<TreatmentData> createTreatmentDataList(List<TRContainer> trContainerList, long treatmentValidityInMillis) {
    List<TreatmentData> treatmentDataList = new ArrayList();
    for (TRContainer trContainer : trContainerList) {
      treatmentDataList.add(createTreatmentData(trContainer, treatmentValidityInMillis));
    }
    return treatmentDataList;
  }
      
  public TreatmentData createTreatmentData(TRContainer trContainer, long treatmentValidityInMillis) {
    // The container and its date must be non-null, or this line throws.
    DateTime trDate = trContainer.getTRTrdate(); 
    Date creationDate = trDate.toDate();
    // The text depends on the JVM default zone, so the same instant gives different strings on
    // hosts in different zones.
    final String creationDateSystemTimeZone;
    synchronized (dateFormat) {
      creationDateSystemTimeZone = dateFormat.format(creationDate);
    }
    TreatmentData treatmentData = new TreatmentData(trContainer.getTRTrid(), trContainer.getTRTrstatus(), trContainer.getIdentMethod(), trContainer.getTRTrtype(), trContainer.getTRPatientId(), trContainer.getTRProviderOid(), trContainer.getTRProviderDelegatorOid(), creationDateSystemTimeZone);
    // Without the flag, the expired flag and expiration date keep whatever TreatmentData's
    // constructor gave them.
    if (checkValidityTime) {
      checkExpired(treatmentData, treatmentValidityInMillis);
    }
    return treatmentData;
  }

  public SimpleDateFormat getDateFormat() {
    return dateFormat;
  }

  /**
   * The class locks on this object only inside its own methods. Other code using the same
   * formatter does not take part in that locking.
   */
  public void setDateFormat(SimpleDateFormat dateFormat) {
    this.dateFormat = dateFormat;
  }

  public Map<String, TreatmentType> getTreatmentTypes() {
    return treatmentTypes;
  }

  public void setTreatmentTypes(Map<String, TreatmentType> treatmentTypes) {
    this.treatmentTypes = treatmentTypes;
  }

  public boolean isCheckValidityTime() {
    return checkValidityTime;
  }

  public void setCheckValidityTime(boolean checkValidityTime) {
    this.checkValidityTime = checkValidityTime;
  }

  /**
   * Looks the treatment type up by key first, then by value.
   *
   * @param treatmentTypeToGet
   * @return null if not found
   */
  public TreatmentType getTreatmentType(String treatmentTypeToGet) {
    TreatmentType treatmentTypeToReturn = null;
    debug("treatmentTypeToGet: " + treatmentTypeToGet);
    // Needs a non-empty map and a non-empty type; otherwise it returns null. An exact key match
    // wins first, then a linear scan of values. Example: "K102" is not a key, but it matches the
    // entry stored under "treatmentTypeAmbulant" in main. If several types share a value, the
    // first one in map iteration order is returned.
    if (this.treatmentTypes != null && !this.treatmentTypes.isEmpty() && treatmentTypeToGet != null && !treatmentTypeToGet.isEmpty()) {
      TreatmentType treatmentTypeFound = this.treatmentTypes.get(treatmentTypeToGet);
      if (treatmentTypeFound != null) {
        treatmentTypeToReturn = treatmentTypeFound;
      } else {
        for (TreatmentType currentTreatmentType : treatmentTypes.values()) {
          String currentTreatmentTypeValue = currentTreatmentType.getValue();
          debug("currentTreatmentTypeValue: " + currentTreatmentTypeValue);
          if (Objects.equals(treatmentTypeToGet, currentTreatmentTypeValue)) {
            treatmentTypeToReturn = currentTreatmentType;
            debug("found!");
            break;
          }
        }
      }
    }
    return treatmentTypeToReturn;
  }

  public TreatmentType getTreatmentTypeAdmission() {
    // Resolves only if the map holds this exact key, or a type whose value equals it.
    return getTreatmentType("treatmentTypeAdmission");
  }

  public TreatmentType getTreatmentTypeAmbulant() {
    return getTreatmentType("treatmentTypeAmbulant");
  }

  public TreatmentType getTreatmentTypeDischarge() {
    return getTreatmentType("treatmentTypeDischarge");
  }

  public TreatmentType getTreatmentTypeDelegation() {
    return getTreatmentType("treatmentTypeDelegation");
  }

  public STL getStl() {
    return stl;
  }

  public void setStl(STL stl) {
    this.stl = stl;
  }

  /**
   * Prefixes each message so that its source can be told apart in a shared log.
   */
  protected void debug(String msg) {
    if (stl != null) {
      stl.debug("TrsClientUtil: " + msg);
    }
  }

  /**
   * Builds four treatment types, of which only the ambulant one has a positive window. It then
   * checks a "K102" treatment created at 20210101120000 and prints the result.
   */
  public static void main(String[] args) throws CodeSystemException {
    STL stl = new STLSysOut();
    Map<String, TreatmentType> treatmentTypes = new HashMap(0);
    TreatmentType treatmentType = null;

    treatmentType = new TreatmentType();
    treatmentType.setAttribute("key", "treatmentTypeAdmission");
    treatmentType.setAttribute("value", "K101");
    treatmentType.setAttribute("validityTimeInMillis", "0");
    treatmentType.afterInitCS();
    treatmentTypes.put(treatmentType.getKey(), treatmentType);

    treatmentType = new TreatmentType();
    treatmentType.setAttribute("key", "treatmentTypeAmbulant");
    treatmentType.setAttribute("value", "K102");
    treatmentType.setAttribute("validityTimeInMillis", "259200000"); // 3 Tage
    treatmentType.afterInitCS();
    treatmentTypes.put(treatmentType.getKey(), treatmentType);

    treatmentType = new TreatmentType();
    treatmentType.setAttribute("key", "treatmentTypeDischarge");
    treatmentType.setAttribute("value", "K103");
    treatmentType.setAttribute("validityTimeInMillis", "0");
    treatmentType.afterInitCS();
    treatmentTypes.put(treatmentType.getKey(), treatmentType);

    treatmentType = new TreatmentType();
    treatmentType.setAttribute("key", "treatmentTypeDelegation");
    treatmentType.setAttribute("value", "K104");
    treatmentType.setAttribute("validityTimeInMillis", "0");
    treatmentType.afterInitCS();
    treatmentTypes.put(treatmentType.getKey(), treatmentType);

    boolean checkValidityTime = true;
    // Validity checking is on, although checkExpired below is called directly, so the flag does
    // not affect it.
    TrsClientUtil trsClientUtil = new TrsClientUtil(treatmentTypes, checkValidityTime, stl);
     
    TreatmentData treatmentData = new TreatmentData();
    treatmentData.setCreationDate("20210101120000");
    treatmentData.setType("K102");
    
    // The -1 makes the type's window apply, and "K102" resolves through the value fallback. Run
    // more than that window after the creation stamp, it sets expired to true.
    trsClientUtil.checkExpired(treatmentData, -1);
    stl.debug(treatmentData);
    
  }
}
