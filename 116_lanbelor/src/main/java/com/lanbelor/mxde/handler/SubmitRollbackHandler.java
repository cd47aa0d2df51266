/*
 * Undoes an XDS submission. It queries the registry for the stored contents of the request's
 * submission set, removes the document from the repository, and then deletes the document,
 * submission set and their associations from the registry. Both endpoints are resolved from the
 * local community, which is found through the executing handler's configuration hierarchy.
 * executeRollbackXDSDocument reports the outcome as a boolean and logs any exception to the
 * transaction log rather than throwing it. It closes its 'execute' log part in every case.
 */
package com.lanbelor.mxde.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.Communities;
import com.lanbelor.config.interfaces.Community;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.xds.XdsRepositoryResource;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.susi.core.resource.community.CommunityCfgImpl;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.parser.XdsSubmitRqQueryRspParser;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.query.metadata.AssociationItem;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.SubmissionSetContent;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.source.io.XdsUpdateRequest;
import com.lanbelor.xds.source.metadata.MetadataUpdateCreator;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;

import org.w3c.dom.Document;

public class SubmitRollbackHandler {
	/**
	 * This value fills each of the first three audit parameter fields used for the query and the
	 * removal.
	 */
	private static final String MXDE = "MXDE";
	
	 protected boolean executeRollbackXDSDocument(XdsTransactionInstance trans) throws SException
	    {
	        try
	        {
	            //start subprocess 'execute'
	            trans.stl().startPart(getClass(), "execute");
           
	            trans.stl().info("Rolling back document due to CDR failure");
	            XdsSubmitRqQueryRspParser parser = trans.queryRspOrSubmitRqParser();
	        
	            // Both ids come from the first submission set and the first document of the
	            // incoming request. The submission set unique id drives the registry query, and
	            // the patient id goes into the audit parameters.
	            String subSetUid = XdsSubSet.T_UniqueID.getXValue((XdsObjBase) parser.getSubSets().get(0)).toString();
	            String patId = XdsDoc.T_PatId.getXValue((XdsObjBase) parser.getDocs().get(0)).toString();
	            
	            // get the xds documents to remove
	            // query for the document that exists in the xds
	            trans.stl().debug("Querying for document to rollback");
	            
	            // A null repository unique id is passed, so the repository is whatever the
	            // community's lookup returns for null. A null result raises
	            // NoXdsRepositoryForLocalCommunity, which ends in a false return.
	            XdsRepositoryResource repo = getXDSRepositoryWSEForUniqueID(trans.actHandlerExecuted(), null);
	            SoapEndpoint repEndpoint = new XdsB12Endpoint (repo.getRemoveDocumentEndpoint(), null);
	            SoapEndpoint regEndpoint = new XdsB12Endpoint (getXDSRegistryWSE(trans.actHandlerExecuted()), null);
	            
	            XdsAuditParameter auditParameter = new XdsAuditParameter (MXDE, MXDE, MXDE, patId);
	            
		        XdsQualifiedQuery query = new XdsQualifiedQuery (regEndpoint, trans.stl());
		        
		        SubmissionSetContent subItem = query.getSubmissionSetContents(auditParameter, null, subSetUid, null, null, null);

		        // Missing content, a missing submission set, or a null or empty document list
		        // raises XDSConsumerQueryFailed. The catch below turns that into a false return.
		        if(subItem == null || subItem.getSubmissionSet() == null || (subItem.getDocuments() == null
		        		|| subItem.getDocuments().size() < 1)){
		              throw new SException(SExceptionInfoXDS.XDSConsumerQueryFailed, "Expected XDS items are null/empty",
		          				  trans.actHandlerExecuted().buildCfgHierarchyInfo());
		        }
 	            // Only the first stored document is rolled back, even if the submission set holds
 	            // more than one.
 	            ArrayList<DocumentItem> docItemList = new ArrayList<DocumentItem>();
	            docItemList.add((DocumentItem) subItem.getDocuments().get(0));
				
	            ArrayList<SubmissionSetItem> subItemList = new ArrayList<SubmissionSetItem>();
	            subItemList.add(subItem.getSubmissionSet());
	            // This stays null when neither the document nor the submission set carries
	            // associations, and it is then passed to createDeleteDocumentSet as null.
	            ArrayList<AssociationItem> assocItemList = null;
	            
	            if(((DocumentItem) subItem.getDocuments().get(0)).getAssociationItems() != null
	            		&& !((DocumentItem) subItem.getDocuments().get(0)).getAssociationItems().isEmpty()){
	            	assocItemList = new ArrayList<AssociationItem>();
	            	assocItemList.addAll(((DocumentItem) subItem.getDocuments().get(0)).getAssociationItems());
	            }
	            // Submission set associations are appended after the document's. The list is
	            // created here only if the document had none.
	            if(subItem.getSubmissionSet().getAssociationItems() != null
	            		&& !subItem.getSubmissionSet().getAssociationItems().isEmpty()){
	            	if(assocItemList == null){assocItemList = new ArrayList<AssociationItem>();}
	            	assocItemList.addAll(subItem.getSubmissionSet().getAssociationItems());
	            }
	            
	            //build requests
	            MetadataUpdateCreator creator = new MetadataUpdateCreator();
	            // The same single-document list feeds both requests, so the repository removal and
	            // the registry deletion target the same document.
	            Document removeDoc = creator.createRemoveDocuments(docItemList);
	            Document deleteDoc = creator.createDeleteDocumentSet(docItemList, null, subItemList, assocItemList);
	            
	            // call the update.
	            XdsUpdateRequest updateRequester = new XdsUpdateRequest();
	            trans.stl().debug("Removing document from repository");
	            // The repository removal runs before the registry deletion. If the removal throws,
	            // the registry deletion is skipped and the method returns false.
	            updateRequester.removeDocuments(removeDoc, repEndpoint, auditParameter, trans.stl());
	            trans.stl().debug("Deleting document from registry");
	            updateRequester.deleteDocumentSet(deleteDoc, regEndpoint, trans.stl());
	            return true;
	        }
	        catch (Exception e)
	        {
	        	trans.stl().addException(STLLevel.ERROR, new STLException(e));
	        	return false;
	        }
	        finally
	        {
	            trans.stl().stopActPart();
	        }
	    }
	 
