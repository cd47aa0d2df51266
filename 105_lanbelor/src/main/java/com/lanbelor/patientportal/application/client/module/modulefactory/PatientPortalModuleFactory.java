package com.lanbelor.patientportal.application.client.module.modulefactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.documentdetail.client.modulefactory.ModuleFactoryDocumentDetail;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.module.modulefactory.ModuleFactoryDocumentSearchMenuParent;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.modulefactory.ModuleFactoryDocumentViewer;
import com.lanbelor.gwt.module.modulefactory.ApplicationModuleFactory;
import com.lanbelor.gwt.module.modulefactory.ModuleFactory;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.modulefactory.ModuleFactoryFitnessDashboard;
import com.lanbelor.gwt.module.modules.fitnessdetails.client.module.modulefactory.ModuleFactoryFitnessDetails;
import com.lanbelor.gwt.module.patientdetail.client.modulefactory.ModuleFactoryPatientDetail;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;

/**
 * The main modules of the patient portal: the patient-facing screens of those the portal's authorization decisions name
 * (the patient's detail, document search, viewer and detail, fitness dashboard and details), each from the module
 * factory its screen's GWT module binds; the module manager keeps those its client configuration enables.
 */
public class PatientPortalModuleFactory implements ApplicationModuleFactory {

	@Override
	public ArrayList<Module<? extends Presenter<?, ?>>> getModules() {
		ArrayList<Module<? extends Presenter<?, ?>>> modules = new ArrayList<Module<? extends Presenter<?, ?>>>();
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryPatientDetail.class)).getModules());
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryDocumentSearchMenuParent.class)).getModules());
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryDocumentViewer.class)).getModules());
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryDocumentDetail.class)).getModules());
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryFitnessDashboard.class)).getModules());
		modules.addAll(((ModuleFactory) GWT.create(ModuleFactoryFitnessDetails.class)).getModules());
		return modules;
	}
}
