package com.lanbelor.gwt.module.documentsearch.base.client.common;

import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;

import java.util.ArrayList;
import java.util.List;

/**
 * A document version resolver resolves the visible documents using the following algorithm.
 * <ul>
 * <li>Filter all documents using visible flag</li>
 * <li>Filter all documents using the 'signs' relationship</li>
 * <li>Resolve all documents using the previous versions</li>
 * </ul>
 * 
 */
public class DocumentRelationResolver
{
  // ===========================================================================
  /**
   * Resolve only the visible documents of a folder.
   * 
   * @param folder
   *          The patient folder to resolve the documents.
   * 
   * @return All visible documents of a folder.
   */
  public static List<DocumentClientDto> resolveFolderDocuments(FolderClientDto folder)
  {
    // Each call gets a new list, so results from separate calls never share entries.
    List<DocumentClientDto> folderDocumentList = new ArrayList<DocumentClientDto>();
    return resolveFolderDocuments(folder, folderDocumentList);
  }

  // ===========================================================================
  /**
   * Resolve only the visible documents of a folder. This uses the passed document
   * list as reference.
   * 
   * @param folder
   *          The patient folder to resolve the documents.
   * @param folderDocumentList
   *          The resolved documents will be added to the passed document list.
   * 
   * @return All visible documents of a folder.
   */
  public static List<DocumentClientDto> resolveFolderDocuments(FolderClientDto folder, List<DocumentClientDto> folderDocumentList)
  {
    // Sanity check:
    if (folder == null)
      return folderDocumentList;

    // Resolve documents directly stored under the passed folder:
    if (folder.getDocuments() != null && folder.getDocuments().size() != 0)
    {
      // The folder's own documents are added first. Documents from previous versions follow,
      // newest to oldest. A document is skipped only when getDocument returns null for it.
      List<DocumentClientDto> folderDocuments = folder.getDocuments();
      for (DocumentClientDto folderDocument : folderDocuments)
      {
        DocumentClientDto document = getDocument(folderDocument);
        if (document != null)
        {
          folderDocumentList.add(document);
        }
      }
    }

    // Resolve documents using the previous version:
    FolderClientDto previousFolder = folder.getPreviousVersionFolder();
    // Every folder in the previous-version chain adds its documents. The chain must end with a
    // null previous version, or this loop does not finish.
    while (previousFolder != null)
    {
      if (previousFolder.getDocuments() != null && previousFolder.getDocuments().size() != 0)
      {
        List<DocumentClientDto> previousFolderDocuments = previousFolder.getDocuments();
        for (DocumentClientDto previousFolderDocument : previousFolderDocuments)
        {
          DocumentClientDto document = getDocument(previousFolderDocument);
          if (document != null)
          {
            folderDocumentList.add(document);
          }
        }
      }
      previousFolder = previousFolder.getPreviousVersionFolder();
    }
    return folderDocumentList;
  }

  // ===========================================================================
  /**
   * Hides visible documents with a 'signs' relationship.
   * 
   * @param document
   *          A folder document.
   * @return The folder document or <code>null</code>.
   */
  private static DocumentClientDto getDocument(DocumentClientDto document)
  {
    // A document with a repository or home id ...
    if ((document.getRepositoryUniqueId() != null && document.getRepositoryUniqueId().length() != 0) || (document.getHomeCommunityId() != null && document.getHomeCommunityId().length() != 0))
    {
      // ... which is visible ...
      if (document.isFlagVisibleSet())
      {
        // ... is hidden by a 'signs' relationship.
        document.getClassCode();
        // A document is dropped only when all of these hold: it has a non-empty repository or home
        // id, its visible flag is set, and its relationship equals the 'signs' URN exactly.
        // Documents without either id come back unchanged from the else branch below.
        if (document.getParentDocumentRelationShip() != null && document.getParentDocumentRelationShip().equals("urn:ihe:iti:2007:AssociationType:signs"))
          return null;
      }
    }
    else
    {
      // This document has no repository/home id.
      return document;
    }
    // Reached for invisible documents and for visible documents that do not sign. So null comes
    // only from the 'signs' check above.
    return document;
  }

