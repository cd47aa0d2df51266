/*
 * Shows one treatment record as a table row. The constructor stores the record and works out
 * whether it is active and, for an active expired record, how many days ago it expired. It then
 * binds the UiBinder template and fills the labels and image. Active rows get an invalidate button
 * that opens one confirmation dialog shared by all rows, and confirming passes this row's record
 * to a handler set statically for every row. onLanguageChange reruns the text-setting methods with
 * the new language event, while the status style classes are fixed once at construction.
 */
package com.lanbelor.gwt.module.modules.trs.client.gui.widget.treatmentdatarow;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.datepicker.client.CalendarUtil;
import com.lanbelor.ehr.base.plugin.trsclient.data.TreatmentData;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.material.button.SpiritMaterialIconButton;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowConfirmation;
import com.lanbelor.gwt.module.modules.trs.client.gui.widget.treatmentdatarow.resources.TreatmentDataTableRowResources;
import com.lanbelor.gwt.module.modules.trs.client.util.TrsUtil;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.html.Div;

import java.util.Date;

/**
 * gui-widget of the Treatment-Relationship-Service widget for a table row with all the treatment information
 */
public class TreatmentDataTableRow extends Composite implements HasClickHandlers, LanguageListener
{
    /** the inner handler that will be called when the invalidate button was clicked */
    protected static ActionHandler<TreatmentData> handlerOnInvalidate = null;
    
    /** the dialog for asking if should be invalidated */
    protected static SpiritMaterialWindowConfirmation dialogAskForInvalidate = null;
    
    /** the treatmentData of this row */
    private TreatmentData treatmentData = null;
    
    /** client-factory for creating specific objects */
    private ClientFactory clientFactory = (ClientFactory) GWT.create(ClientFactory.class);
    
    /** the event-bus */
    private EventBus eventBus = null;
    
    /** flag if the treatment is active */
    protected boolean isActive = false;
    
    
    /** table col - the date of creation */
    @UiField
    protected MaterialLabel creationDate;
    /** table col - the treatment type */
    @UiField
    protected MaterialLabel type;
    /** table col - the treatment status */
    @UiField
    protected MaterialLabel status;
    /** table col - the data owner */
    @UiField
    protected MaterialLabel organisation;
    /** table col - the delegator */
    @UiField
    protected MaterialLabel organisationDelegated;
    /** row Icon for identifying the type of treatment */
    @UiField
    protected MaterialImage image;
    
    /** table col - the button for invalidate the treatment */
    protected SpiritMaterialIconButton buttonInvalidate;
    /**
     * Template container for the invalidate button; the button is only attached here when the
     * constructor was called with isInvalidationActive set to true.
     */
    @UiField
    protected Div divButtonInvalidate = null;
    
    /** label for table, if no data present */
    protected MaterialLabel labelNoDataFound = null;
    
    /**
     * Language event that every translated text is read from; onLanguageChange replaces it, and
     * the invalidate click handler reads the field at click time.
     */
    private LanguageEvent language = null;
    
    /**
     * Both are computed once in the constructor. daysExpired stays -1 unless the record is active,
     * expired and has a non-blank expiration date, and -1 keeps setCreationDate from adding the
     * expiry suffix.
     */
    protected boolean isExpired = false;
    protected int daysExpired = -1;
    
    /**
     * One UiBinder instance, created by deferred binding and shared by all rows.
     */
    private static TreatmentDataTableRowUiBinder uiBinder = GWT.create(TreatmentDataTableRowUiBinder.class);
    
    
    /**
     * basic constructor for ui-binding only
     */
    public TreatmentDataTableRow()
    {
    }
    
    /*********************************************************************************************/
    
    public TreatmentDataTableRow(TreatmentData treatmentData, boolean isInvalidationActive, 
                                 LanguageEvent language)
    {
        //the language-event
        this.language = language;
        
        //ensure injected css
        TreatmentDataTableRowResources.INSTANCE.gss().ensureInjected();
        
        // The record may be null, in which case setData and onLanguageChange leave the labels
        // unfilled.
        this.treatmentData = treatmentData;
        
        // Computed before the UI is bound because initTableRow and setCreationDate read isActive,
        // isExpired and daysExpired.
        isActive = TrsUtil.isStatusActive(treatmentData);
        if(treatmentData != null)
        {
            isExpired = treatmentData.isExpired();
            if(isActive && isExpired)
            {
                String stringExpirationDate = treatmentData.getExpirationDate();
                if((stringExpirationDate != null) && !stringExpirationDate.trim().isEmpty())
                {
                    Date dateExpiration = DateTimeFormater.parseDateString(stringExpirationDate);
                    Date dateNow = new Date();
                    // CalendarUtil.getDaysBetween counts from the expiration date to today, so a
                    // record that expired three days ago gives 3 and uses the plural message, and
                    // one that expired today gives 0.
                    daysExpired = CalendarUtil.getDaysBetween(dateExpiration, dateNow);
                }
            }
        }
        
        //init widget
        initWidget(uiBinder.createAndBindUi(this));
        
        //table-row
        initTableRow(isInvalidationActive);
    }
    

