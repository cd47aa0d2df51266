/*
 * Loads a patient's consents over RPC and keeps a cloned snapshot of them, keyed by consent use
 * case key. When saving, it compares the edited list against that snapshot and stamps each consent
 * NEW, CHANGED or REMOVED_HCP; use cases that are missing from the edit are appended as REMOVED
 * placeholders. getPatientConsent must succeed before savePatientConsent or
 * convertPatientConsentsToEventCodes, since both read the snapshot. For a user who is not a
 * patient, the provider-removal check also needs currentHealthCareProvider from a successful
 * getCurrentHealthCareProvider.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.module.mvp.presenter;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetCurrentHealthCareProviderRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetCurrentHealthCareProviderRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientConsentRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientConsentRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto.ConsentUseCaseStatus;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.UpdatePatientConsentRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.UpdatePatientConsentRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.gwt.remoting.client.EhrRS_ConsentManagement;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.module.clientconfiguration.module.consentmanagement.ConsentManagementModuleConfig;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsentManager {
	
	/**
	 * Baseline for change detection, keyed by ConsentUseCase key. It is null until the first
	 * getPatientConsent and emptied at the start of every later one. Values are clones, so edits
	 * the caller makes to the consents it received do not alter this baseline.
	 */
	protected HashMap<String,PatientConsentClientDto> patientConsentsFromLastQuery = null;
	protected ConsentManagementModuleConfig moduleClientConfig = null;	
	/**
	 * Copied from the module config once, at construction. It selects which provider comparison
	 * createFinalPatientConsents applies.
	 */
	protected boolean isPatient=false;
	
	/**
	 * Assigned only when getCurrentHealthCareProvider receives a non-null provider. It is read
	 * only by the non-patient REMOVED_HCP check.
	 */
	protected HealthCareProvider currentHealthCareProvider = null;
	
	public ConsentManager(ConsentManagementModuleConfig moduleClientConfig){
		
		this.moduleClientConfig = moduleClientConfig;
		isPatient = moduleClientConfig.isPatient();

	}
	
	public void getPatientConsent( EhrPatientClientDto patient, final AsyncCallback<GetPatientConsentRsp> callback ) {
		
		GWT.log( "ConsentManager-getPatientConsent" );
		
		// The snapshot is emptied before the request is sent. While the call is pending, or after
		// it fails, the snapshot stays empty.
		if( patientConsentsFromLastQuery == null ){
			
			patientConsentsFromLastQuery = new HashMap<String,PatientConsentClientDto>(0);
		} else {
			
			patientConsentsFromLastQuery.clear();
		
		}
		
		final GetPatientConsentRq request = new GetPatientConsentRq( patient);
		
		EhrRS_ConsentManagement.Util.getInstance().getPatientConsent( request, new EhrPortalCallback<GetPatientConsentRsp>( new AsyncCallback<GetPatientConsentRsp>() {
			
			@Override
			public void onSuccess( GetPatientConsentRsp result ) {

				GWT.log( "ConsentManager-getPatientConsent-onSuccess" );
				
				// A null response leaves the snapshot empty, but null is still passed on to the
				// caller.
				if( result != null ) {
				
					// backup patient consent
					rememberPatientConsents( result.getPatientConsents() );
				}
				
				if( callback != null ) {
					
					callback.onSuccess( result );
				}
				
			}
			
			@Override
			public void onFailure( Throwable caught ) {

				GWT.log( "ConsentManager-getPatientConsent-onFailure" );
				
				if( callback != null ) {
					
					callback.onFailure( caught );
				}
				
			}
		} ) );
	}
	
	/**
	 * All statuses are computed synchronously here, before the update request is sent. The caller
	 * receives the response's data string, or null when the response itself is null.
	 */
	public void savePatientConsent( EhrPatientClientDto patient, List<PatientConsentClientDto> listPatientConsent, final AsyncCallback<String> callback ) {
		
		GWT.log( "ConsentManager-savePatientConsent" );
		
		// create request
		final UpdatePatientConsentRq request = new UpdatePatientConsentRq();
		
		request.setPatient( patient );
		
		// This marks the status on the caller's own DTOs and adds REMOVED placeholders for use
		// cases the caller dropped.
		request.getPatientConsents().addAll( createFinalPatientConsents( listPatientConsent ) );
		
		EhrRS_ConsentManagement.Util.getInstance().updatePatientConsent( request, new EhrPortalCallback<UpdatePatientConsentRsp>( new AsyncCallback<UpdatePatientConsentRsp>() {
			
			@Override
			public void onSuccess( UpdatePatientConsentRsp result ) {

				GWT.log( "ConsentManager-savePatientConsent-onSuccess" );
				
				String data = null;
				
				if( result != null ) {
				
					data = result.getData();
				}
				
				if( callback != null ) {
					
					callback.onSuccess( data );
				}
				
				
			}
			
			@Override
			public void onFailure( Throwable caught ) {

				GWT.log( "ConsentManager-savePatientConsent-onFailure" );
				
				if( callback != null ) {
					
					callback.onFailure( caught );
				}
			}
		} ) );
		
	}
	
	/**
	 * Expects the snapshot map to exist, which getPatientConsent guarantees. If two consents share
	 * a use case key, the later one replaces the earlier.
	 */
	protected void rememberPatientConsents( List<PatientConsentClientDto> patientConsents ) {
		
		// clone patient consent list
		final List<PatientConsentClientDto> listPatientConsentCloned = clonePatientConsent( patientConsents );
		
		for( PatientConsentClientDto currentPatientConsent : listPatientConsentCloned ) {
			
			String currentUseCaseId = currentPatientConsent.getConsentUseCase().getKey();
			
			patientConsentsFromLastQuery.put( currentUseCaseId, currentPatientConsent );
		}
		
	}
	
	/**
	 * Returns an empty list for null input, and in that case no REMOVED entries are produced
	 * either. With non-null input, the snapshot map is copied, so it must already exist. Working
	 * on a copy keeps the real snapshot intact for later saves. A status is only ever set on a
	 * difference, so a consent with no change keeps whatever status it already carried. Example:
	 * snapshot {a, b}, input [a, c] gives [a compared, c NEW, b REMOVED].
	 */
	protected List<PatientConsentClientDto> createFinalPatientConsents ( List<PatientConsentClientDto> patientConsents ) {

		List<PatientConsentClientDto> finalPatientConsents = new ArrayList<PatientConsentClientDto>(0);
		
		if( patientConsents != null ) {
			
			// clone map
			final HashMap<String, PatientConsentClientDto> patientConsentsFromLastQueryCopy = new HashMap<String, PatientConsentClientDto>( patientConsentsFromLastQuery );
			
			for( PatientConsentClientDto currentPatientConsent : patientConsents ) {
				
				// get consent use case
				final ConsentUseCase currentConsentUseCase = currentPatientConsent.getConsentUseCase();
				
				String currentConsentUseCaseId = currentConsentUseCase.getKey();
				
				// found consent use case in last query ?
				boolean foundConsentUseCase = false;
				
				// get patient consent from last query by consent use case id
				final PatientConsentClientDto patientConsentFromLastQuery = patientConsentsFromLastQueryCopy.get( currentConsentUseCaseId );
				
				// Matched keys are removed from the copy. Whatever is left after the loop is a use
				// case the caller no longer lists.
				if( patientConsentFromLastQuery != null ) {

					foundConsentUseCase = true;
					
					// remove found use cases from list
					patientConsentsFromLastQueryCopy.remove( currentConsentUseCaseId );

					// get consent use case from last query
					final ConsentUseCase useCaseFromLastQuery = patientConsentFromLastQuery.getConsentUseCase();
					
					// get old hcp keys
					List<String> healthCareProviderIds = new ArrayList<String>( 0 );
					
					for( HealthCareProvider currentHealthCareProvider : patientConsentFromLastQuery.getHealthCareProvider() ) {
						
						healthCareProviderIds.add( currentHealthCareProvider.getKey() );
					}
					
					// health care providers available ?
					if( healthCareProviderIds != null ) {
						
						// Patient rule: the consent is CHANGED when the number of providers
						// differs, or when any new provider key is absent from the old keys.
						// Example: old [A, B] and new [A, C] have equal size, but C is missing
						// from the old keys, so the consent is CHANGED.
						if( isPatient ) {
							
							if( currentPatientConsent.getHealthCareProvider().size() != healthCareProviderIds.size() ) {
								
								// set new status
								currentPatientConsent.setConsentUseCaseStatus( ConsentUseCaseStatus.CHANGED );
							} else {
								
								// get new hcp keys
								List<String> newHealthCareProviderIds = new ArrayList<String>( 0 );
								
								for( HealthCareProvider currentHealthCareProvider : currentPatientConsent.getHealthCareProvider() ) {
									
									newHealthCareProviderIds.add( currentHealthCareProvider.getKey() );
								}
								
								if( !healthCareProviderIds.containsAll( newHealthCareProviderIds ) ) {
									
									// set new status
									currentPatientConsent.setConsentUseCaseStatus( ConsentUseCaseStatus.CHANGED );
								}
							}
						} else {
							
							// check if health care provider was removed
							
							if( currentPatientConsent.getHealthCareProvider().size() == 0 &&
									healthCareProviderIds.size() == 1 &&
									currentHealthCareProvider.getKey().equals( healthCareProviderIds.get( 0 ) ) ) {
								
								// set new status
								currentPatientConsent.setConsentUseCaseStatus( ConsentUseCaseStatus.REMOVED_HCP );
							}
						}
					}
					
					// Only custom use cases also compare their document uids, using the same
					// size-then-containment test, and their names. These checks run after the
					// provider check, so a CHANGED found here overwrites an earlier REMOVED_HCP.
					if( useCaseFromLastQuery.isCustom() ) {
						
						// get old document uids
						List<String> documentUids = new ArrayList<String>( 0 );
						
						for( String currentDocumentUids : patientConsentFromLastQuery.getConsentUseCase().getDocumentUids() ) {
							
							documentUids.add( currentDocumentUids );
						}

						// documents available ?
						if( documentUids != null ) {
						
							if( currentPatientConsent.getConsentUseCase().getDocumentUids().size() != documentUids.size() ) {
								
								// set new status
								currentPatientConsent.setConsentUseCaseStatus( ConsentUseCaseStatus.CHANGED );
							} else {
								
								// get new doc uids
								List<String> newDocumentUids = new ArrayList<String>( 0 );
								
								for( String currentDocumentUids : currentPatientConsent.getConsentUseCase().getDocumentUids() ) {
									
									newDocumentUids.add( currentDocumentUids );
								}
								
								// check if documents are equal
								if( !documentUids.containsAll( newDocumentUids ) ) {
									
									// set new status
									currentPatientConsent.setConsentUseCaseStatus( ConsentUseCaseStatus.CHANGED );
								}
							}				
							
							// name changed ?
							String nameNew = currentConsentUseCase.getName();
							String nameOld = useCaseFromLastQuery.getName();
							
							if( !nameOld.equals( nameNew ) ) {
								
								// set new status
								currentPatientConsent.setConsentUseCaseStatus( ConsentUseCaseStatus.CHANGED );
							
							}
						}
					}
				}
				
				// No snapshot entry has this key, so the use case was added since the last query.
				if( !foundConsentUseCase ) {
					
					// set new status
					currentPatientConsent.setConsentUseCaseStatus( ConsentUseCaseStatus.NEW );
				}
				
				// add currentPatientConsent to final list
				finalPatientConsents.add( currentPatientConsent );
			}
			
			// add "removed" patient consents
			for( PatientConsentClientDto currentPatientConsentFromLastQuery : patientConsentsFromLastQueryCopy.values() ) {
				
				// Each leftover becomes a placeholder consent that carries only the use case's
				// key, id, custom flag and name. This method assigns it no providers and no
				// documents.
				final ConsentUseCase consentUseCaseFromLastQuery = currentPatientConsentFromLastQuery.getConsentUseCase();
				
				// create dummy consent use case
				final ConsentUseCase removedConsentUseCase = new ConsentUseCase();
				removedConsentUseCase.setAttribute( "key", consentUseCaseFromLastQuery.getKey() );
				removedConsentUseCase.setId( consentUseCaseFromLastQuery.getId() );
				removedConsentUseCase.setCustom( consentUseCaseFromLastQuery.isCustom() );
				removedConsentUseCase.setName( consentUseCaseFromLastQuery.getName() );
				
				// create new patient consent with removed consent use case
				PatientConsentClientDto patientConsentWithRemovedConsentUseCase = new PatientConsentClientDto();
				
				patientConsentWithRemovedConsentUseCase.setConsentUseCase( removedConsentUseCase );
				
				// add status "removed"
				patientConsentWithRemovedConsentUseCase.setConsentUseCaseStatus( ConsentUseCaseStatus.REMOVED );
				
				// add patient consent to final consents
				finalPatientConsents.add( patientConsentWithRemovedConsentUseCase );
			}
		}
		
		return finalPatientConsents;
	}
	
	/**
	 * The callback is passed directly here, without the EhrPortalCallback wrapper used by the
	 * other two calls. A null response, or one without a provider, gives the caller null and
	 * leaves currentHealthCareProvider at its previous value.
	 */
	public void getCurrentHealthCareProvider(final AsyncCallback<HealthCareProvider> callback) {

		GWT.log( "ConsentManager-getCurrentHealthCareProvider" );
		
		// create request
		final GetCurrentHealthCareProviderRq rq = new GetCurrentHealthCareProviderRq();
		
		EhrRS_ConsentManagement.Util.getInstance().getCurrentHealthCareProvider(rq, new AsyncCallback<GetCurrentHealthCareProviderRsp>() {

			@Override
			public void onSuccess( GetCurrentHealthCareProviderRsp rsp ) {

				GWT.log( "ConsentManager-getCurrentHealthCareProvider-onSuccess" );
				
				HealthCareProvider healthCareProvider = null;
				
				if( rsp != null && rsp.getHealthCareProvider() != null ) {
					
					GWT.log( "ConsentManager-getCurrentHealthCareProvider-onSuccess-Found Hcp" );
					
					healthCareProvider = rsp.getHealthCareProvider();
					
					// set current health care provider
					currentHealthCareProvider = healthCareProvider;
				}
				
				if( callback != null ) {
					callback.onSuccess( healthCareProvider);
				}
			}

			@Override
			public void onFailure( Throwable throwable ) {
				
				GWT.log( "ConsentManager-getCurrentHealthCareProvider-onFailure" );
				
				if( callback != null ) {
					
					callback.onFailure( throwable );
				}
			}
		});
	}
	
	/**
	 * Null or empty input yields an empty list. Each clone takes the selected flag, a use case
	 * from reCreate, and a new provider list holding the same provider objects. The status is not
	 * carried over.
	 */
	protected List<PatientConsentClientDto> clonePatientConsent( List<PatientConsentClientDto> listPatientConsentToClone ) {
		
		final List<PatientConsentClientDto> patientConsentToReturn = new ArrayList<PatientConsentClientDto>( 0 );
		
		if( listPatientConsentToClone != null && !listPatientConsentToClone.isEmpty() ) {
			
			for( PatientConsentClientDto currentPatientConsentOriginal : listPatientConsentToClone ) {
				
				// create destination patient consent object
				final PatientConsentClientDto patientConsentClone = new PatientConsentClientDto();
				
				// set selected
				patientConsentClone.setSelected( currentPatientConsentOriginal.isSelected() );
				
				// clone consent use case
				final ConsentUseCase consentUseCaseOrignial = currentPatientConsentOriginal.getConsentUseCase();
				
				final ConsentUseCase consentUseCaseClone = consentUseCaseOrignial.reCreate();
				
				patientConsentClone.setConsentUseCase( consentUseCaseClone );
				
				patientConsentClone.getHealthCareProvider().addAll( currentPatientConsentOriginal.getHealthCareProvider() );
				
				patientConsentToReturn.add( patientConsentClone );
			}
		}
		return patientConsentToReturn;
	}
	
	/**
	 * Same as the three-argument form with onlyDocAssignable false, so every snapshot entry is
	 * converted.
	 */
	public void convertPatientConsentsToEventCodes( List<IHEClassificationClientDto> eventCodesStaticUseCases, List<IHEClassificationClientDto> eventCodesCustomUseCases ) {
	
		convertPatientConsentsToEventCodes(eventCodesStaticUseCases,eventCodesCustomUseCases,false);
	}
	
	/**
	 * Reads the snapshot from the last query, not any edited list. It appends to the caller's
	 * lists without clearing them. Custom use cases go to the custom list and all others to the
	 * static list. With a null or empty snapshot, both lists stay untouched. Output order follows
	 * HashMap iteration, not the order of the query.
	 */
	public void convertPatientConsentsToEventCodes( List<IHEClassificationClientDto> eventCodesStaticUseCases, List<IHEClassificationClientDto> eventCodesCustomUseCases,boolean onlyDocAssignable ) {
		
		GWT.log( "ConsentManager-convertPatientConsentsToEventCodes" );
		
		GWT.log( "ConsentManager-convertPatientConsentsToEventCodes-onlyDocAssignable: "+onlyDocAssignable );
		
		if( patientConsentsFromLastQuery != null && !patientConsentsFromLastQuery.isEmpty()) {
			
			for( Map.Entry<String, PatientConsentClientDto> currentEntry : patientConsentsFromLastQuery.entrySet() ) {

				final PatientConsentClientDto currentPatientConsent = currentEntry.getValue();
				GWT.log( "ConsentManager-convertPatientConsentsToEventCodes-currentPatientConsent-isDocAssignable: " + currentPatientConsent.getConsentUseCase().isDocAssignable() );
				
				// When filtering is on, use cases that are not doc-assignable are skipped entirely
				// and land in neither list.
				if(onlyDocAssignable){
					if(!currentPatientConsent.getConsentUseCase().isDocAssignable()){
						
						GWT.log( "ConsentManager-convertPatientConsentsToEventCodes-Skip consent use case" );
						
						continue;
					}
				}
				
				if( currentPatientConsent.getConsentUseCase().isCustom() ) {
					
					eventCodesCustomUseCases.add( createEventCodes( currentPatientConsent ) );
				} else {
					
					eventCodesStaticUseCases.add( createEventCodes( currentPatientConsent ) );
				}
			}
		}
		
		GWT.log( "ConsentManager-convertPatientConsentsToEventCodes-End" );
	}
	
	/**
	 * A null consent yields an empty classification. Otherwise the use case's id becomes the node
	 * representation, its code system the single schema entry, and its name the value. Example: id
	 * "X", name "N" and code system "S" give node "X", schema ["S"] and value "N".
	 */
	protected IHEClassificationClientDto createEventCodes( PatientConsentClientDto useCase ) {
		
		GWT.log( "ConsentManager-createEventCodes" );
		
		IHEClassificationClientDto eventCode = new IHEClassificationClientDto();
		
		if( useCase == null ) {
			
			return eventCode;
		}
		
		final String eventCodeCode = useCase.getConsentUseCase().getId();
		final String eventCodeDisplay = useCase.getConsentUseCase().getName();
		final String eventCodeCodingScheme = useCase.getConsentUseCase().getCodeSystem();
		
		GWT.log( "ConsentManager-createEventCodes: " + eventCodeCode + "^" + eventCodeDisplay + "^" + eventCodeCodingScheme );

		final IHEClassificationClientDto iheEventCode = new IHEClassificationClientDto();
		
		iheEventCode.setNodeRepresentation( eventCodeCode );
		iheEventCode.setSchema( new String[] { eventCodeCodingScheme } );
		iheEventCode.setValue( eventCodeDisplay );
		
		eventCode = iheEventCode;
		
		return eventCode;
	}

	/**
	 * Returns the live snapshot map itself, which is null before the first getPatientConsent.
	 * Changes made through it affect later saves and conversions.
	 */
	public HashMap<String,PatientConsentClientDto> getPatientConsentsFromLastQuery() {
		return patientConsentsFromLastQuery;
	}
	
	
}
