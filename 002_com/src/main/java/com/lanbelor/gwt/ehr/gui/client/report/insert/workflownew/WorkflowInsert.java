/*
 * Shows a title row and a labelled drop-down from which the user picks a workflow definition, and
 * tells registered WorkflowListener objects about each pick. The constructor lays out both rows
 * and sends one RPC query. Only when its response arrives does initWorkflowDefinition build the
 * drop-down and place it in the grid, after which clearData applies a configured default. Hand
 * picks and the default both reach listeners through onWorkflowDefinitionChange, in the order the
 * listeners were added. Language callbacks replace the two label texts.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.workflownew;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwQRq;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwQRsp;
import com.lanbelor.ehr.base.plugin.xdw.data.definition.WorkflowDefinition;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_Xdw;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritTranslatableListBox;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the selection of the workflow definition to insert
 */
public class WorkflowInsert extends Grid implements LanguageChangeListener, AuthorizationListener {

    private Label labelWorkflowInsert = null;

    private Grid gridWorkflowDefinition = null;
    private Label labelWorkflowDefinition = null;
    /**
     * Stays null until the query response arrives, so clearData does nothing before then.
     */
    private SpiritTranslatableListBox comboWorkflowDefinition = null;

    private Configuration portalConfiguration = null;
    
    /**
     * Listeners are notified in insertion order; adding the same listener twice makes it notified
     * twice, since the list does not check for duplicates.
     */
    private List<WorkflowListener> listeners = new ArrayList<WorkflowListener>();

    public WorkflowInsert(final Configuration portalConfiguration) throws Exception {
        // Row 0 holds the title grid and row 1 the definition selector.
        super(2, 1);

        setCellSpacing(0);
        setCellPadding(0);
        setWidth("100%");
        this.portalConfiguration = portalConfiguration;
        
        labelWorkflowInsert = new Label("Workflow Insert");
        labelWorkflowInsert.setStyleName("label_title");

        Grid headerGrid = EhrConstants.createTitleGrid();
        headerGrid.setWidget(0, 0, labelWorkflowInsert);

        gridWorkflowDefinition = new Grid(1, 2);
        gridWorkflowDefinition.getCellFormatter().setWidth(0, 0, "250");
        labelWorkflowDefinition = createLabel("WorkflowDefinitionReference: *");
        gridWorkflowDefinition.setWidget(0, 0, labelWorkflowDefinition);

        setWidget(0, 0, headerGrid);
        setWidget(1, 0, gridWorkflowDefinition);

        // Only the title row gets a fixed 30px height with top and right alignment.
        getCellFormatter().setHeight(0, 0, "30px");
        getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
        getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
        
        // The drop-down is not created here but later, in the response callback.
        queryWorkflowDefinition();
    }
    
    /**
     * Query the available workflow definition
     */
    public void queryWorkflowDefinition() {
        // An empty request object; the wrapped callback chain ends in QueryWorkflowDefinition.
        XdwQRq request = new XdwQRq();
        EhrRS_Xdw.Util.getInstance().queryWorkflowDefinition(request, new EhrRpcWrapper(request, new EhrPortalCallback(new QueryWorkflowDefinition())));
    }    
    
    class QueryWorkflowDefinition implements AsyncCallback<XdwQRsp> {
        public QueryWorkflowDefinition() {
        }
        @Override
        public void onFailure(Throwable caught) {
        }
        @Override
        public void onSuccess(XdwQRsp result) {
            try {
                // Any exception while building the drop-down is printed and not passed on.
                initWorkflowDefinition(result.getWorkflowDefinitionList());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Init the workflow definition dropdown
     * 
     * @param workflowDefinitionList
     */
    private void initWorkflowDefinition(final List<WorkflowDefinition> workflowDefinitionList) throws Exception {
        List<SpiritListBoxItem> items = new ArrayList<SpiritListBoxItem>();
        // A blank first entry with a null object; choosing it notifies no listener, because
        // onChange returns on a null object.
        items.add(new SpiritListBoxItem("", "", null));
        for (WorkflowDefinition workflowDefinition: workflowDefinitionList) {
            // Each definition is shown by its description and keyed by its identifier, which is
            // the value clearData matches the configured default against.
            items.add(new SpiritListBoxItem(workflowDefinition.getDescription(), workflowDefinition.getIdentifier(), workflowDefinition));
        }
        
        comboWorkflowDefinition = new SpiritTranslatableListBox("workflowDefinitionList", false, items);
        comboWorkflowDefinition.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                // Reads the object of the current entry; for the blank entry this is null.
                WorkflowDefinition wd = (WorkflowDefinition)comboWorkflowDefinition.getSelectedObject();
                if (wd == null) {
                    return;
                }
                for (WorkflowListener listener: listeners) {
                    listener.onWorkflowDefinitionChange(wd);
                }
            }
        });
        comboWorkflowDefinition.setWidth("400px");
        // The list box fills the empty second cell next to the label created in the constructor.
        gridWorkflowDefinition.setWidget(0, 1, comboWorkflowDefinition);        
        
        // Set the default value
        clearData();
    }    
    
    private Label createLabel(String text) {
        Label label = new Label(text);
        label.setStyleName("label_normal_bold");
        label.setWidth("200");
        return label;
    }
    
    public void addWorkflowListener(WorkflowListener listener) {
        listeners.add(listener);
    }

    public void removeWorkflowListener(WorkflowListener listener) {
        listeners.remove(listener);
    }
    
    /**
     * Resets the form input
     */
    public void clearData() {
        if (comboWorkflowDefinition == null) {
            return;
        }
        // Clears the selection first, so if no default is configured, or it matches no entry, the
        // box ends with nothing selected.
        comboWorkflowDefinition.setSelectedIndex(-1);
        
        // If the default is set, select the correct default workflow definition
        try {
            // Reads the default definition identifier from the Client / Document Insert / Workflow
            // Creator configuration section under the key WorkflowDefinition.
            String strWorkflowDefinitionId = portalConfiguration.getStringValue(new String[]{"Client", "Document Insert", "Workflow Creator"}, "WorkflowDefinition");
            if (strWorkflowDefinitionId == null || strWorkflowDefinitionId.equals("")) {
                return;
            }
            // setSelectedValue reports whether an entry with that identifier exists; listeners are
            // told only when it does, so an unknown identifier leaves the selection empty.
            if (comboWorkflowDefinition.setSelectedValue(strWorkflowDefinitionId)) {
                WorkflowDefinition wd = (WorkflowDefinition)comboWorkflowDefinition.getSelectedObject();
                if (wd != null) {
                    for (WorkflowListener listener: listeners) {
                        listener.onWorkflowDefinitionChange(wd);
                    }
                }
            }
        } catch (ConfigurationException e) {
            // A configuration read failure is printed and leaves the selection cleared.
            e.printStackTrace();
        } 
    }


    /**
     * Authorization does not change this widget; the owning view sets its visibility.
     */
    @Override
    public void onAuthorizationLoad(Authorization authorization) {
    }

    @Override
    public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
        changeLanguage(language);
    }

    @Override
    public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
        changeLanguage(language);
    }

    private void changeLanguage(LanguageProperties language){
        // Both keys are looked up on every language change, replacing the initial texts set in the
        // constructor.
        labelWorkflowInsert.setText(language.getString("navi.workflow.insert"));
        labelWorkflowDefinition.setText(language.getString("workflow.definition"));
    }
}
