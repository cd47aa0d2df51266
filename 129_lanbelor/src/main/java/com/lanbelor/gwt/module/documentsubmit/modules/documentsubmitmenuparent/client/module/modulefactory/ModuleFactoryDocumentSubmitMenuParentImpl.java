/*
 * Supplies the module tree for document submit: a single menu parent module that holds the
 * document submit and document template submit modules as submodules. Each call builds fresh
 * module instances.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentsubmitmenuparent.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.module.DocumentSubmitModule;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.module.DocumentTemplateSubmitModule;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmitmenuparent.client.module.DocumentSubmitMenuParentModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryDocumentSubmitMenuParentImpl implements ModuleFactoryDocumentSubmitMenuParent
{
	@Override
	public Collection<Module<? extends Presenter<?, ?>>> getModules()
	{
		// Initial capacity of one, since only the parent module is returned; the submodules hang
		// under it.
		Collection<Module<? extends Presenter<?, ?>>> modules =
				new ArrayList<Module<? extends Presenter<?, ?>>>(1);
		
		Module<? extends Presenter<?, ?>> documentSubmitMenuParentModule =
				new DocumentSubmitMenuParentModule();	
		
		// Submodules are queued on the parent for registration rather than added to the returned
		// collection.
		documentSubmitMenuParentModule.addSubModuleToRegister(
				new DocumentSubmitModule()
		);
		documentSubmitMenuParentModule.addSubModuleToRegister(
				new DocumentTemplateSubmitModule()
		);
		
		// Only the parent is returned; its two submodules reach the caller through it.
		modules.add(documentSubmitMenuParentModule);
		
		return modules;
	}
}
