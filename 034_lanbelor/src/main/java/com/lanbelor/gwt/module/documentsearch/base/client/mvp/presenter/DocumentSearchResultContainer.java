/*
 * Collects the search results for one patient and turns them into folder rows, document rows or
 * flat document lists for display. setContent is called once per result: results without a
 * destination are merged into one local content, and results with a destination are grouped under
 * that destination; the display flags are also reread from the module configuration on each call.
 * The row and list methods resolve a destination to its stored content, falling back to the local
 * content, build rows that pass the filter list, and drop documents that another document
 * references. When a main-context destination is stored, the other destinations' first results are
 * attached to its rows as linked entries. Rows capture the module, event bus, patient, destination
 * and handler held when they are built, so setContent and setDocumentViewEventHandler must run
 * before rows are requested.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.shared.EventBus;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.DateGroup;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchBaseModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.lanbelor.gwt.module.documentsearch.base.client.common.DocumentRelationResolver;
import com.lanbelor.gwt.module.documentsearch.base.client.event.DocumentViewEventHandler;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.FolderTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.XdsFolderTableRow;
import com.lanbelor.gwt.settings.client.dataobject.SettingProperties;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class DocumentSearchResultContainer
{
    /**
     * Filter rules checked by filterDocument. When null or empty, every document passes; otherwise
     * a document must match no exclude rule and at least one include rule.
     */
    private List<DocumentSearchResultContainerFilter>               documentFilterList      = null;

    /**
     * Passed into every row built afterwards; rows built earlier keep whatever handler was set at
     * their construction.
     */
    private DocumentViewEventHandler                                documentViewEventHandler= null;

    /**
     * Context from the latest setContent call, handed unchanged to every folder and document row
     * constructor.
     */
    private ModuleBase                                              moduleBase              = null;

    private EventBus                                                eventBus                = null;

    private EhrPatientClientDto                             selectedPatient         = null;

    private PatientSearchDestination                                patientDestination      = null;

    /**
     * Merged local result. The first local setContent stores the caller's object itself, and later
     * local results append their folders and documents into it, so that first object is changed in
     * place.
     */
    private PatientContentClientDto                         thisPatientContent      = null;

    /**
     * Consumer results per destination; each list gets one more entry per setContent call for that
     * key, and no list is ever empty. The map is created in the constructor and never replaced, so
     * it is never null.
     */
    private HashMap<DocumentSearchDestination, List<PatientContentClientDto>> consumerResultMap      = null;

    /**
     * Both flags are recomputed on every setContent call; if reading the configuration throws,
     * they keep their previous values (false before the first successful read).
     */
    private boolean                                                 isDisplayDeprecated     = false;

    private boolean                                                 isLIFO                  = false;

    private ArrayList<DateGroup>                                    dateGroups              = null;

    private SettingProperties                                       documentFavorites       = null;

    private List<SettingProperties>                                 documentFavoriteList    = null;


    /**
     * Without filters, filterDocument lets every document through.
     */
    public DocumentSearchResultContainer()
    {
        this(null);
    }

    public DocumentSearchResultContainer(List<DocumentSearchResultContainerFilter> documentFilterList)
    {
        // The list is kept by reference, so later changes to it by the caller affect filtering.
        this.documentFilterList = documentFilterList;
        consumerResultMap = new HashMap<DocumentSearchDestination, List<PatientContentClientDto>>();
    }

    public void setDocumentViewEventHandler(DocumentViewEventHandler documentViewEventHandler)
    {
        this.documentViewEventHandler = documentViewEventHandler;
    }

    public DocumentViewEventHandler getDocumentViewEventHandler()
    {
        return documentViewEventHandler;
    }

    /**
     * Stores one search result and the context rows will need. patientContent must be non-null:
     * with LIFO enabled its documents are read without a check, and a second local result has its
     * folders and documents read directly.
     */
    public void setContent(ModuleBase moduleBase, EventBus eventBus, EhrPatientClientDto selectedPatient, PatientSearchDestination patientDestination,
                           PatientContentClientDto patientContent, DocumentSearchDestination xdsConsumer)
    {
        this.moduleBase = moduleBase;
        this.eventBus = eventBus;
        this.selectedPatient = selectedPatient;
        this.patientDestination = patientDestination;

        // A destination means a consumer result to be grouped; null means a local result to be
        // merged.
        if (xdsConsumer != null)
        {
            List<PatientContentClientDto> patientContents = consumerResultMap.get(xdsConsumer);
            if (patientContents == null)
            {
                // The first result for a destination starts its list; later results for an equal
                // key are appended, so each list keeps every result in arrival order.
                patientContents = new ArrayList<PatientContentClientDto>();
                patientContents.add(patientContent);
                consumerResultMap.put(xdsConsumer, patientContents);
            }
            else
            {
                patientContents.add(patientContent);
            }
        }
        else
        {
            if (thisPatientContent == null)
            {
                // Kept by reference, not copied, so the later merges below change this same
                // object.
                thisPatientContent = patientContent;
            }
            else
            {
                // Missing lists on the stored content are created before appending. Example: a
                // first local result with 2 documents and a second with 3 leave 5 documents in the
                // stored content.
                if (patientContent.getFolders() != null)
                {
                    if (thisPatientContent.getFolders() == null)
                    {
                        thisPatientContent.setFolders(new ArrayList<FolderClientDto>());
                    }
                    thisPatientContent.getFolders().addAll(patientContent.getFolders());
                }
                if (patientContent.getDocuments() != null)
                {
                    if (thisPatientContent.getDocuments() == null)
                    {
                        thisPatientContent.setDocuments(new ArrayList<DocumentClientDto>());
                    }
                    thisPatientContent.getDocuments().addAll(patientContent.getDocuments());
                }
            }
        }

        try
        {
            // Each option needs both the configuration flag and the access right named after it;
            // either one false turns the option off. A configuration of another type or a null
            // moduleBase makes this throw, which is caught below.
            this.isDisplayDeprecated = ((DocumentSearchBaseModuleConfig) moduleBase.getModuleClientConfig()).isDisplayDeprecated() && moduleBase.getAuthorizationForAccess("isDisplayDeprecated");
            this.isLIFO = ((DocumentSearchBaseModuleConfig) moduleBase.getModuleClientConfig()).isLIFO() && moduleBase.getAuthorizationForAccess("isLIFO");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            GWT.log("", e);
        }

        // Reorders only the content just passed in. Its folders are shared with the stored content
        // because the merge added the same folder objects, so reordering a folder's documents also
        // updates the stored folders.
        if (isLIFO)
        {
            // The list before reordering is kept because its length tells how many entries the
            // merge appended to the stored list.
            ArrayList<DocumentClientDto> appendedDocuments = patientContent.getDocuments();
            patientContent.setDocuments(orderLIFO(patientContent.getDocuments()));
            // A later local result was appended to the stored list, so its entries there are
            // replaced by the reordered ones.
            if (xdsConsumer == null && thisPatientContent != patientContent && appendedDocuments != null)
            {
                // Example: the stored list held 2 documents and this result appended a chain of 3
                // linked documents; the last 3 are removed and the 1 reordered top entry is added,
                // leaving 3.
                ArrayList<DocumentClientDto> storedDocuments = thisPatientContent.getDocuments();
                storedDocuments.subList(storedDocuments.size() - appendedDocuments.size(), storedDocuments.size()).clear();
                storedDocuments.addAll(patientContent.getDocuments());
            }
            List<FolderClientDto> folders = patientContent.getFolders();
            if (folders != null)
            {
                for (FolderClientDto folder : folders)
                {
                    folder.setDocuments(orderLIFO(folder.getDocuments()));
                }
            }
        }
    }

    // Reverses linear parent/child chains so the deepest document becomes the top-level entry.
    private ArrayList<DocumentClientDto> orderLIFO(ArrayList<DocumentClientDto> linkedDtos)
    {
        // Documents with no children are copied over unchanged, keeping their parent link. Null
        // input gives an empty list, never null.
        ArrayList<DocumentClientDto> lifoDocuments = new ArrayList<DocumentClientDto>();
        if (linkedDtos != null)
        {
            for (DocumentClientDto document : linkedDtos)
            {
                if (document.getChildDocuments() == null || document.getChildDocuments().isEmpty())
                {
                    lifoDocuments.add(document);
                }
                else
                {
                    // Follows single-child links down from the document; the walk stops at the
                    // first document with no children or with two or more.
                    boolean isLinear = true;
                    List<DocumentClientDto> linearDocumentList = new ArrayList<DocumentClientDto>();
                    linearDocumentList.add(document);

                    // Reuses the loop variable, so after the walk it points at the deepest
                    // document reached.
                    while (document.getChildDocuments() != null && !document.getChildDocuments().isEmpty() && isLinear)
                    {
                        if (document.getChildDocuments().size() == 1)
                        {
                            document = document.getChildDocuments().get(0);
                            linearDocumentList.add(document);
                        }
                        else
                        {
                            isLinear = false;
                        }
                    }

                    // At a branch, the root of the chain is added, and all links stay as they
                    // were.
                    if (!isLinear)
                    {
                        lifoDocuments.add(linearDocumentList.get(0));
                    }
                    else
                    {
                        // All old links in the chain are cleared first, so the new top keeps no
                        // parent and the old root keeps no children.
                        for (DocumentClientDto linearDocument : linearDocumentList)
                        {
                            linearDocument.setParentDocument(null);
                            linearDocument.setChildDocuments(null);
                        }
                        DocumentClientDto document1 = null;
                        DocumentClientDto document2;
                        // Example: A with only child B with only child C gives [A, B, C]; after
                        // the loop B is A's parent, C is B's parent, and C is the entry added, so
                        // C becomes the top with child B and grandchild A.
                        for (int i = 0; i < linearDocumentList.size() - 1; i++)
                        {
                            document2 = linearDocumentList.get(i);
                            document1 = linearDocumentList.get(i + 1);
                            document2.setParentDocument(document1);
                            ArrayList<DocumentClientDto> childList = new ArrayList<DocumentClientDto>();
                            childList.add(document2);
                            document1.setChildDocuments(childList);
                        }

                        lifoDocuments.add(document1);
                    }
                }
            }
        }
        return lifoDocuments;
    }


    public EhrPatientClientDto getSelectedPatient()
    {
        return selectedPatient;
    }

    /**
     * Same as the two-argument form with context menus shown.
     */
    public List<FolderTableRow> getFolderTableRows(DocumentSearchDestination destination)
    {
        return getFolderTableRows(destination, true);
    }

    /**
     * With a destination, the content is found by equal key, then by a stored destination with the
     * same consumer string (the last match in map order wins), and otherwise the local content is
     * used. Without a destination, all consumer results are combined when any are stored, and the
     * local content is left out in that case.
     */
    public List<FolderTableRow> getFolderTableRows(DocumentSearchDestination destination, boolean isContextMenuVisible)
    {
        if (destination != null)
        {
            List<PatientContentClientDto> consumerContent = consumerResultMap.get(destination);
            if (consumerContent == null)
            {
                Iterator<DocumentSearchDestination> storedDestinations = consumerResultMap.keySet().iterator();
                while (storedDestinations.hasNext())
                {
                    DocumentSearchDestination storedDestination = storedDestinations.next();
                    String storedXdsConsumer = storedDestination.getXdsConsumer();
                    if (storedXdsConsumer != null && storedXdsConsumer.equals(destination.getXdsConsumer()))
                    {
                        consumerContent = consumerResultMap.get(storedDestination);
                    }
                }
            }

            if (consumerContent == null)
            {
                return createFolderTableRows(thisPatientContent, destination, isContextMenuVisible);
            }
            else
            {
                return createFolderTableRows(consumerContent, destination, isContextMenuVisible);
            }
        }
        else
        {
            if (consumerResultMap.size() != 0)
            {
                return getAllFolderTableRows(isContextMenuVisible);
            }
            else
            {
                return createFolderTableRows(thisPatientContent, destination, isContextMenuVisible);
            }
        }
    }

    /**
     * Same as the one-argument form with context menus shown.
     */
    private List<FolderTableRow> getAllFolderTableRows()
    {
        return getAllFolderTableRows(true);
    }

    /**
     * If several stored destinations are main context, the last one found in map order is used.
     */
    private List<FolderTableRow> getAllFolderTableRows(boolean isContextMenuVisible)
    {

        DocumentSearchDestination mainContextDestination = null;
        if (consumerResultMap != null)
        {
            Iterator<DocumentSearchDestination> destinations = consumerResultMap.keySet().iterator();
            while (destinations.hasNext())
            {
                DocumentSearchDestination destination = destinations.next();
                if (destination.isMainContext())
                {
                    mainContextDestination = destination;
                }
            }
        }

        List<FolderTableRow> allFolderRows = new ArrayList<FolderTableRow>();
        if (mainContextDestination != null)
        {
            // Main-context rows are built first so that the other destinations' folders can be
            // attached to them.
            List<FolderTableRow> mainFolderRows = getFolderTableRows(mainContextDestination, isContextMenuVisible);
            Iterator<Entry<DocumentSearchDestination, List<PatientContentClientDto>>> destinations = consumerResultMap.entrySet().iterator();
            while (destinations.hasNext())
            {
                Entry<DocumentSearchDestination, List<PatientContentClientDto>> destination = destinations.next();
                if (!destination.getKey().isMainContext())
                {
                    // Only the first result stored for each other destination is linked; the list
                    // is never empty because it is created holding one entry.
                    ArrayList<FolderClientDto> linkedDtos = destination.getValue().get(0).getFolders();
                    linkFolders(mainFolderRows, destination.getKey(), createUniqueIdFolderMap(null, linkedDtos), isContextMenuVisible);
                }
            }
            allFolderRows.addAll(mainFolderRows);
        }
        else
        {
            // With no main context, each destination's rows are simply concatenated in map order.
            Iterator<DocumentSearchDestination> destinations = consumerResultMap.keySet().iterator();
            while (destinations.hasNext())
            {
                DocumentSearchDestination destination = destinations.next();
                List<FolderTableRow> folderRows = getFolderTableRows(destination, isContextMenuVisible);
                allFolderRows.addAll(folderRows);
            }
        }
        return allFolderRows;
    }

    /**
     * Same as the two-argument form with context menus shown.
     */
    public List<DocumentTableRow> getDocumentTableRows(DocumentSearchDestination destination)
    {
        return getDocumentTableRows(destination, true);
    }

    /**
     * Resolves the destination to content the same way as getFolderTableRows, including the
     * fallback to local content and leaving out local content when a null destination finds
     * consumer results stored.
     */
    public List<DocumentTableRow> getDocumentTableRows(DocumentSearchDestination destination, boolean isContextMenuVisible)
    {
        if (destination != null)
        {
            List<PatientContentClientDto> consumerContent = consumerResultMap.get(destination);
            if (consumerContent == null)
            {
                Iterator<DocumentSearchDestination> storedDestinations = consumerResultMap.keySet().iterator();
                while (storedDestinations.hasNext())
                {
                    DocumentSearchDestination storedDestination = storedDestinations.next();
                    String storedXdsConsumer = storedDestination.getXdsConsumer();
                    if (storedXdsConsumer != null && storedXdsConsumer.equals(destination.getXdsConsumer()))
                    {
                        consumerContent = consumerResultMap.get(storedDestination);
                    }
                }
            }

            if (consumerContent == null)
            {
                return createDocumentTableRows(thisPatientContent, destination, isContextMenuVisible);
            }
            else
            {
                return createDocumentTableRows(consumerContent, destination, isContextMenuVisible);
            }
        }
        else
        {
            if (consumerResultMap.size() != 0)
            {
                return getAllDocumentTableRows(isContextMenuVisible);
            }
            else
            {
                return createDocumentTableRows(thisPatientContent, destination, isContextMenuVisible);
            }
        }
    }

    private List<DocumentTableRow> getAllDocumentTableRows(boolean isContextMenuVisible)
    {

        DocumentSearchDestination mainContextDestination = null;
        // A main context is only looked for when at least two destinations are stored; with
        // exactly one, its rows are returned without linking.
        if (consumerResultMap.size() > 1)
        {
            Iterator<DocumentSearchDestination> destinations = consumerResultMap.keySet().iterator();
            while (destinations.hasNext())
            {
                DocumentSearchDestination destination = destinations.next();
                if (destination.isMainContext())
                {
                    mainContextDestination = destination;
                }
            }
        }

        List<DocumentTableRow> allDocumentRows = new ArrayList<DocumentTableRow>();
        if (mainContextDestination != null)
        {
            // Rows of the other destinations are linked onto and appended to this list inside
            // linkDocuments.
            List<DocumentTableRow> documentRows = getDocumentTableRows(mainContextDestination, isContextMenuVisible);
            Iterator<Entry<DocumentSearchDestination, List<PatientContentClientDto>>> destinations = consumerResultMap.entrySet().iterator();
            while (destinations.hasNext())
            {
                Entry<DocumentSearchDestination, List<PatientContentClientDto>> destination = destinations.next();
                if (!destination.getKey().isMainContext())
                {
                    ArrayList<DocumentClientDto> linkedDtos = destination.getValue().get(0).getDocuments();
                    linkDocuments(documentRows, destination.getKey(), createUniqueIdDocumentMap(null, linkedDtos), isContextMenuVisible);
                }
            }
            allDocumentRows.addAll(documentRows);
        }
        else
        {
            Iterator<DocumentSearchDestination> destinations = consumerResultMap.keySet().iterator();
            while (destinations.hasNext())
            {
                DocumentSearchDestination destination = destinations.next();
                List<DocumentTableRow> documentRows = getDocumentTableRows(destination, isContextMenuVisible);
                allDocumentRows.addAll(documentRows);
            }
        }

        // Per-content building already drops referenced documents within one result; this pass
        // also drops documents referenced from another destination's result.
        return filterReferencedDocuments(allDocumentRows);
    }

    /**
     * Flattens a document tree into a map by unique id, recursing into child documents and filling
     * the map passed in. Example: A with id a and child B with id b gives {a: A, b: B}. A null
     * list gives an empty map, and a later document with the same id replaces the earlier one.
     */
    private HashMap<String, DocumentClientDto> createUniqueIdDocumentMap(HashMap<String, DocumentClientDto> uniqueIdDtoMap, ArrayList<DocumentClientDto> linkedDtos)
    {
        if (uniqueIdDtoMap == null)
        {
            uniqueIdDtoMap = new HashMap<String, DocumentClientDto>();
        }
        if (linkedDtos == null)
        {
            return uniqueIdDtoMap;
        }

        for (DocumentClientDto linkedDto : linkedDtos)
        {
            // A document without a unique id is skipped together with all of its children, since
            // the recursion happens only inside this branch.
            if (linkedDto.getUniqueId() != null)
            {
                uniqueIdDtoMap.put(linkedDto.getUniqueId(), linkedDto);
                createUniqueIdDocumentMap(uniqueIdDtoMap, linkedDto.getChildDocuments());
            }
        }

        return uniqueIdDtoMap;
    }

    /**
     * Unlike the document map, only top-level folders are entered; their documents are not walked.
     */
    private HashMap<String, FolderClientDto> createUniqueIdFolderMap(HashMap<String, FolderClientDto> uniqueIdDtoMap, ArrayList<FolderClientDto> linkedDtos)
    {
        if (uniqueIdDtoMap == null)
        {
            uniqueIdDtoMap = new HashMap<String, FolderClientDto>();
        }
        if (linkedDtos == null)
        {
            return uniqueIdDtoMap;
        }
        for (FolderClientDto linkedDto : linkedDtos)
        {
            if (linkedDto.getUniqueId() != null)
            {
                uniqueIdDtoMap.put(linkedDto.getUniqueId(), linkedDto);
            }
        }

        return uniqueIdDtoMap;
    }

    /**
     * Every main row receives the whole map of linked documents, and then a row is built for each
     * map entry that passes the filters and appended, so child documents of the other destination
     * also appear as rows of their own. Appended rows follow the map's iteration order and carry
     * the other destination.
     */
    private void linkDocuments(List<DocumentTableRow> documentRows, DocumentSearchDestination destination, HashMap<String, DocumentClientDto> linkedDtos, boolean isContextMenuVisible)
    {
        for (DocumentTableRow documentRow : documentRows)
        {
            documentRow.addLinkedDocument(destination, linkedDtos);
        }

        Iterator<Entry<String, DocumentClientDto>> it = linkedDtos.entrySet().iterator();
        while (it.hasNext())
        {
            Entry<String, DocumentClientDto> entry = it.next();
            DocumentTableRow row = createDocumentRow(entry.getValue(), destination, isContextMenuVisible);
            if (row != null)
            {
                documentRows.add(row);
            }
        }
    }

    private void linkFolders(List<FolderTableRow> mainFolderRows, DocumentSearchDestination destination, HashMap<String, FolderClientDto> linkedDtos, boolean isContextMenuVisible)
    {
        boolean isLinked = false;
        List<FolderTableRow> extraRows = new ArrayList<FolderTableRow>();

        // addLinkedFolder is still called on every row, including rows visited after the extra
        // rows were built.
        for (FolderTableRow folderRow : mainFolderRows)
        {
            // Only when a row does not take the linked folders are they added as extra rows, once,
            // after the loop.
            isLinked = folderRow.addLinkedFolder(destination, linkedDtos);
            // Extra rows are built from the first row that does not take the folders; when every
            // row takes them, or there are no main rows, nothing is added.
            if (isLinked || !extraRows.isEmpty())
            {
                continue;
            }
            Iterator<Entry<String, FolderClientDto>> it = linkedDtos.entrySet().iterator();
            while (it.hasNext())
            {
                Entry<String, FolderClientDto> entry = it.next();
                FolderTableRow row = new XdsFolderTableRow(moduleBase, eventBus, selectedPatient, patientDestination, entry.getValue(), destination, this, documentViewEventHandler);
                if (row != null)
                {
                    extraRows.add(row);
                }
            }
        }
        mainFolderRows.addAll(extraRows);
    }

    private List<DocumentTableRow> filterReferencedDocuments(List<DocumentTableRow> allDocuments)
    {
        // First pass: collects, from every row whose document has references, the id that
        // getReferencedDocument extracts.
        List<String> referenceIds = new ArrayList<String>();
        for (DocumentTableRow document : allDocuments)
        {
            if (!(((DocumentClientDto) document.getDto()).getReferenceIdList() == null) && !(((DocumentClientDto) document.getDto()).getReferenceIdList().size() == 0))
            {
                String referenceId = getReferencedDocument(((DocumentClientDto) document.getDto()).getReferenceIdList());
                if (referenceId != null && referenceId.length() != 0)
                {
                    referenceIds.add(referenceId);
                }
            }
        }

        List<DocumentTableRow> referencedDocuments = new ArrayList<DocumentTableRow>();
        // Second pass: every row whose document UUID equals a collected id is dropped. Example: if
        // row X references an id that is row Y's UUID, Y is removed and X stays.
        for (String referenceId : referenceIds)
        {
            for (DocumentTableRow document : allDocuments)
            {
                if (((DocumentClientDto) document.getDto()).getUUID().equals(referenceId))
                {
                    referencedDocuments.add(document);
                }
            }
        }

        // Removes from the list passed in, so the caller's list is changed and returned rather
        // than copied.
        allDocuments.removeAll(referencedDocuments);

        return allDocuments;
    }

    /**
     * Same rule as filterReferencedDocuments, applied to documents instead of rows.
     */
    private List<DocumentClientDto> filterReferencedDocumentsRaw(List<DocumentClientDto> allDocuments)
    {
        List<String> referenceIds = new ArrayList<String>();
        for (DocumentClientDto document : allDocuments)
        {
            if (!(document.getReferenceIdList() == null) && !(document.getReferenceIdList().size() == 0))
            {
                String referenceId = getReferencedDocument(document.getReferenceIdList());
                if (referenceId != null && referenceId.length() != 0)
                {
                    referenceIds.add(referenceId);
                }
            }
        }

        List<DocumentClientDto> referencedDocuments = new ArrayList<DocumentClientDto>();
        for (String referenceId : referenceIds)
        {
            for (DocumentClientDto document : allDocuments)
            {
                if (document.getUUID().equals(referenceId))
                {
                    referencedDocuments.add(document);
                }
            }
        }

        allDocuments.removeAll(referencedDocuments);

        return allDocuments;
    }

    /**
     * Returns the part before the first caret of the first reference that contains the marker
     * text, so an entry of the form id^rest gives id. Returns null when no entry has the marker.
     */
    private String getReferencedDocument(List<String> referenceIds)
    {
        for (String referenceId : referenceIds)
        {
            if (referenceId.contains("urn:aok:gen:2018:doc:ref"))
            {
                return referenceId.substring(0, referenceId.indexOf("^"));
            }
        }
        return null;
    }

    /**
     * Concatenates the rows of every content in order; a null list gives an empty list.
     */
    private List<FolderTableRow> createFolderTableRows(List<PatientContentClientDto> patientContents, DocumentSearchDestination destination, boolean isContextMenuVisible)
    {
        List<FolderTableRow> folderRows = new ArrayList<FolderTableRow>();

        if (patientContents != null)
        {
            for (PatientContentClientDto patientContent : patientContents)
            {
                List<FolderTableRow> rows = createFolderTableRows(patientContent, destination, isContextMenuVisible);
                folderRows.addAll(rows);
            }
        }

        return folderRows;
    }

    /**
     * One row per folder; folders are not run through the filter list. A null content or folder
     * list gives an empty list.
     */
    private List<FolderTableRow> createFolderTableRows(PatientContentClientDto patientContents, DocumentSearchDestination destination, boolean isContextMenuVisible)
    {
        List<FolderTableRow> folderRows = new ArrayList<FolderTableRow>();

        if (patientContents != null)
        {
            List<FolderClientDto> folders = patientContents.getFolders();
            if (folders != null)
            {
                for (FolderClientDto folder : folders)
                {
                    FolderTableRow folderTableRow = new XdsFolderTableRow(moduleBase, eventBus, selectedPatient, patientDestination, folder, destination, this, documentViewEventHandler);
                    if (!isContextMenuVisible)
                    {
                        folderTableRow.removeContextMenu();
                    }
                    folderRows.add(folderTableRow);
                }
            }
        }

        return folderRows;
    }

    private List<DocumentTableRow> createDocumentTableRows(List<PatientContentClientDto> patientContents, DocumentSearchDestination destination, boolean isContextMenuVisible)
    {
        List<DocumentTableRow> documentRows = new ArrayList<DocumentTableRow>();

        if (patientContents != null)
        {
            for (PatientContentClientDto patientContent : patientContents)
            {
                List<DocumentTableRow> rows = createDocumentTableRows(patientContent, destination, isContextMenuVisible);
                if (rows != null)
                {
                    documentRows.addAll(rows);
                }
            }
        }

        return documentRows;
    }

    /**
     * References are removed within this one content only; combining results from several sources
     * removes them again across results.
     */
    private List<DocumentTableRow> createDocumentTableRows(PatientContentClientDto patientContent, DocumentSearchDestination destination, boolean isContextMenuVisible)
    {
        if (patientContent == null)
        {
            return new ArrayList<DocumentTableRow>();
        }

        List<DocumentClientDto> documents = patientContent.getDocuments();
        List<DocumentTableRow> allDocuments = createDocumentTableRows(destination, isContextMenuVisible, documents);

        return filterReferencedDocuments(allDocuments);
    }

    /**
     * A document with neither a repository id nor a home community id, or without the visible
     * flag, gets no row of its own; only the children found by DocumentRelationResolver get rows.
     * Every other document gets one row if it passes the filters.
     */
    public List<DocumentTableRow> createDocumentTableRows(DocumentSearchDestination destination, boolean isContextMenuVisible, List<DocumentClientDto> documents)
    {
        List<DocumentTableRow> documentRows = new ArrayList<DocumentTableRow>();
        if (documents != null)
        {
            for (DocumentClientDto document : documents)
            {
                if ((document.getRepositoryUniqueId() == null || document.getRepositoryUniqueId().length() == 0))
                {
                    if (document.getHomeCommunityId() == null || document.getHomeCommunityId().length() == 0)
                    {
                        resolveDocumentChilds(document, documentRows, destination, isContextMenuVisible);
                        continue;
                    }
                }

                if (!document.isFlagVisibleSet())
                {
                    resolveDocumentChilds(document, documentRows, destination, isContextMenuVisible);
                    continue;
                }

                DocumentTableRow row = createDocumentRow(document, destination, isContextMenuVisible);

                if (row != null)
                {
                    documentRows.add(row);
                }

            }
        }

        return documentRows;
    }

    /**
     * Builds rows over all stored results, then walks folder document rows first and loose
     * document rows second, depth first, so each parent precedes its children in the flat list.
     */
    public List<DocumentTableRow> getAllDocumentsTableRows()
    {
        List<FolderTableRow> folderTableRows = getFolderTableRows(null);
        List<DocumentTableRow> documentTableRows = getDocumentTableRows(null);
        List<DocumentTableRow> filterDocumentTableRows = new ArrayList<DocumentTableRow>();
        if (folderTableRows != null)
        {
            for (FolderTableRow folderTableRow : folderTableRows)
            {
                iterateDocumentTableRowChilds(folderTableRow.getDocumentTableRows(), filterDocumentTableRows);
            }
        }
        if (documentTableRows != null)
        {
            iterateDocumentTableRowChilds(documentTableRows, filterDocumentTableRows);
        }

        return filterDocumentTableRows;
    }

    private void iterateDocumentTableRowChilds(List<DocumentTableRow> documentTableRows, List<DocumentTableRow> filterDocumentTableRows)
    {
        if (documentTableRows == null)
        {
            return;
        }

        for (DocumentTableRow documentTableRow : documentTableRows)
        {
            DocumentClientDto documentDto = (DocumentClientDto) documentTableRow.getDto();
            // Each entry is a new row with context menus shown, whatever the original row had;
            // only its group map is carried over from the original.
            DocumentTableRow documentTableRowClone = createDocumentRow(documentDto, documentTableRow.getDestination(), true);
            documentTableRowClone.setGroupMap(documentTableRow.getGroupMap());
            filterDocumentTableRows.add(documentTableRowClone);
            iterateDocumentTableRowChilds(documentTableRow.getChildDocumentTableRows(), filterDocumentTableRows);
        }
    }

    /**
     * Gathers every consumer destination's documents, or the local documents when no consumer
     * result is stored, then drops documents that another document references.
     */
    public List<DocumentClientDto> getAllDocumentsRaw()
    {
        List<DocumentClientDto> allDocumentsRaw = new ArrayList<DocumentClientDto>();
        Iterator<DocumentSearchDestination> destinations = consumerResultMap.keySet().iterator();
        if (destinations.hasNext())
        {
            while (destinations.hasNext())
            {
                DocumentSearchDestination destination = destinations.next();
                List<DocumentClientDto> documentRows = getDocumentsRaw(destination);
                allDocumentsRaw.addAll(documentRows);
            }
        }
        else
        {
            allDocumentsRaw.addAll(getDocumentsRaw(null));
        }

        return filterReferencedDocumentsRaw(allDocumentsRaw);
    }

    /**
     * Resolves content exactly as getDocumentTableRows does, then flattens it into documents
     * rather than rows.
     */
    private List<DocumentClientDto> getDocumentsRaw(DocumentSearchDestination destination)
    {
        if (destination != null)
        {
            List<PatientContentClientDto> consumerContent = consumerResultMap.get(destination);
            if (consumerContent == null)
            {
                Iterator<DocumentSearchDestination> storedDestinations = consumerResultMap.keySet().iterator();
                while (storedDestinations.hasNext())
                {
                    DocumentSearchDestination storedDestination = storedDestinations.next();
                    String storedXdsConsumer = storedDestination.getXdsConsumer();
                    if (storedXdsConsumer != null && storedXdsConsumer.equals(destination.getXdsConsumer()))
                    {
                        consumerContent = consumerResultMap.get(storedDestination);
                    }
                }
            }

            if (consumerContent == null)
            {
                return createDocumentsRaw(thisPatientContent);
            }
            else
            {
                return createDocumentsRaw(consumerContent);
            }
        }
        else
        {
            return createDocumentsRaw(thisPatientContent);
        }
    }

    /**
     * Concatenates the documents of every content in order; a null list gives an empty list.
     */
    private List<DocumentClientDto> createDocumentsRaw(List<PatientContentClientDto> patientContents)
    {
        List<DocumentClientDto> documentsRaw = new ArrayList<DocumentClientDto>();

        if (patientContents != null)
        {
            for (PatientContentClientDto patientContent : patientContents)
            {
                List<DocumentClientDto> rawRows = createDocumentsRaw(patientContent);
                documentsRaw.addAll(rawRows);
            }
        }

        return documentsRaw;
    }

    /**
     * Loose documents come first, followed by each folder's documents. The content must not be
     * null, since its documents are read without a check.
     */
    private List<DocumentClientDto> createDocumentsRaw(PatientContentClientDto patientContent)
    {
        List<DocumentClientDto> documentsRaw = new ArrayList<DocumentClientDto>();
        List<DocumentClientDto> documents = patientContent.getDocuments();
        createDocumentsRaw(documentsRaw, documents);

        List<FolderClientDto> folders = patientContent.getFolders();
        if (folders != null)
        {
            for (FolderClientDto folder : folders)
            {
                createDocumentsRaw(documentsRaw, folder.getDocuments());
            }
        }

        return documentsRaw;
    }

    /**
     * Appends into documentsRaw and returns that same list.
     */
    private List<DocumentClientDto> createDocumentsRaw(List<DocumentClientDto> documentsRaw, List<DocumentClientDto> documents)
    {
        if (documents != null)
        {
            for (DocumentClientDto document : documents)
            {
                // A document with neither id is not added itself; only its resolved descendants
                // are.
                if ((document.getRepositoryUniqueId() == null || document.getRepositoryUniqueId().length() == 0))
                {
                    if (document.getHomeCommunityId() == null || document.getHomeCommunityId().length() == 0)
                    {
                        resolveDocumentChilds(document, documentsRaw);
                        continue;
                    }
                }

                // A visible document is added when it passes the filters and either deprecated
                // documents are shown or its status is present and not the deprecated status; its
                // descendants are visited in both cases. Example: with isDisplayDeprecated false,
                // a document with a null status is left out.
                if (document.isFlagVisibleSet())
                {
                    DocumentClientDto filteredDocument = filterDocument(document);
                    if (filteredDocument != null)
                    {
                        if (isDisplayDeprecated)
                        {
                            documentsRaw.add(filteredDocument);
                        }
                        else
                        {
                            if (filteredDocument.getDocStatus() != null && !filteredDocument.getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated"))
                            {
                                documentsRaw.add(filteredDocument);
                            }
                        }
                    }
                    resolveDocumentChilds(document, documentsRaw);
                }
                else
                {
                    resolveDocumentChilds(document, documentsRaw);
                }
            }
        }

        return documentsRaw;
    }

    /**
     * Each resolved child is linked back to the document as its parent and gets a row if it passes
     * the filters. This method does not recurse into the children's own children.
     */
    private void resolveDocumentChilds(DocumentClientDto document, List<DocumentTableRow> documentTableRows, DocumentSearchDestination destination, boolean isContextMenuVisible)
    {
        List<DocumentClientDto> childs = DocumentRelationResolver.resolveDocumentChilds(document);
        for (DocumentClientDto child : childs)
        {
            child.setParentDocument(document);
            DocumentTableRow row = createDocumentRow(child, destination, isContextMenuVisible);
            if (row != null)
            {
                documentTableRows.add(row);
            }
        }
    }

    /**
     * Unlike the row variant, this recurses into every child, even one rejected by the filters, so
     * descendants at every depth are visited. The parent link is only set on children that pass
     * the filters, and the same deprecated rule as createDocumentsRaw applies.
     */
    private void resolveDocumentChilds(DocumentClientDto document, List<DocumentClientDto> documents)
    {
        List<DocumentClientDto> childs = DocumentRelationResolver.resolveDocumentChilds(document);
        for (DocumentClientDto child : childs)
        {
            DocumentClientDto filteredDocument = filterDocument(child);
            if (filteredDocument != null)
            {
                filteredDocument.setParentDocument(document);
                if (isDisplayDeprecated)
                {
                    documents.add(filteredDocument);
                }
                else
                {
                    if (filteredDocument.getDocStatus() != null && !filteredDocument.getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated"))
                    {
                        documents.add(filteredDocument);
                    }
                }
            }

            resolveDocumentChilds(child, documents);

        }
    }

    /**
     * Builds rows for raw documents that are visible and whose parent is missing or not visible,
     * so only the top-most visible documents get rows.
     */
    public List<DocumentTableRow> createDocumentTableRows(List<DocumentClientDto> rawDocuments)
    {
        // The full combined result only covers consumer destinations; when none are stored it is
        // empty and no group maps are copied.
        List<DocumentTableRow> allRows = getAllDocumentTableRows(true);
        List<DocumentTableRow> tableRows = new ArrayList<DocumentTableRow>();

        for (DocumentClientDto rawDocument : rawDocuments)
        {
            if (rawDocument.isFlagVisibleSet() && (rawDocument.getParentDocument() == null || !rawDocument.getParentDocument().isFlagVisibleSet()))
            {
                DocumentTableRow row = null;

                // A non-empty consumer string picks the stored destination with that consumer, the
                // last match in map order winning; if none matches, no row is built and the
                // document is skipped. An empty consumer means a local document with a null
                // destination.
                String consumer = rawDocument.getUsedXdsCons();
                if (consumer != null && consumer.length() != 0)
                {
                    Iterator<DocumentSearchDestination> destinations = consumerResultMap.keySet().iterator();
                    while (destinations.hasNext())
                    {
                        DocumentSearchDestination destination = destinations.next();
                        if (destination.getXdsConsumer() != null && destination.getXdsConsumer().equals(consumer))
                        {
                            row = createDocumentRow(rawDocument, destination, true);
                        }
                    }
                }
                else
                {
                    row = createDocumentRow(rawDocument, null, true);
                }

                if (row != null)
                {
                    // Copies the group map from the combined result's row with the same unique id;
                    // the last matching row wins.
                    for (DocumentTableRow allRow : allRows)
                    {
                        if (((DocumentClientDto) allRow.getDto()).getUniqueId().equals(((DocumentClientDto) row.getDto()).getUniqueId()))
                        {
                            row.setGroupMap(allRow.getGroupMap());
                        }
                    }

                    tableRows.add(row);
                }
            }
        }

        return tableRows;
    }

    /**
     * Returns null when the filters reject the document, so callers check the result before adding
     * it.
     */
    private DocumentTableRow createDocumentRow(DocumentClientDto document, DocumentSearchDestination destination, boolean isContextMenuVisible)
    {
        DocumentClientDto filteredDocument = filterDocument(document);
        if (filteredDocument == null)
        {
            return null;
        }

        DocumentTableRow documentTableRow = new DocumentTableRow(0, moduleBase, eventBus, selectedPatient, patientDestination, filteredDocument, destination, this, documentViewEventHandler);
        if (!isContextMenuVisible)
        {
            documentTableRow.removeContextMenu();
        }
        return documentTableRow;
    }

    /**
     * Returns the same document or null. Exclude rules are checked before include rules, so a
     * document matching both is rejected.
     */
    private DocumentClientDto filterDocument(DocumentClientDto document)
    {
        if (documentFilterList != null && documentFilterList.size() != 0)
        {
            if (exclude(document))
            {
                return null;
            }

            if (include(document))
            {
                return document;
            }

            return null;
        }

        return document;
    }

    private boolean exclude(DocumentClientDto document)
    {
        for (DocumentSearchResultContainerFilter documentFilter : documentFilterList)
        {
            if (exclude(documentFilter, document))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * A rule excludes only if at least one negated code entry (value starting with an exclamation
     * mark) applied, meaning the document has a classification for its key; then every applied
     * entry must equal its classification with the marks removed, and the mime type must match
     * when the rule sets one. Example: rule {3: !X} excludes a document whose classification at 3
     * is X, not one with Y, and not one lacking it.
     */
    private boolean exclude(DocumentSearchResultContainerFilter documentFilter, DocumentClientDto document)
    {
        boolean match = true;
        boolean isNotProcessed = true;

        if (documentFilter.getMimeType() != null)
        {
            match = document.getMimeType().equals(documentFilter.getMimeType()) && match;
        }

        HashMap<Integer, String> filterCode = documentFilter.getCodeFilter();
        Iterator<Entry<Integer, String>> it = filterCode.entrySet().iterator();
        while (it.hasNext())
        {
            Entry<Integer, String> entry = it.next();

            // Only negated entries count here; plain entries are handled by include.
            if (entry.getValue().startsWith("!"))
            {
                IHEClassificationClientDto childParent = (IHEClassificationClientDto) document.getChildParent(entry.getKey());
                if (childParent != null)
                {
                    isNotProcessed = false;
                    match = entry.getValue().replaceAll("!", "").equals(childParent.getNodeRepresentation()) && match;
                }
            }
        }

        // With no negated entry applied, the rule never excludes, even when the mime type matches.
        if (isNotProcessed)
        {
            return false;
        }

        return match;
    }

    private boolean include(DocumentClientDto document)
    {
        for (DocumentSearchResultContainerFilter documentFilter : documentFilterList)
        {
            if (include(documentFilter, document))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Mirrors exclude for plain code entries: when none applied, the rule includes the document
     * regardless of mime type; otherwise the mime type (when set) and every applied code must
     * match. Example: rule {3: X} includes a document classified X at 3, rejects one classified Y,
     * and includes one with no classification at 3.
     */
    private boolean include(DocumentSearchResultContainerFilter documentFilter, DocumentClientDto document)
    {
        boolean match = true;
        boolean isNotProcessed = true;

        if (documentFilter.getMimeType() != null)
        {
            match = document.getMimeType().equals(documentFilter.getMimeType()) && match;
        }

        HashMap<Integer, String> filterCode = documentFilter.getCodeFilter();
        Iterator<Entry<Integer, String>> it = filterCode.entrySet().iterator();
        while (it.hasNext())
        {
            Entry<Integer, String> entry = it.next();

            if (!entry.getValue().startsWith("!"))
            {
                IHEClassificationClientDto childParent = (IHEClassificationClientDto) document.getChildParent(entry.getKey());
                if (childParent != null)
                {
                    isNotProcessed = false;
                    match = entry.getValue().equals(childParent.getNodeRepresentation()) && match;
                }
            }
        }

        if (isNotProcessed)
        {
            return true;
        }

        return match;
    }

    public void setDateGroups(ArrayList<DateGroup> dateGroups)
    {
        this.dateGroups = dateGroups;
    }

    public ArrayList<DateGroup> getDateGroups()
    {
        return dateGroups;
    }

    public void setDocumentFavorites(SettingProperties documentFavorites)
    {
        this.documentFavorites = documentFavorites;
    }

    public SettingProperties getDocumentFavorites()
    {
        return documentFavorites;
    }

    public void setDocumentFavoriteList(List<SettingProperties> documentFavoriteList)
    {
        this.documentFavoriteList = documentFavoriteList;
    }

    public List<SettingProperties> getDocumentFavoriteList()
    {
        return documentFavoriteList;
    }
}
