package com.lanbelor.cdd.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.iterator.XdsIteratorDocChilds;
import com.lanbelor.xds.query.metadata.AssociationItem;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * Helper Class to determine Delete- and UpdateLists from a given XdsDocs or List of DocumentItems
 * 
 *
 */
public final class DocumentListBuilder {
  /**
   * Null means no document set id is matched. Updates are then never collected, and ELGA deletes
   * fall back to the timestamp.
   */
  private String ownDocSetId = null;
  /**
   * Only consulted by ELGA deletes when no document set id is given. Null together with a null id
   * keeps every document.
   */
  private Date timestamp = null;




  /**
   * list of documents to delete
   */
  private final ArrayList<DocumentItem> docs2Delete = new ArrayList<>();

  /**
   * list of association items to delete
   */
  private final ArrayList<AssociationItem> assocs2Delete = new ArrayList<>();
  /**
   * list of submission sets to delete
   */
  private final ArrayList<SubmissionSetItem> subSets2Delete = new ArrayList<>();
  /**
   * list of submission sets that may be deleted <br>
   * to be checked if other records dependent from this sub-set exist
   */
  private final HashMap<String, List<DocumentItem>> mapSubSetsOfKeepDocs = new HashMap<>();
  /**
   * Submission sets shared by several documents. Each is deleted only if no kept document refers
   * to it, checked once all documents have been processed.
   */
  private final ArrayList<SubmissionSetItem> listCheckDelSubSets = new ArrayList<>();




  /**
   * list of documents to update
   */
  private final ArrayList<XdsDoc> docs2Update = new ArrayList<>();

  /**
   * Shared by the update and delete passes. It counts children too, including documents that are
   * later skipped.
   */
  private int docCntTotal = 0;
  private final STL stl;


  /**
   * @param sDocSetId document set id to check against (can be {@code null})
   * @param oTimestamp document timestamp to check against (can be {@code null})
   * @param stl transaction log
   */
  public DocumentListBuilder(final String sDocSetId, final Date oTimestamp, final STL stl) {
    if (sDocSetId != null) {
      // Unescaped so that an id carrying "&amp;" matches the plain form in reference lists and
      // UUIDs, e.g. "a&amp;b" becomes "a&b".
      ownDocSetId = sDocSetId.replace("&amp;", "&");
    }
    timestamp = oTimestamp;

    this.stl = stl;
  }

  /**
   * determine if any of the XdsDocs in XdsDocs is an update for this document set
   * 
   * @param xdsDocs
   * @throws SException
   */
  public void determineUpdateItems(final XdsDocs xdsDocs) throws SException {
    for (XdsDoc doc : xdsDocs) {
      isUpdateItem(doc);
    }
  }

  /**
   * affiliate doc as update item if it is one and check for Childs again recursively
   * 
   * @param doc the Xds Document to check for referenceIdList
   * @throws SException
   */
  private void isUpdateItem(final XdsDoc doc) throws SException {
    // Counted before any filter, so skipped documents still add to the total.
    docCntTotal++;

    // Boolean.valueOf yields false for null or any text other than "true" in any case, so a
    // missing flag skips the document and all its children.
    Boolean elgaFlag =
        Boolean.valueOf((String) XdsDoc.T_ElgaFlag.read(doc, true).value());
    if (!elgaFlag.booleanValue()) {
      final String docUUID = doc.getUUID(true);
      stl.warn("Found document (uuid: " + docUUID
          + ") with ElgaFlag == FALSE --> will not add to updateList !!!");
      return;
    }

    List<String> refIdList = doc.getRefIdList(false);
    // A null or empty list is logged as an error, and the document is skipped together with its
    // children.
    if ((refIdList == null) || (refIdList.size() == 0)) {
      stl.error("docUUID '" + doc.getUUID(false) + "' has no refIdList --> doc will not be treated.");
      return;
    }

    // Children are visited only below a matching parent. A matching child under a non-matching
    // parent is never reached.
    if ((ownDocSetId != null) && hasOwnDocSetId(refIdList)) {
      // note the document as update
      docs2Update.add(doc);


      // now also note all children --> toplevel doc is dependent from SubSet - so also all of it's
      // children are

      // check for childs
      XdsIteratorDocChilds itChildsDocs = doc.iteratorDocChilds();
      while (itChildsDocs.hasNext()) {
        XdsDoc docChild = (XdsDoc) itChildsDocs.nextXObj();
        // Each child goes through the same count, flag and reference checks on its own.
        isUpdateItem(docChild);
      }

    }
  }

  /**
   * determines a list of all documents which need to be deleted (simple document id compare)
   * 
   * @param docs
   * @throws Exception
   */
  public void determineDeleteItems(final List<DocumentItem> docs) throws Exception {
    determineDeleteItems(docs, false, false);
    checkSubSetsToDelete();
  }

