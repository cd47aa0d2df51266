/*
 * Finds, among the folder partitions of one EFA, the virtual folder and the BPPC and scanned
 * (XDS-SD) documents it holds. The constructor runs the whole lookup. It takes the partition with
 * the oldest submission time, or, when no partition has a submission set, a partition in which an
 * approved BPPC version is found. Each find method takes the first document in a folder with a
 * matching format code and stores it as the root. It then follows child documents until it reaches
 * a version whose status contains approved.
 */
package com.lanbelor.gwt.ehr.gui.client.report.search.efa;

import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

import java.util.List;
import java.util.logging.Logger;

public class EFAFolder {

	private IHEClassificationClientDto efaPurposeCode = null;
	/**
	 * Format code that marks a BPPC document, compared for exact equality with each document's
	 * format code node representation.
	 */
	private String efaBPPCCode = null;
	
	private FolderClientDto virtualFolder = null;
	private List<FolderClientDto> folderPartitions = null;
	
	/**
	 * findBPPCDocument sets this to the first matching document of every folder it searches,
	 * approved or not, so it holds the match from the last such folder.
	 */
	private DocumentClientDto bppcRoot = null;
	private DocumentClientDto bppcDocument = null;
	/**
	 * Set by findScannedDocument in the same way as bppcRoot.
	 */
	private DocumentClientDto scannedRoot = null;
	private DocumentClientDto scannedDocument = null;
	
	private Logger logger = Logger.getLogger(this.getClass().toString());
	
	public EFAFolder(IHEClassificationClientDto efaPurposeCode, String efaBPPCCode, List<FolderClientDto> folderPartitions) throws Exception {
		
		this.efaPurposeCode = efaPurposeCode;
		this.efaBPPCCode = efaBPPCCode;
		
		// Example: partitions submitted at 300, 100 and 200 give the one at 100. The oldest folder
		// becomes the virtual folder even when it holds no BPPC document, so bppcDocument can stay
		// null on this path.
		FolderClientDto oldestFolder = getOldestFolder(folderPartitions);
		
		if(oldestFolder != null) {
			
			setVirtualFolder(oldestFolder);
			bppcDocument = findBPPCDocument(oldestFolder);
			scannedDocument = findScannedDocument(oldestFolder);
			
		} else {
			
		    // Fallback when no partition has a submission set. Each partition that yields an
		    // approved BPPC version overwrites the earlier pick, so the last such partition in
		    // list order wins.
		    for(FolderClientDto folderPartiton : folderPartitions) {
		      
		      DocumentClientDto foundBPPC = findBPPCDocument(folderPartiton);
		      if(foundBPPC != null) {
		        
		        bppcDocument = foundBPPC;
		        setVirtualFolder(folderPartiton);
		        scannedDocument = findScannedDocument(folderPartiton);
		        
		      }
		      
		    }
		    
		}
		
		// This is reached with no virtual folder only when no partition has a submission set and
		// none yields an approved BPPC version, which includes an empty list.
		if(this.getVirtualFolder() == null) {
		  throw new Exception("No valid EFA, no folder conatains a eppc!");
		}
		
		setPartitions(folderPartitions);
		
	}
	
	/**
	 * liefert das Verzeichnis mit der ältesten Submission Time zurück, welches die EFA Partition repräsentiert
	 * @param folderPartitions
	 * @return
	 */
	private FolderClientDto getOldestFolder(List<FolderClientDto> folderPartitions) {

		FolderClientDto oldestFolder = null;
		
		
	    // -1 means no submission time has been seen yet, so the first folder with a submission set
	    // is always taken.
	    Long oldestDate = -1L;

		for(FolderClientDto folderPartiton : folderPartitions) {
			
			SubmissionSetClientDto submissionSet = folderPartiton.getSubmissionSet();
			
			// Folders without a submission set are skipped. If none has one, null is returned and
			// the constructor falls back to the BPPC search.
			if(submissionSet != null) {
			  
  			  Long submissionTime = new Long(submissionSet.getSubmissionTime());
  	
  			  if(oldestDate == -1) {
      			oldestDate = submissionTime;
      			oldestFolder = folderPartiton;
  			  }
  			  else {
    			  // The strict less-than keeps the earlier folder in the list when times are
    			  // equal.
    			  if(submissionTime < oldestDate) {
    				  oldestDate = submissionTime;
    				  oldestFolder = folderPartiton;
    			  }
  			  }
			  
			}
			
		}

		return oldestFolder;
		
	}
	
