/*
 * Gathers the health portal's modules into one list by asking a fixed sequence of module factories
 * for theirs and appending each factory's list in turn. Each factory comes from GWT.create on a
 * class literal, so GWT's deferred binding picks the concrete factory class when the portal is
 * compiled. The list's order is the order of the calls, and nothing is filtered or merged here.
 */
package com.lanbelor.healthportal.application.client.module.modulefactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.modulefactory.ModuleFactoryPatientSearch;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.a2r2.client.module.modulefactory.ModuleFactoryA2R2;
import com.lanbelor.gwt.module.cplocate.client.module.modulefactory.ModuleFactoryCareProviderLocator;
import com.lanbelor.gwt.module.documentdetail.client.modulefactory.ModuleFactoryDocumentDetail;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchfavorites.client.module.modulefactory.ModuleFactoryDocumentSearchFavorites;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.module.modulefactory.ModuleFactoryDocumentSearchMenuParent;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.modulefactory.ModuleFactoryDocumentViewer;
import com.lanbelor.gwt.module.eventdata.client.module.modulefactory.ModuleFactoryEventData;
import com.lanbelor.gwt.module.forwardqueue.module.modulefactory.ModuleFactoryForwardQueue;
import com.lanbelor.gwt.module.gpdata.modules.gpdatamenuparent.client.module.modulefactory.ModuleFactoryGPDataMenuParent;
import com.lanbelor.gwt.module.modulefactory.ApplicationModuleFactory;
import com.lanbelor.gwt.module.modulefactory.ModuleFactory;
import com.lanbelor.gwt.module.modules.consentmanagement.client.module.modulefactory.ModuleFactoryConsentManagement;
import com.lanbelor.gwt.module.modules.cpsearch.client.module.modulefactory.ModuleFactoryCareProviderSearch;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.module.modulefactory.ModuleFactoryDsubManagement;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.modulefactory.ModuleFactoryFitnessDashboard;
import com.lanbelor.gwt.module.modules.fitnessdetails.client.module.modulefactory.ModuleFactoryFitnessDetails;
import com.lanbelor.gwt.module.modules.onboarding.client.module.modulefactory.ModuleFactoryOnboarding;
import com.lanbelor.gwt.module.modules.patientmerge.client.module.modulefactory.ModuleFactoryPatientMerge;
import com.lanbelor.gwt.module.modules.smartonboarding.client.module.modulefactory.ModuleFactorySmartOnboarding;
import com.lanbelor.gwt.module.modules.startpage.client.module.modulefactory.ModuleFactoryStartPage;
import com.lanbelor.gwt.module.modules.trs.client.module.modulefactory.ModuleFactoryTreatmentRelationshipService;
import com.lanbelor.gwt.module.modules.userprofile.client.module.modulefactory.ModuleFactoryUserProfile;
import com.lanbelor.gwt.module.modules.xdsviewer.client.module.modulefactory.ModuleFactoryXdsViewer;
import com.lanbelor.gwt.module.patientdetail.client.modulefactory.ModuleFactoryPatientDetail;
import com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module.modulefactory.ModuleFactoryPatientRegistration;
import com.lanbelor.gwt.module.transactionlog.module.modulefactory.ModuleFactoryTransactionlog;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;

/**
 * The main modules of the health portal: those of the module factories of the module screens it is built with
 * (each bound in its screen's GWT module), in the order of its navigation; the module manager keeps those its
 * client configuration enables.
 */
public class HealthPortalModuleFactory implements ApplicationModuleFactory {

	/**
	 * Each call builds a new list and requests fresh factories, so callers do not share state
	 * through this method.
	 */
	@Override
	public ArrayList<Module<? extends Presenter<?, ?>>> getModules() {
		// The list starts empty and only grows through addAll. ArrayList keeps duplicates, so a
		// module returned by two factories appears twice.
		ArrayList<Module<? extends Presenter<?, ?>>> modules = new ArrayList<Module<? extends Presenter<?, ?>>>();
		// The position of each line sets where that factory's modules land. For example, if this
		// factory returns one module and the next returns two, this one sits at index 0 and the
		// next two at 1 and 2. GWT.create is generic in its return type, so the cast is what makes
		// the result a ModuleFactory.
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryStartPage.class)).getModules());
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryPatientSearch.class)).getModules());
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryPatientDetail.class)).getModules());
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryPatientRegistration.class)).getModules());
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryPatientMerge.class)).getModules());
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryTreatmentRelationshipService.class)).getModules());
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryConsentManagement.class)).getModules());
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryOnboarding.class)).getModules());
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactorySmartOnboarding.class)).getModules());
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryDocumentSearchMenuParent.class)).getModules());
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryDocumentSearchFavorites.class)).getModules());
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryDocumentViewer.class)).getModules());
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryDocumentDetail.class)).getModules());
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryXdsViewer.class)).getModules());
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryGPDataMenuParent.class)).getModules());
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryFitnessDashboard.class)).getModules());
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryFitnessDetails.class)).getModules());
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryEventData.class)).getModules());
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryDsubManagement.class)).getModules());
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryA2R2.class)).getModules());
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryCareProviderSearch.class)).getModules());
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryCareProviderLocator.class)).getModules());
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryForwardQueue.class)).getModules());
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryTransactionlog.class)).getModules());
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryUserProfile.class)).getModules());
		// The caller gets the list itself, not a read-only view, and may change it freely.
		return modules;
	}
}