    /**
     * feature for table-row
     */
    private void initTableRow(boolean isInvalidationActive)
    {
        // Runs only after initWidget has bound the @UiField labels; it returns at once for a null
        // record.
        setData();
        
        // Every row gets the base status class, and then either the active class (plus the expired
        // class where it applies) or the inactive class.
        status.addStyleName(TreatmentDataTableRowResources.INSTANCE.gss().treatmentStatus());
        if(isActive)
        {
            status.addStyleName(TreatmentDataTableRowResources.INSTANCE.gss().treatmentStatusActive());
            if(isExpired)
            {
                status.addStyleName(TreatmentDataTableRowResources.INSTANCE.gss().treatmentStatusExpired());
            }
            
            //invalidate-button
            buttonInvalidate = 
                    new SpiritMaterialIconButton(IconType.BLOCK, 
                                                 SpiritMaterialIconButton.IconButtonType.FILLED);
            // The button is built and styled for every active row, but it is only placed in the
            // row when invalidation is enabled, so setInvalidationText still labels a detached
            // button.
            buttonInvalidate.addStyleName(TreatmentDataTableRowResources.INSTANCE.gss().invalidateButton());
            if(isInvalidationActive)
            {
                divButtonInvalidate.add(buttonInvalidate);
            }
            //invalidate button clicked
            buttonInvalidate.addClickHandler(new ClickHandler()
            {
                @Override
                public void onClick(ClickEvent event)
                {
                    clientFactory.getLogger().debug("buttonInvalidate-onClick");
                    
                    askForInvalidate(language);
                    
                    // Stops the click from bubbling to the row's own click handlers registered
                    // through addClickHandler, so invalidating does not also count as a row click.
                    event.stopPropagation();
                }
            });
            // Called here because buttonInvalidate exists only from this point; inactive rows keep
            // a null button, which setInvalidationText checks for.
            setInvalidationText();
        }
        else
        {
            status.addStyleName(TreatmentDataTableRowResources.INSTANCE.gss().treatmentStatusInactive());
        }
    }

    /**
     * showing a window with a question that this row can be invalidated
     * 
     * @param language the current language-event
     */
    protected void askForInvalidate(LanguageEvent language)
    {
        //the dialog
        if(dialogAskForInvalidate == null)
        {
            // The dialog is static and built lazily on the first click, so all rows share a single
            // instance; its description is passed as a language key.
            dialogAskForInvalidate = 
                    new SpiritMaterialWindowConfirmation(null, 
                                                         "ModuleTreatmentRelationshipService.module." +
                                                         "invalidate.dialog.description", null, null);
        }
        //what to do on yes
        dialogAskForInvalidate.setHandlerOnYes(new ActionHandlerSimple()
        {
            @Override
            public void onAction()
            {
                // The yes handler is replaced on each click, so the shared dialog acts on the row
                // that opened it most recently. The static handler is read when the user confirms
                // and may still be unset, in which case nothing happens.
                if(handlerOnInvalidate != null)
                {
                    handlerOnInvalidate.onAction(treatmentData);
                }
            }
        });
        
        dialogAskForInvalidate.open();
    }

    
    /**
     * @return the inner handler that will be called when the invalidate button was clicked
     */
    public static ActionHandler<TreatmentData> getHandlerOnInvalidate()
    {
        return handlerOnInvalidate;
    }
    
    /**
     * @param handlerOnInvalidate the inner handler that will be called when the invalidate button was clicked
     */
    public static void setHandlerOnInvalidate(ActionHandler<TreatmentData> handlerOnInvalidate)
    {
        // Static, so one handler serves every row, including rows created before it was set.
        TreatmentDataTableRow.handlerOnInvalidate = handlerOnInvalidate;
    }

    
    /**
     * Sets the status 
     */
    protected void setStatus()
    {
        final String treatmentStatus = TrsUtil.getStatus(treatmentData, language);
        status.setText(treatmentStatus);
    }

    /**
     * Sets the invalidation button text
     */
    protected void setInvalidationText()
    {
        // Null for inactive rows, which have no invalidate button.
        if(buttonInvalidate != null)
        {
            // The tooltip and the button text use the same translated key.
            buttonInvalidate.setTooltip(language.getLanguageProperties().getString(
                                        "ModuleTreatmentRelationshipService.module.invalidate"));
            buttonInvalidate.setText(language.getLanguageProperties().getString(
                                        "ModuleTreatmentRelationshipService.module.invalidate"));
        }

    }
    
