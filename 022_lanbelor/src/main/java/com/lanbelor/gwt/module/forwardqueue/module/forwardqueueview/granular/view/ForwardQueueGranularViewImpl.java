/*
 * Displays forward client entries in a paged, multi-select table and lets the user retry, ignore
 * or delete the selected entries after confirming in a dialog, or refresh the list.
 * initializeInternal builds the table and pager before UiBinder binds the template, then wires the
 * handlers. A row click hands that row to the detail presenter and pushes the detail history
 * token. Row-count changes toggle the select-all and deselect-all buttons, and selection changes
 * toggle the action buttons. The presenter pushes data in through setForwardClientDtos and the
 * state methods, and every one of these paths clears the selection and the table data.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.cellview.client.SimplePager;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.MultiSelectionModel;
import com.google.gwt.view.client.RowCountChangeEvent;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueGetConfigRsp;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.gui.client.widget.datatable.ResultTable;
import com.lanbelor.gwt.gui.client.widget.dialogbox.dialogbox.confirmation.SpiritDialogBoxConfirmation;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.detail.ForwardQueueDetailModule;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.detail.presenter.ForwardQueueDetailPresenter;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.presenter.ForwardQueueGranularPresenter;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.resources.css.ResourceCssFqGranularModule;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.view.ui.widget.ResultTableFQGranularImpl;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.view.ui.widget.SpiritDataTableFQGranular;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.view.ui.widget.SpiritSimplePager;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.mvp.view.ViewResizeBase;
import com.melvitro.cldtofw.forward.ForwardClientDto;

import java.util.ArrayList;
import java.util.List;

public class ForwardQueueGranularViewImpl extends ViewResizeBase<ForwardQueueGranularPresenter, ClientBundle>
		implements ForwardQueueGranularView {

	interface ForwardQueueGranularViewImplUiBinder extends UiBinder<Widget, ForwardQueueGranularViewImpl> {
	}

	/**
	 * Created once for all instances; the template is bound to this view in initializeInternal.
	 */
	private static ForwardQueueGranularViewImplUiBinder uiBinder = GWT.create(ForwardQueueGranularViewImplUiBinder.class);

	@UiField protected DockLayoutPanel layoutPanel;
	/**
	 * Because provided is true, UiBinder does not create these widgets, so initializeInternal must
	 * assign them before createAndBindUi runs.
	 */
	@UiField(provided = true) protected SpiritDataTableFQGranular resultTableGranular;
	@UiField(provided = true) protected SimplePager pager;
	@UiField protected Button buttonRetry;
	@UiField protected Button buttonIgnore;
	@UiField protected Button buttonDelete;
	@UiField protected Button buttonRefreshGranularForwardQueue;

	@UiField protected Button buttonSelectAll;
	@UiField protected Button buttonDeselectAll;

	protected ForwardQueueGetConfigRsp moduleConfig;


	public ForwardQueueGranularViewImpl(final ModuleContext<ForwardQueueGranularPresenter, SpiritGwtApplicationModuleConfig> moduleContext,
			final ForwardQueueGetConfigRsp moduleConfig) {
		super(null, moduleContext);

		this.moduleConfig = moduleConfig;
	}

	@Override
	protected void initializeInternal(final AsyncCallback<Boolean> callback) {
		resources = super.resources;
		// The styles are injected before the template is built so its class names take effect; in
		// GWT, repeated ensureInjected calls inject the styles only once.
		ResourceCssFqGranularModule.ACCESS.cssFqGranularModule().ensureInjected();

		resultTableGranular = new SpiritDataTableFQGranular(new ResultTableFQGranularImpl());

		SimplePager.Resources pagerResources = GWT.create(SimplePager.Resources.class);
		pager = new SpiritSimplePager(SimplePager.TextLocation.CENTER, pagerResources, false, 0, true);

		// The pager pages the table's inner display; with a page size of 10, 25 rows appear as
		// three pages of 10, 10 and 5.
		pager.setDisplay(resultTableGranular.getTable());
		pager.setPageSize(10);

		// This call fills every @UiField button, so all handler wiring below has to come after it.
		initWidget(uiBinder.createAndBindUi(this));

		//set handler
		resultTableGranular.setRowClickHandler(new ResultTable.DataTableRowClickHandler<ForwardClientDto>() {

			@Override
			public void onClick(final int row, final int column, final ForwardClientDto rowValue) {
				// The detail module is looked up by its ID and cast; its presenter arrives
				// asynchronously, and only onCreated acts, while failures and load progress are
				// dropped.
				ForwardQueueDetailModule forwardQueueDetailModule = (ForwardQueueDetailModule)presenter.getModule().getModuleManager()
						.getModule(ForwardQueueDetailModule.ID);
				forwardQueueDetailModule.getPresenter(new CallbackCreateAsync<Presenter<?, ?>>() {

					@Override
					public void onCreated(final Presenter<?, ?> createdInstance) {
						ForwardQueueDetailPresenter detailPresenter = (ForwardQueueDetailPresenter)createdInstance;
						// The row is set before the token is pushed, because History.newItem fires
						// a history change event by default.
						detailPresenter.setForwardQueueDto(rowValue);

						History.newItem(ForwardQueueDetailModule.ID);
					}

					@Override
					public void onCreateFailed(final Throwable reason) {
						// ignore
					}

					@Override
					public void onLoadStart() {
						// ignore
					}

					@Override
					public void onLoadFinished() {
						// ignore
					}
				});
			}
		});

		//set enabled
		enableButtons(false);

		// The buttons start disabled; each time the row count changes, select-all and deselect-all
		// are enabled only while the table holds data.
		resultTableGranular.addRowCountChangeHandler(new RowCountChangeEvent.Handler() {
			@Override
			public void onRowCountChange(final RowCountChangeEvent event) {
				enableSelectionButtons(resultTableGranular.isFilled());
			}
		});
		// Retry, ignore and delete are enabled only while the table has rows and at least one is
		// selected.
		resultTableGranular.getSelectionModel().addSelectionChangeHandler(new SelectionChangeEvent.Handler() {
			@Override
			public void onSelectionChange(final SelectionChangeEvent event) {
				enableActionButtons(resultTableGranular.isFilledAndSelected());
			}
		});

		buttonRetry.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				// The selection model is fetched at click time here, whereas the ignore and delete
				// handlers capture it once when they are created.
				final MultiSelectionModel<ForwardClientDto> selectionModel = resultTableGranular.getSelectionModel();
				// The prompt shows the selection size; with 3 rows selected, it reads "Do you
				// really want to retry 3 element/s?".
				SpiritDialogBoxConfirmation popup = new SpiritDialogBoxConfirmation("Retry", "Do you really want to retry "
						+ selectionModel.getSelectedSet().size() + " element/s?", new SpiritDialogBoxConfirmation.DialogBoxConfirmationCallback() {

					@Override
					public void onYes() {
						// The selected set is copied into a new list, so the presenter gets a
						// snapshot that later selection changes do not alter.
						List<ForwardClientDto> forwardClientDtosToRetry = new ArrayList<ForwardClientDto>();
						forwardClientDtosToRetry.addAll(selectionModel.getSelectedSet());
						presenter.retryForwardClientDtos(forwardClientDtosToRetry);
					}

					@Override
					public void onNo() {
						// no
					}
				});
				popup.center();
			}
		});

		buttonIgnore.addClickHandler(new ClickHandler() {
			// This initializer runs when the handler is built, after createAndBindUi, so the table
			// already exists.
			final MultiSelectionModel<ForwardClientDto> selectionModel = resultTableGranular.getSelectionModel();
			
			@Override
			public void onClick(final ClickEvent event) {
				SpiritDialogBoxConfirmation popup = new SpiritDialogBoxConfirmation("Ignore", "Do you really want to ignore "
						+ selectionModel.getSelectedSet().size() + " element/s?", new SpiritDialogBoxConfirmation.DialogBoxConfirmationCallback() {
					
					@Override
					public void onYes() {
						List<ForwardClientDto> forwardClientDtosToIgnore = new ArrayList<ForwardClientDto>();
						forwardClientDtosToIgnore.addAll(selectionModel.getSelectedSet());
						presenter.ignoreForwardClientDtos(forwardClientDtosToIgnore);
					}

					@Override
					public void onNo() {
						// no
					}
				});
				popup.center();
			}
		});

		buttonDelete.addClickHandler(new ClickHandler() {
			final MultiSelectionModel<ForwardClientDto> selectionModel = resultTableGranular.getSelectionModel();

			@Override
			public void onClick(final ClickEvent event) {
				SpiritDialogBoxConfirmation popup = new SpiritDialogBoxConfirmation("Delete", "Do you really want to delete "
						+ selectionModel.getSelectedSet().size() + " element/s?", new SpiritDialogBoxConfirmation.DialogBoxConfirmationCallback() {

					@Override
					public void onYes() {
						List<ForwardClientDto> forwardClientDtosToDelete = new ArrayList<ForwardClientDto>();
						forwardClientDtosToDelete.addAll(selectionModel.getSelectedSet());
						presenter.deleteForwardClientDtos(forwardClientDtosToDelete);
					}

					@Override
					public void onNo() {
						// no
					}
				});
				popup.center();
			}
		});

		buttonRefreshGranularForwardQueue.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				presenter.refresh();
			}
		});

		buttonSelectAll.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				// Only the rows returned by getData are marked; each setSelected also feeds the
				// selection handler that enables the action buttons.
				for (ForwardClientDto currentForwardClientDto : resultTableGranular.getData()) {
					resultTableGranular.getSelectionModel().setSelected(currentForwardClientDto, true);
				}
			}
		});

		buttonDeselectAll.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				// Rows are unmarked one by one rather than cleared all at once, which touches only
				// rows still present in getData.
				for (ForwardClientDto currentForwardClientDto : resultTableGranular.getData()) {
					resultTableGranular.getSelectionModel().setSelected(currentForwardClientDto, false);
				}
			}
		});

		// The view reports it is ready only after every widget is built and every handler is
		// attached.
		callback.onSuccess(true);
	}

	@Override
	protected SpiritGwtApplicationModuleConfig getModuleClientConfig() {
		return super.getModuleClientConfig();
	}

	@Override
	public void setForwardClientDtos(final List<ForwardClientDto> forwardClientDtos) {
		SpiritGwtApplicationAccess.get().log().trace("GranularView::SetForwardClientDtos");
		// An empty list shows the no-result text instead of loading empty data; a null list throws
		// a NullPointerException at isEmpty.
		if (forwardClientDtos.isEmpty()) {
			SpiritGwtApplicationAccess.get().log().debug("GranularView::SetForwardClientDtos::ForwardClientDtosIsEmpty");
			showDataStatusNoResult();
		} else {
			SpiritGwtApplicationAccess.get().log().debug("GranularView::SetForwardClientDtos::ForwardClientDtosIsNOTEmpty");
			// The selection and old rows are dropped before the new rows load, so no entry from
			// earlier data stays selected.
			clearResultTable();
			resultTableGranular.setData(forwardClientDtos);
		}
	}
	
	/**
	 * Switches the action group and the selection group together; the handlers later drive each
	 * group on its own.
	 */
	protected void enableButtons(final boolean enabled) {
		SpiritGwtApplicationAccess.get().log().trace("GranularView::EnableButtons");
		enableActionButtons(enabled);
		enableSelectionButtons(enabled);
	}
	
	protected void enableActionButtons(final boolean enabled) {
		SpiritGwtApplicationAccess.get().log().trace("GranularView::EnableActionButtons");
		buttonRetry.setEnabled(enabled);
		buttonIgnore.setEnabled(enabled);
		buttonDelete.setEnabled(enabled);
	}
	
	protected void enableSelectionButtons(final boolean enabled) {
		SpiritGwtApplicationAccess.get().log().trace("GranularView::EnableSelectionButtons");
		buttonSelectAll.setEnabled(enabled);
		buttonDeselectAll.setEnabled(enabled);
	}

	@Override
	public void clearForwardClientDtos() {
		SpiritGwtApplicationAccess.get().log().trace("GranularView::EnableSelectionButtons");
		showDataStatusEmpty();
	}

	@Override
	public void showDataStatusEmpty() {
		// The text is set first and the table is then emptied, so the empty table shows the
		// matching message; the no-result and failed states follow the same order.
		resultTableGranular.setEmptyTableTextEmpty();
		clearResultTable();
	}

	@Override
	public void showDataStatusNoResult() {
		resultTableGranular.setEmptyTableTextNoResults();
		clearResultTable();
	}

	@Override
	public void showDataStatusFailed() {
		resultTableGranular.setEmptyTableTextFailed();
		clearResultTable();
	}

	/**
	 * Clearing the selection makes isFilledAndSelected false, so the action buttons drop back to
	 * disabled along with the data.
	 */
	protected void clearResultTable() {
		resultTableGranular.getSelectionModel().clear();
		resultTableGranular.clearData();
	}

	@Override
	public void showLoadingState() {
		// Rows and the selection are cleared so that nothing from earlier data remains while the
		// loading indicator is shown.
		resultTableGranular.showLoadingIndicator();
		clearResultTable();
	}

}