  // ===========================================================================
  /**
   * Resolve all visible documents using the passed parent all recursive children
   * documents.
   * 
   * @param parent
   *          The root document to resolve all visible documents using the parent
   *          and all recursive children documents.
   * @param visibleDocumentList
   *          The {@link List} to store all visible documents.
   * 
   * @return All visible documents using the parent and all recursive children
   *         documents.
   */
  public static List<DocumentClientDto> resolveDocument(DocumentClientDto parent, List<DocumentClientDto> visibleDocumentList)
  {
    // Sanity check:
    if (parent == null)
      return visibleDocumentList;

    // Add the passed parent (we resolve here the child's of this parent):
    visibleDocumentList.add(parent);

    // The parent goes in before its children, so it is the first entry its subtree adds to the
    // list.
    return resolveDocumentChilds(parent, visibleDocumentList);
  }

  // ===========================================================================
  /**
   * Resolve all visible documents using the passed parent. The parent is not part
   * of the resolved documents.
   * 
   * @param parent
   *          The root document to start the resolve. The parent is not part of the
   *          resolved documents.
   * 
   * @return All visible documents using the parent documents.
   */
  public static List<DocumentClientDto> resolveDocumentChilds(DocumentClientDto parent)
  {
    // Uses a new list, so the parent itself is never part of the result.
    List<DocumentClientDto> visibleDocumentList = new ArrayList<DocumentClientDto>();
    return resolveDocumentChilds(parent, visibleDocumentList);
  }

  // ===========================================================================
  /**
   * Resolve all visible documents using the passed parent. The parent is not part
   * of the resolved documents.
   * 
   * @param parent
   *          The root document to start the resolve. The parent is not part of the
   *          resolved documents.
   * @param visibleDocumentList
   *          The {@link List} to store all visible documents.
   * 
   * @return All visible documents using the parent documents.
   */
  public static List<DocumentClientDto> resolveDocumentChilds(DocumentClientDto parent, List<DocumentClientDto> visibleDocumentList)
  {
    // Sanity check:
    if (parent == null)
      return visibleDocumentList;

    // Resolve documents directly stored under the passed parent:
    if (parent.getChildDocuments() != null)
    {
      List<DocumentClientDto> childs = parent.getChildDocuments();
      for (DocumentClientDto child : childs)
      {
        // A child with neither a repository id nor a home id is skipped together with all its
        // descendants. A visible child that does not sign is added without descending into it. A
        // signing child or an invisible child is replaced by its own resolved descendants.
        if ((child.getRepositoryUniqueId() != null && child.getRepositoryUniqueId().length() != 0) || (child.getHomeCommunityId() != null && child.getHomeCommunityId().length() != 0))
        {
          // If it is a visible document, add it to the document list:
          if (child.isFlagVisibleSet())
          {
            // ... unless it has a 'signs' relationship, then only its children
            // are resolved.
            child.getClassCode();
            if (child.getParentDocumentRelationShip() != null && child.getParentDocumentRelationShip().equals("urn:ihe:iti:2007:AssociationType:signs"))
              resolveDocumentChilds(child, visibleDocumentList);
            else
              visibleDocumentList.add(child);
          }
          else
            resolveDocumentChilds(child, visibleDocumentList);
        }
      }
    }

    // Resolve documents using the previous version:
    DocumentClientDto previousVersionDocument = parent.getPreviousVersionDocument();
    // Children of previous versions are added as they are. They are not checked for id, visibility
    // or the 'signs' relationship, and their own children are not visited.
    while (previousVersionDocument != null)
    {
      if (previousVersionDocument.getChildDocuments() != null && previousVersionDocument.getChildDocuments().size() != 0)
      {
        List<DocumentClientDto> previousChilds = previousVersionDocument.getChildDocuments();
        for (DocumentClientDto previousChild : previousChilds)
        {
          visibleDocumentList.add(previousChild);
        }
      }
      previousVersionDocument = previousVersionDocument.getPreviousVersionDocument();
    }
    return visibleDocumentList;
  }