	/**
	 * liefert die freigegebene Version des ersten BPPC-Dokumentes innerhalb des Verzeichnisses zurück
	 * @param oldestFolder
	 * @return
	 */
	private DocumentClientDto findBPPCDocument(FolderClientDto oldestFolder) {
		
		List<DocumentClientDto> documents = oldestFolder.getDocuments();
		
		for(DocumentClientDto document : documents) {

			// Both branches below return, so only the first document with the BPPC format code is
			// examined. A null node representation never matches.
			String formatCode = document.getFormatCode().getNodeRepresentation();

			if(formatCode != null && formatCode.equals(efaBPPCCode)) {
				
				//Root-Version merken
				this.bppcRoot = document;
				
				// The status test is a case-insensitive substring match. A root that is not
				// approved passes the search on to its child versions.
				if(document.getDocStatus().toLowerCase().contains("approved"))
			      return document;
				else
				  return findBPPCChilds(document);
				
			}
			
		}
		
		return null;
		
	}

	/**
	 * ermittelt die aktuell freigegebene Version des BPPC_Dokumentes, die übergeordnete Version muss übergeben werden
	 * @param bppcParent
	 * @return
	 */
	private DocumentClientDto findBPPCChilds(DocumentClientDto bppcParent) {

	  List<DocumentClientDto> bppcChilds = bppcParent.getChildDocuments();
	  
	  // At each level this follows the first child with the BPPC format code, depth first. It
	  // returns null when a level has no such child.
	  for(DocumentClientDto bppcChild : bppcChilds) {
	    
      String formatCode = bppcChild.getFormatCode().getNodeRepresentation();

      if(formatCode != null && formatCode.equals(efaBPPCCode)) {
        
        if(bppcChild.getDocStatus().toLowerCase().contains("approved"))
          return bppcChild;
        else
          return findBPPCChilds(bppcChild);						
        
      }
	    
	  }
	  
	  return null;
	  
	}
	
	/**
	 * ermittelt die aktuelle Version des SD Documents (SCAN) oder null wenn keines existiert
	 * @param oldestFolder
	 * @return
	 */
	private DocumentClientDto findScannedDocument(FolderClientDto oldestFolder) {
		
		List<DocumentClientDto> documents = oldestFolder.getDocuments();
		
		for(DocumentClientDto document : documents) {

			String formatCode = document.getFormatCode().getNodeRepresentation();

			// Accepts the two IHE XDS-SD format codes, PDF and text. As in the BPPC search, only
			// the first match is examined and kept as scannedRoot.
			if(formatCode != null && (formatCode.equals("urn:ihe:iti:xds-sd:pdf:2008") || formatCode.equals("urn:ihe:iti:xds-sd:text:2008"))) {

				//Root-Version merken
				this.scannedRoot = document;
				
                if(document.getDocStatus().toLowerCase().contains("approved"))
                  return document;
                else
                  return findScanChilds(document);
				
			}
			
		}
		
		return null;
		
	}

	/**
	 * ermittelt die aktuell freigegebene Version des SD_Dokumentes, die übergeordnete Version muss übergeben werden
	 * @param scanParent
	 * @return
	 */
	private DocumentClientDto findScanChilds(DocumentClientDto scanParent) {

      List<DocumentClientDto> scanChilds = scanParent.getChildDocuments();
      
      for(DocumentClientDto scanChild : scanChilds) {
        
        String formatCode = scanChild.getFormatCode().getNodeRepresentation();

        if(formatCode != null && (formatCode.equals("urn:ihe:iti:xds-sd:pdf:2008") || formatCode.equals("urn:ihe:iti:xds-sd:text:2008"))) {
          
          if(scanChild.getDocStatus().toLowerCase().contains("approved")) {
            return scanChild;
          }
          else {
            return findScanChilds(scanChild);
          }
          
        }
        
      }
      
      return null;
      
    }
	
	public void setEfaPurposeCode(IHEClassificationClientDto efaPurposeCode) {
		this.efaPurposeCode = efaPurposeCode;
	}
	
	public IHEClassificationClientDto getEFAPurposeCode() {
		return this.efaPurposeCode;
	}
	
	public void setVirtualFolder(FolderClientDto virtualFolder) {
		this.virtualFolder = virtualFolder;
	}
	
	public FolderClientDto getVirtualFolder() {
		return this.virtualFolder;
	}
	
	public void setPartitions(List<FolderClientDto> folderPartitions) {
		
		this.folderPartitions = folderPartitions;
		
    }
	
	public List<FolderClientDto> getPartitions() {
	    return this.folderPartitions;
	}
	
	public DocumentClientDto getBPPCRoot() {
		return this.bppcRoot;
	}
	
	public DocumentClientDto getBPPCDocument() {
		return this.bppcDocument;
	}
	
	public DocumentClientDto getScannedRoot() {
		return this.scannedRoot;
	}
	
	public DocumentClientDto getScannedDocument() {
		return this.scannedDocument;
	}
	
}