		/**
		 * Resolves the registry endpoint of the local community and throws WSEIsNull when that
		 * community has none.
		 */
		private WSE getXDSRegistryWSE (SusiHandler handler) throws SException, CodeSystemException{
			Community c = getLocalXDSCommunity (handler);
			WSE reg = ((Community)c).xdsRegistryWSE();
			if(reg == null){
				throw new SException (
						SExceptionInfo.WSEIsNull, "Registry WSE is null", handler.buildCfgHierarchyInfo());
			}
			return reg;
		}
		  
	    /**
	     * Looks up the repository with the given unique id in the local community. A null result
	     * raises an exception whose message includes the id and the community's configuration
	     * hierarchy.
	     */
	    private XdsRepositoryResource getXDSRepositoryWSEForUniqueID(SusiHandler handler, String repoUID) throws CodeSystemException, SException{
	    	Community c = getLocalXDSCommunity (handler);
	    	XdsRepositoryResource repo = c.repository(repoUID);
	    	if (repo == null) {
	    		throw new SException(
	    				SExceptionInfoXDS.NoXdsRepositoryForLocalCommunity,
	    				"Configured repository '"+repoUID
	    					+"' not found in used community: "+((CommunityCfgImpl)c).buildCfgHierarchyInfo());
	    	}
	    	return repo;
	    }
	    
	    /**
	     * Looks first for a Community in the handler's configuration hierarchy. Only if none is
	     * found does it take the local community from a Communities entry. Any exception in that
	     * fallback, including the null dereference when there is no Communities entry, is wrapped
	     * in a CodeSystemException.
	     */
	    private Community getLocalXDSCommunity(SusiHandler handler) throws CodeSystemException {
			Community community = (Community)  handler.filter().resolveHierarchical (new COBIteratorFilterClass(Community.class));
			if (community == null) {
				try {
				community = ((Communities) handler.filter().resolveHierarchical (new COBIteratorFilterClass(Communities.class))).localCommunityNN();
				} catch (Exception e) {
			        	throw new CodeSystemException(e);}
			}
			return community;
		}
	}