  // ===========================================================================
  /**
   * Resolve all documents using the passed parent all recursive children
   * documents.<br/>
   * <b>Note:</b> this is only for resolving the attached child documents. We
   * ignoring all version ships. Only visible documents without a 'signs'
   * relationship are added.
   * 
   * @param parent
   *          The root document to resolve all visible documents using the parent
   *          and all recursive children documents.
   * @param documentList
   *          The {@link List} to store the resolved documents.
   * 
   * @return All visible documents using the parent and all recursive children
   *         documents.
   */
  public static List<DocumentClientDto> resolveAllDocuments(DocumentClientDto parent, List<DocumentClientDto> documentList)
  {
    // Sanity check:
    if (parent == null)
      return documentList;

    // Add the passed parent (we resolve here the child's of this parent):
    if ((parent.getRepositoryUniqueId() != null && parent.getRepositoryUniqueId().length() != 0) || (parent.getHomeCommunityId() != null && parent.getHomeCommunityId().length() != 0))
    {
      if (parent.isFlagVisibleSet())
      {
        // ... a 'signs' relationship hides this document.
        parent.getClassCode();
        // Added when the relationship is null or differs from the 'signs' URN; a value that merely
        // contains the URN still counts as different.
        if (parent.getParentDocumentRelationShip() == null || !parent.getParentDocumentRelationShip().equals("urn:ihe:iti:2007:AssociationType:signs"))
        {
          documentList.add(parent);
        }
      }
    }

    // The descent into children happens whether or not the parent was added, so visible
    // descendants of a hidden parent are still collected. Previous versions are not followed.
    return resolveAllDocuments(parent.getChildDocuments(), documentList);
  }

  // ===========================================================================
  /**
   * Resolve all documents using the passed children and all their recursive
   * children documents.<br/>
   * <b>Note:</b> this is only for resolving the attached child documents. We
   * ignoring all version ships. Only visible documents without a 'signs'
   * relationship are added.
   * 
   * @param childs
   *          The documents to resolve together with all their recursive children
   *          documents.
   * @param documentList
   *          The {@link List} to store the resolved documents.
   * 
   * @return All visible documents using the children and all recursive children
   *         documents.
   */
  public static List<DocumentClientDto> resolveAllDocuments(List<DocumentClientDto> childs, List<DocumentClientDto> documentList)
  {
    // A null or empty list leaves documentList unchanged.
    if (childs != null && childs.size() != 0)
    {
      for (DocumentClientDto child : childs)
      {
        resolveAllDocuments(child, documentList);
      }
    }
    return documentList;
  }

  // ===========================================================================
  /**
   * Checks if the passed document has child documents.
   * 
   * @param parent
   *          The root document to resolve all visible documents using the parent
   *          and all recursive children documents. The parent is not part of the
   *          resolved documents.
   * 
   * @return {@code true} when it has child documents, otherwise {@code false}.
   */
  public static boolean hasChildDocuments(DocumentClientDto parent)
  {
    // A null parent yields an empty list and therefore false. Children reached only through
    // previous versions also make this true.
    return resolveDocumentChilds(parent).size() != 0;
  }

  // ===========================================================================
  /**
   * Checks if the passed parent has a signature.
   * 
   * @param parent
   *          The document to check for a signature.
   * 
   * @return {@code true} when the parent has a signature, otherwise
   *         {@code false}.
   */
  public static boolean hasSignature(DocumentClientDto parent)
  {
    // Sanity check:
    if (parent == null)
      return false;

    // Check the documents directly stored under the passed parent:
    if (parent.getChildDocuments() != null && parent.getChildDocuments().size() != 0)
    {
      List<DocumentClientDto> childs = parent.getChildDocuments();
      for (DocumentClientDto child : childs)
      {
        // Only direct children are checked, with exact equality. The first match ends the search.
        if (child.getParentDocumentRelationShip() != null && child.getParentDocumentRelationShip().equals("urn:ihe:iti:2007:AssociationType:signs"))
        {
          return true;
        }
      }
    }
    return false;
  }

  // ===========================================================================
  /**
   * Returns the signature relationships of the document.
   * 
   * @param parent
   *          The root document to check for signatures.
   * 
   * @return {@link List} All signatures of the document or an empty list if no
   *         signature is attached.
   */
  public static List<DocumentClientDto> getSignature(DocumentClientDto parent)
  {
    List<DocumentClientDto> list = new ArrayList<DocumentClientDto>();

    // Sanity check:
    if (parent == null)
      return list;

    // Check the documents directly stored under the passed parent:
    if (parent.getChildDocuments() != null && parent.getChildDocuments().size() != 0)
    {
      List<DocumentClientDto> childs = parent.getChildDocuments();
      // Uses contains rather than equals, so a relationship that includes the URN inside a longer
      // value also counts. hasSignature would not count such a value.
      for (DocumentClientDto child : childs)
      {
        // If it is a signature, add it to the list:
        if (child.getParentDocumentRelationShip() != null && child.getParentDocumentRelationShip().contains("urn:ihe:iti:2007:AssociationType:signs"))
        {
          list.add(child);
        }
      }
    }
    return list;
  }