    /**
     * sets the treatment type text and the image depends on the treatment type
     */
    protected void setTreatmentType()
    {
        String treatmentType = TrsUtil.getType(treatmentData, language);
        // The ambulant image is the fallback when none of the type checks below match. The checks
        // run in order and the first match wins.
        ImageResource treatmentTypeImageResource = 
                                        TreatmentDataTableRowResources.INSTANCE.treatmentAmbulant();
        
        if(TrsUtil.isTypeAmbulant(treatmentData))
        {
            treatmentTypeImageResource = 
                                        TreatmentDataTableRowResources.INSTANCE.treatmentAmbulant();
        }
        else if(TrsUtil.isTypeAdmission(treatmentData))
        {
            treatmentTypeImageResource = 
                                        TreatmentDataTableRowResources.INSTANCE.treatmentAdmission();
        }
        else if(TrsUtil.isTypeDelegation(treatmentData))
        {
            treatmentTypeImageResource = 
                                         TreatmentDataTableRowResources.INSTANCE.treatmentDelegation();
        }
        else if(TrsUtil.isTypeDischarge(treatmentData))
        {
            treatmentTypeImageResource = 
                                         TreatmentDataTableRowResources.INSTANCE.treatmentDischarge();
        }
        // The image title, the alt attribute and the type label all show the same translated type
        // text.
        image.setResource(treatmentTypeImageResource);
        image.setTitle(treatmentType);
        image.getElement().setAttribute("alt", treatmentType);
        type.setText(treatmentType);
    }
    
    /**
     * sets the formatted creation date
     */
    protected void setCreationDate()
    {
        StringBuilder stringBuilderCreationDate = new StringBuilder();
        // Does not check treatmentData for null, so it relies on callers (setData,
        // onLanguageChange) to guard against it.
        stringBuilderCreationDate.append(DateTimeFormater.formatDate(
                    DateTimeFormater.parseDateString(treatmentData.getCreationDate())));
        
        // Adds the suffix only when daysExpired was computed. For example, 0 selects the "under a
        // day" key, 1 the singular key, and 5 the plural key with "5" as its argument.
        if(isActive && isExpired && (daysExpired > -1))
        {
            stringBuilderCreationDate.append(" (");
            if(daysExpired == 0)
            {
                stringBuilderCreationDate.append(language.getLanguageProperties().getString(
                    "ModuleTreatmentRelationshipService.module.creation.date.expired.under.day"));
            }
            else if(daysExpired == 1)
            {
                stringBuilderCreationDate.append(language.getLanguageProperties().getString(
                    "ModuleTreatmentRelationshipService.module.creation.date.expired.for.day",
                    new String[]{Integer.toString(daysExpired)}));
                
            }
            else if(daysExpired > 1)
            {
                stringBuilderCreationDate.append(language.getLanguageProperties().getString(
                    "ModuleTreatmentRelationshipService.module.creation.date.expired.for.days",
                    new String[]{Integer.toString(daysExpired)}));
            }
            stringBuilderCreationDate.append(")");
        }
        creationDate.setText(stringBuilderCreationDate.toString());
    }
    
    /**
     * sets the data
     */
    protected void setData()
    {
        // With no record the template's default texts stay in place.
        if(treatmentData == null)
        {
            return;
        }

        setTreatmentType();
        setCreationDate();
        setStatus();
        // The provider OIDs are shown untranslated, which is why onLanguageChange does not refresh
        // them.
        organisation.setText(treatmentData.getProviderOid());
        organisationDelegated.setText(treatmentData.getProviderDelegatorOid());
    }    
    
    @Override
    public HandlerRegistration addClickHandler(ClickHandler handler)
    {
        // Registered as a DOM handler on the row's root element, so a click anywhere in the row
        // fires it, except clicks on the invalidate button, which stops propagation.
        return addDomHandler(handler, ClickEvent.getType());
    }

    //GETTER/SETTER------------------------------------------------------------------------------------
    
    public TreatmentData getTreatmentData()
    {
        return treatmentData;
    }
    
    public EventBus getEventBus()
    {
        return eventBus;
    }
    
    @Override
    public void onLanguageChange(LanguageEvent languageEvent)
    {
        //set new language
        language = languageEvent;
        
        //changes the data depending on the changed language
        if(treatmentData != null)
        {
            // Refreshes only the language-dependent texts, in the same order as setData.
            setTreatmentType();
            setCreationDate();
            setStatus();
        }
        
        // Runs even when there is no record; setInvalidationText itself does nothing when no
        // button exists.
        setInvalidationText();
    }
    
    
    //UI-BINDER------------------------------------------------------------------------------------
    
    /**
     * the ui-binder of this table row
     */
    interface TreatmentDataTableRowUiBinder extends UiBinder<Widget, TreatmentDataTableRow>
    {
    }
}