  /**
   * determines a list of all documents which need to be deleted (ordered+graceperiod order in
   * ELGA/GDA case)<br>
   * in addition to that also sets up a list of all submission sets to delete - when these are
   * empty
   * 
   * @param docs List of DocumentItems retrieved
   * @param isDeprecatedCheck if == true throw exception when document to delete is not deprecated
   * @throws Exception
   */
  public void determineDeleteItemsELGA(final List<DocumentItem> docs,
      final boolean isDeprecatedCheck) throws Exception {
    determineDeleteItems(docs, true, isDeprecatedCheck);
    checkSubSetsToDelete();
  }



  /**
   * determines a list of all documents which need to be deleted<br>
   * in addition to that also sets up a list of all submission sets to delete - when these are
   * empty
   * 
   * @param docs List of all DocumentItems retreived
   * @param isELGA = ({@code true}) check referenceIdList or creationTime against the order<br>
   *        = (false) simple equals check for document id
   * @param isDeprecatedCheck if == true throw exception when document to delete is not deprecated
   * @throws Exception
   */
  private void determineDeleteItems(final List<DocumentItem> docs, final boolean isELGA,
      final boolean isDeprecatedCheck) throws Exception {
    // The submission-set check runs once after the top-level call, in checkSubSetsToDelete.
    for (DocumentItem doc : docs) {
      docCntTotal++;

      // check if document hast to be deleted
      boolean deleteDoc = false;
      if (isELGA) {
        deleteDoc = checkDocumentDeleteELGA(doc);
      }
      else {
        deleteDoc = checkDocumentDelete(doc);
      }

      // With the deprecation check on, the first matching non-deprecated document aborts the run.
      // The lists keep whatever was added before it.
      if (deleteDoc) {
        // if not deprecated throw Exception
        if (isDeprecatedCheck
            && (!doc.getDocumentStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated"))) {
            throw new Exception( "Document " + doc.getUUID() +" is not deprecated and can not be deleted!");
        }
        docs2Delete.add(doc);

        // for non-ELGA calls the child documents are discarded
        if (!isELGA) {
          // This runs before the recursive call below, so children of a deleted document are
          // neither checked nor counted. It also changes the DocumentItem passed in.
          doc.getChildDocuments().clear();
        }

        assocs2Delete.addAll(doc.getAssociationItems());

        SubmissionSetItem subSet = doc.getSubmissionSet();
        if (subSet != null) {
          // A single-submission set goes straight to the delete list. A shared one waits until the
          // kept documents are known.
          if (subSet.isSingleSubmission()) {
            // if a SubSet is only for ONE Submission then also this one should be deleted
            subSets2Delete.add(subSet);
          }
          else {
            // subset is multi for several Docs - need to check later what needs to be deleted
            listCheckDelSubSets.add(subSet);
          }
        }
      }
      else {
        // Doc is kept and may refer to a Sub-Set wanted to be deleted later
        this.add2KeepDocSubSetMap(doc);
      }

      // also determine for Childrens
      determineDeleteItems(doc.getChildDocuments(), isELGA, isDeprecatedCheck);
    }
  }

  /**
   * adds every shared submission set that no kept document refers to to the delete list
   */
  private void checkSubSetsToDelete() {
    // delete all SubSets which have no Documents at all to keep
    for (SubmissionSetItem subSet : listCheckDelSubSets) {
      // Matched by UUID only. The set is deleted only if no kept document points to it.
      String subSetId = subSet.getUUID();

      // check if MapSubset contains SubSet
      if (!mapSubSetsOfKeepDocs.containsKey(subSetId) && !subSets2Delete.contains(subSet)) {
        // not in map --> not kept --> delete
        subSets2Delete.add(subSet);
      }
    }
  }

  /**
   * check if document hast to be deleted through document id compare
   * 
   * @param doc the DocumentItem to check if it has to be deleted
   * @return {@code true} if references OrderDoc (document has to be deleted)
   */
  private boolean checkDocumentDelete(final DocumentItem doc) {
    // A null id never matches, since equals(null) is false.
    boolean match = doc.getUUID().equals(ownDocSetId);
    stl.trace("Single DocumentDelete: docUUID '" + doc.getUUID() + "' equals orderDocId '"
        + ownDocSetId + "' : " + match);
    return match;
  }

  /**
   * check if document hast to be deleted<br>
   * when docSetId is set in Order --> check if document contains it in its referenceIdList
   * otherwise if timestamp is set check if creationTime of document <= timestamp (grace-period)
   * 
   * @param doc the DocumentItem to check if it has to be deleted
   * @return {@code true} for Delete; {@code false} to keep the document
   */
  private boolean checkDocumentDeleteELGA(final DocumentItem doc) {
    boolean deleteDoc = false;
    // The document set id wins over the timestamp. With neither set, nothing is deleted.
    if (ownDocSetId != null) {
      deleteDoc = hasOwnDocSetId(doc.getReferenceIdList());
    }
    else if (timestamp != null) {
      deleteDoc = isBefore(doc.getCreationTimeCalendar(), doc.getObjectType(), doc.getUUID());
    }
    return deleteDoc;
  }

  /**
   * checks for equality of OrderDocID with given referenceIds
   * 
   * @return {@code true} when order docId is contained in given referenceId list
   */
  private boolean hasOwnDocSetId(final List<String> refIds) {
    // A null list counts as no match. contains uses equals, so case and whitespace must match
    // exactly.
    if (refIds != null) {
      boolean match = refIds.contains(ownDocSetId);
      stl.debug("Order docId    :  " + ownDocSetId);
      stl.debug("ReferenceIdList: " + refIds);
      stl.debug("ReferenceIdList contains OrderId (ownDocSetId): " + match);
      return match;
    }
    return false;
  }

  /**
   * used for deletes only<br>
   * <br>
   * check if given Document creationTime is not after order timestamp
   * 
   * @param creationTime the creation time of the document (can be {@code null})
   * @param objectType
   * @param uuid
   * @return {@code true} if creationTime <= order timestamp, or if there is no creationTime and
   *         the entry is an ODD entry
   */
  private boolean isBefore(final Calendar creationTime, final String objectType,
      final String uuid) {
    // Calendar.compareTo compares instants in milliseconds, so the default time zone here does not
    // shift the result.
    Calendar cal = Calendar.getInstance();
    cal.setTime(timestamp);
    stl.debug("Order Timestamp: " + cal.getTime() + " doc uuid :" + uuid + ", creationTime :"
        + creationTime + ", objType :" + objectType);

    // Without a creationTime, only entries of the ODD object type below are deleted. Any other
    // type is kept and warned about.
    if (creationTime == null) {
      // ODD entries without creationTime are deleted
      if ("urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248".equals(objectType)) {
        return true;
      }
      stl.warn("having metadata entry without creationTime but objType '" + objectType
          + "' is NO ODD (" + "urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248"
          + ") entry - do not delete non ODD metadata entry without creationTime");
      return false;
    }

    // also true when creationTime equals the order timestamp
    int x = creationTime.compareTo(cal);
    // Equal times count as older. A creationTime of 10:00:00.000 against an order timestamp of
    // 10:00:00.000 deletes, while 10:00:00.001 keeps.
    boolean older = x <= 0;
    stl.debug("Document is older than Order Timestamp: " + older);
    return older;
  }


  /**
   * add the document to the map<subSetUUId, docs> of submission sets that have documents which
   * are kept
   * 
   * @param doc
   */
  private void add2KeepDocSubSetMap(final DocumentItem doc) {

    // Documents without a submission set cannot keep any set alive, so they are not recorded.
    if( doc.getSubmissionSet() == null ){
        
        return;
    }
    
    String subSetUUID = doc.getSubmissionSet().getUUID();

    // check if entry is in Map
    List<DocumentItem> docs4SubSet = mapSubSetsOfKeepDocs.get(subSetUUID);
    if (docs4SubSet == null) {
      // map doesn't contain entry - get an new empty List
      docs4SubSet = new ArrayList<>();
    }

    docs4SubSet.add(doc);

    // store back to map
    mapSubSetsOfKeepDocs.put(subSetUUID, docs4SubSet);
  }

  /**
   * These getters return the internal lists themselves, so changes by the caller affect this
   * builder.
   */
  public ArrayList<DocumentItem> getDocs2Delete() {
    return docs2Delete;
  }

  public ArrayList<AssociationItem> getAssocs2Delete() {
    return assocs2Delete;
  }

  public ArrayList<SubmissionSetItem> getSubSets2Delete() {
    return subSets2Delete;
  }


  /**
   * @return total number of documents checked (including child documents)
   */
  public int getDocCntTotal() {
    return docCntTotal;
  }

  /**
   * only used for deleteLists - not for UpdateLists!!
   * 
   * @return {@code true} if delete list is empty
   */
  public boolean deleteListEmpty() {
    // Looks only at documents. Associations and submission sets are not checked.
    return docs2Delete.size() == 0;
  }

  /**
   * only used for UpdateLits!!
   * 
   * @return {@code true} if update list is empty
   */
  public boolean updateListEmpty() {
    return docs2Update.size() == 0;
  }

  public ArrayList<XdsDoc> getDocs2Update() {
    return docs2Update;
  }
}