  // ===========================================================================
  /**
   * Checks if the passed document is a single document. A single document has no
   * relations to other documents.
   * 
   * @param document
   *          The document to check.
   * @return {@code true} when it has no relations to other documents, otherwise
   *         {@code false}.
   */
  private static boolean isSingleDocument(DocumentClientDto document)
  {
    DocumentClientDto parent = document.getParentDocument();
    List<DocumentClientDto> childs = document.getChildDocuments();
    return parent == null && (childs == null || childs.size() == 0);
  }

  // ===========================================================================
  /**
   * Checks if the passed document structure is linear (more than one child is a
   * non-linear structure).
   * 
   * @param rootDocument
   *          The root document to start the check.
   * @return {@code true} when the document structure is linear, otherwise
   *         {@code false}.
   */
  private static boolean isLinearStructure(DocumentClientDto rootDocument)
  {
    List<DocumentClientDto> childs = rootDocument.getChildDocuments();
    if (childs != null)
    {
      // Only the first child is followed. A single node with two or more children makes the whole
      // structure non-linear. A null child list counts as linear, the same as an empty one.
      if (childs.size() > 1)
        return false;
      else if (childs.size() == 0)
        return true;
      return isLinearStructure(childs.get(0));
    }
    return true;
  }

  // ===========================================================================
  /**
   * Last In First Out algorithm to convert single documents thru relation ship
   * into nested structure.
   * 
   * @param document
   *          The document to resolve the parent into nested document structure
   *          hierarchy.
   * @return The passed document.
   */
  private static DocumentClientDto lifo(DocumentClientDto document)
  {
    // Reverses the chain formed by first children. Example: A→B→C becomes C→B→A, and lifo(C) is
    // the new head. Children after index 0 are not carried over.
    List<DocumentClientDto> childs = document.getChildDocuments();
    if (childs != null && childs.size() != 0)
    {
      // A signing first child stops the reversal here, and the document keeps its children.
      if (childs.get(0).getParentDocumentRelationShip() != null && childs.get(0).getParentDocumentRelationShip().contains("urn:ihe:iti:2007:AssociationType:signs"))
        return document;

      // Set this new child to the tail:
      document.setChildDocuments(new ArrayList<DocumentClientDto>());

      // Set the parent of the child document:
      document.setParentDocument(childs.get(0));
      // childs still refers to the list read before the replacement above, so index 0 is the
      // former first child. The document takes over that child's parent id and relationship.
      document.setParentDocumentId(childs.get(0).getParentDocumentId());
      String relationShip = childs.get(0).getParentDocumentRelationShip();
      // When the first child has no relationship, the first non-empty one along its previous
      // versions is used. If no version has one, the value stays null or empty.
      if (relationShip == null || relationShip.length() == 0)
      {
        // Resolve relationship from previous version:
        DocumentClientDto previousVersion = childs.get(0).getPreviousVersionDocument();
        while (previousVersion != null)
        {
          relationShip = previousVersion.getParentDocumentRelationShip();
          if (relationShip == null || relationShip.length() == 0)
          {
            previousVersion = previousVersion.getPreviousVersionDocument();
          }
          else
            break;
        }
      }
      document.setParentDocumentRelationShip(relationShip);

      // Call Last In First Out algorithm here:
      DocumentClientDto child = lifo(childs.get(0));

      // ... add it to the head of the head list (it is the new parent):
      child.getChildDocuments().add(document);
    }
    else
    {
      // Set this new child to the tail:
      document.setChildDocuments(new ArrayList<DocumentClientDto>());

      // ... and remove all relation ships from the parent:
      document.setParentDocument(null);
      document.setParentDocumentId(null);
      document.setParentDocumentRelationShip(null);

      // The end of the chain becomes the new root, so every parent link on it is cleared.
      return document;
    }
    return document;
  }
}
