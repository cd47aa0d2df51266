/*
 * A GWT form widget that lets the user enter a recurring or one-time timing and turns it into a
 * Frequency object. It also reads such an object back into its fields. A grid holds four rows: the
 * heading with a live summary, a period item that can switch to a range, a choice between a start
 * date and a timing event picked from a value set, and a phase item. Every change in a sub-item,
 * the date box, the event combo or the range toggle calls setFrequencyInterpretation. That method
 * builds a Frequency with getFrequency and writes its getFrequencyToString text into the summary
 * label. Language events replace the label texts and the cached phrases that the summary uses.
 */
package com.lanbelor.gwt.ehr.gui.client.widget;

import com.google.gwt.dom.client.Document;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.datepicker.client.DateBox;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.ValueInterval;
import com.lanbelor.cda.base.data.entry.Frequency;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.gwt.ehr.gui.client.listener.SpiritItemListener;
import com.lanbelor.gwt.ehr.gui.client.listener.SpiritRangeListener;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.DateTimeMapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsMapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.NumericUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboConceptDescriptor;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.gwt.valueset.client.SComboCfg;
import com.lanbelor.gwt.valueset.client.dataprov.ClientValueSetDataProviderCustom;
import com.lanbelor.gwt.valueset.client.dataprov.DataProviderSelectionListenerValueSetCustom;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import java.util.Date;

/**
 * Frequency entry grid that listens to its own period and phase items through the range and item
 * listener interfaces, and to the application's language events.
 */
public class SpiritFrequencyItem extends FlexTable implements LanguageChangeListener, SpiritRangeListener, SpiritItemListener {

    // private Elements
    private RadioButton                      radAt;
    /**
     * Together with radAt, chooses whether row 2 shows the start date box or the timing event
     * combo.
     */
    private RadioButton                      radEvent;
    private Label                            lblFrequency;
    /**
     * Shows the text built by getFrequencyToString from the current input, or an empty string when
     * nothing valid is entered.
     */
    private Label                            lblInterpretation;
    private Label                            lblEvery;
    private Label                            lblFor;
    private DateBox                          datBeginDate;
    private SpiritDoseQuantityItem           itmPeriod;
    private SpiritNumericItem                itmPhase;
    /**
     * Created anew on each switch to event mode and set back to null in date mode, so every use
     * must check for null first.
     */
    private SValueSetComboConceptDescriptor  cbxTimingEvent;
    /**
     * Holds exactly one of datBeginDate or cbxTimingEvent at a time; onClick clears it before
     * adding the other one.
     */
    private VerticalPanel                    pnlAtEvent;
    private String                           strId;
    /**
     * Changes how validate combines the period and phase results; it has no effect on the layout.
     */
    private boolean                          bolRequired;
    private DateTimeMapper                   objDateTimeMapper;
    /**
     * Locale decimal format, used both to write range midpoints and deviations into Values and to
     * print range bounds in the summary.
     */
    private NumberFormat                     objNumberFormat;

    
    // localized string properties
    private String                           strFor;
    /**
     * These phrases start out holding their own resource keys and are replaced with translations
     * in changeLanguage, so summaries built before the first language event show the raw keys.
     */
    private String strEvery;
    private String strAt;
    private String strOnceOn;
    
    /**
     * @param strId
     * @param objDateTimeMapper
     * @throws Exception
     */
    public SpiritFrequencyItem(final String strId, final DateTimeMapper objDateTimeMapper) throws Exception {
        // Every field must be set before init runs, because init ends in setDefaultValues, which
        // already builds a Frequency and formats a summary.
        super();
        this.setStyleName("frequencyItem");
        this.strId = strId;
        this.bolRequired = false;
        this.objDateTimeMapper = objDateTimeMapper;
        this.objNumberFormat = NumberFormat.getDecimalFormat();
        
        // The phrase keys are the same ones changeLanguage later looks up.
        strEvery = "frequency.every";
        strAt = "frequency.at";
        strFor = "frequency.for";
        strOnceOn = "frequency.once.on";
        init();
    }

    /**
     * @param strId
     * @param bolRequired
     * @param objDateTimeMapper
     * @throws Exception
     */
    public SpiritFrequencyItem(final String strId, final boolean bolRequired, final DateTimeMapper objDateTimeMapper) throws Exception {
        super();
        this.setStyleName("frequencyItem");
        this.strId = strId;
        // This is the only line where this constructor differs from the one above; the required
        // flag decides whether one or both sub-items must validate.
        this.bolRequired = bolRequired;
        this.objDateTimeMapper = objDateTimeMapper;
        this.objNumberFormat = NumberFormat.getDecimalFormat();
        
        strEvery = "frequency.every";
        strAt = "frequency.at";
        strFor = "frequency.for";
        strOnceOn = "frequency.once.on";
        init();
    }
    
    /**
     * Creates the subcomponents and lays them out in the grid.
     * @throws Exception 
     */
    private void init() throws Exception {
        // The labels are created with resource keys, and changeLanguage later overwrites them with
        // the translated text.
        lblFrequency = ComponentUtilities.createLabel("frequency.frequency");
        
        // The summary label starts empty and is only filled by setFrequencyInterpretation.
        lblInterpretation = ComponentUtilities.createBlueLabel("");

        lblEvery = ComponentUtilities.createLabel("frequency.every");
        lblFor = ComponentUtilities.createLabel("frequency.for");
        
        // No combo exists until the user picks event mode.
        cbxTimingEvent = null;
        
        itmPeriod = new SpiritDoseQuantityItem("frequency.period", false, SchemeSetDefinition.TimeUnits);
        itmPeriod.setItemChangeListener(this);
        // Only the period item reports range toggles; onRangeChange then locks or unlocks the
        // date, event and phase controls.
        itmPeriod.setRangeListener(this);
        
        // Both sub-items use the time-unit scheme set for their unit choice.
        itmPhase = new SpiritNumericItem("frequency.phase", false, SchemeSetDefinition.TimeUnits);
        itmPhase.setItemChangeListener(this);
        
        datBeginDate = new DateBox();
        // The mapper gives the date box the display format that it also uses when reading stored
        // CDA dates.
        objDateTimeMapper.setDateTimeFormat(datBeginDate);
        // Picking or clearing a date recomputes the summary at once.
        datBeginDate.addValueChangeHandler(new ValueChangeHandler<Date>() {
            public void onValueChange(ValueChangeEvent<Date> event) {
                setFrequencyInterpretation();
            }
        });
        
        // Both buttons share a group name unique to this instance, which makes them mutually exclusive.
        String strRadioGroup = Document.get().createUniqueId();
        radAt = new RadioButton(strRadioGroup, "frequency.at");
        radEvent = new RadioButton(strRadioGroup, "frequency.timing.event");
        radAt.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                SpiritFrequencyItem.this.onClick();
            }
        });
        radEvent.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                SpiritFrequencyItem.this.onClick();
            }
        });

        // The two radio buttons share one cell in the label column of row 2.
        FlowPanel pnlRadioPanel = new FlowPanel();
        pnlRadioPanel.add(radAt);
        pnlRadioPanel.add(radEvent);
        
        // Starts in date mode, which matches the default that setDefaultValues applies at the end
        // of init.
        pnlAtEvent = new VerticalPanel();
        pnlAtEvent.add(datBeginDate);

        // ---------------------------------------
        // create columns and add to grid
        // ---------------------------------------
        setWidget(0, 0, lblFrequency);
        // Row 0 holds the heading and the live summary; rows 1 to 3 hold the every, at/event and
        // for inputs.
        setWidget(0, 1, lblInterpretation);
        getCellFormatter().addStyleName(0, 0, "frequency-header6");
        getCellFormatter().addStyleName(0, 1, "frequency-interpretation");
        
        // every
        setWidget(1, 0, lblEvery);
        // The period item fills the "every" row.
        setWidget(1, 1, itmPeriod);
        getCellFormatter().addStyleName(1, 0, "frequency-label");
        getCellFormatter().addStyleName(1, 1, "frequency-component");
        
        // at/event
        setWidget(2, 0, pnlRadioPanel);
        // The panel fills its cell so that the date box and the combo, which swap places here,
        // take the same space.
        setWidget(2, 1, pnlAtEvent);
        pnlAtEvent.setSize("100%", "100%");
        getCellFormatter().addStyleName(2, 0, "frequency-label");
        getCellFormatter().addStyleName(2, 1, "frequency-component");
        
        // for
        setWidget(3, 0, lblFor);
        // The phase item fills the "for" row; its value becomes the phase high or offset high in
        // getFrequency.
        setWidget(3, 1, itmPhase);
        getCellFormatter().addStyleName(3, 0, "frequency-label");
        getCellFormatter().addStyleName(3, 1, "frequency-component");

        // The caller's id is put on the root element; a failure here is printed and does not stop
        // construction.
        try {
            this.getElement().setId(strId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must come last, because it reads every sub-widget created above.
        setDefaultValues();
    }

    /**
     * Set default values
     */
    public void setDefaultValues() {
        // Setting the value in code fires no click event, so onClick is called by hand to rebuild
        // the panel.
        radAt.setValue(true);
        onClick();
    }
    
    /**
     * Event handler for "at" and "event" radio buttons. Changes displayed 
     * item according to selected option.
     */
    public void onClick() {
        // Date mode: the combo reference is dropped so that getFrequency and hasContent no longer
        // see a timing event.
        if (radAt.getValue()) {
            pnlAtEvent.clear();
            cbxTimingEvent = null;
            pnlAtEvent.add(datBeginDate);
        } else if (radEvent.getValue()) {
            pnlAtEvent.clear();
            // Event mode: the date is cleared, so a hidden date cannot leak into getFrequency
            // alongside a timing event.
            datBeginDate.setValue(null);
            try {
                // A new data provider for the TimingEvent set of the CDA code system is built on
                // every switch to event mode. Any earlier selection is therefore lost.
                ClientValueSetDataProviderCustom<ConceptDescriptor> valProv = new ClientValueSetDataProviderCustom<ConceptDescriptor>(
                                                                                       CSDefinition.CDA,
                                                                                       SchemeSetDefinition.TimingEvent);
                cbxTimingEvent = new SValueSetComboConceptDescriptor(new SComboCfg(true, false),
                                                                     valProv);
                ((ValueSetDataProvider<ConceptDescriptor>)cbxTimingEvent.getDataProvider()).addSelectionListener(new DataProviderSelectionListenerValueSetCustom<ConceptDescriptor>() {
                    @Override
                    public void selectionChanged(ValueSetDataProvider<ConceptDescriptor> dp, Code newSelected, Code oldSelected, String newDisplay, boolean changedExternal) {
                        // A change in the chosen event refreshes the summary just as a date change
                        // does.
                        setFrequencyInterpretation();
                    }
                });
                pnlAtEvent.add(cbxTimingEvent);
            } catch (Exception e) {
                // If the value set fails to load, the panel stays empty and cbxTimingEvent may be
                // left null or unattached. The failure is logged.
                e.printStackTrace();
                 MainForm.getInstance().logger.severe("SpiritFrequencyItem.onClick: Loading of TimingEvent ValueSet failed. " +
                                                      e.getMessage());
            }
        }
        // Runs for both modes, so the summary shows the new mode right away.
        setFrequencyInterpretation();
    }
    
    /**
     * resets values of all subcomponents
     * @throws Exception 
     */
    public void reset() throws Exception {
        // Clears the event selection only if a combo exists; date mode has none.
        if(cbxTimingEvent != null) {
            ((ValueSetDataProvider<ConceptDescriptor>)cbxTimingEvent.getDataProvider()).clearSelection();
        }
        
        // The date is cleared before setDefaultValues, because a switch to date mode does not
        // clear it by itself.
        datBeginDate.setValue(null);
        
        itmPeriod.reset();
        itmPhase.reset();

        // Leaves the widget in date mode with empty fields and an empty summary.
        setDefaultValues();
    }

    /**
     * validates period and phase.
     * @return if required, true if either period or phase is valid; otherwise true if both are valid.
     * @throws Exception 
     */
    public boolean validate() throws Exception {
        // Both sub-items are validated each time, even when the first result already decides the
        // outcome.
        boolean bolIsPeriodValid = itmPeriod.validate();
        boolean bolIsPhaseValid = itmPhase.validate();
        // Example: required, with a valid period and an invalid phase, gives true; not required,
        // the same input gives false.
        if (bolRequired) {
            return bolIsPeriodValid || bolIsPhaseValid;
        } else {
            return bolIsPeriodValid && bolIsPhaseValid;
        }
    }

    /**
     * @return true if a date, period, phase or timing event has been entered.
     * 
     * @throws Exception 
     */
    public boolean hasContent() throws Exception {
        // Any one of the four sources is enough; getFrequency returns null when none of them has
        // content.
        boolean bolHasDate = (datBeginDate.getValue() != null);
        boolean bolHasPeriodContent = itmPeriod.hasContent();
        boolean bolHasPhaseContent = itmPhase.hasContent();
        // Checks the combo's own selection; getFrequency reads the selection from the combo's data
        // provider instead.
        boolean bolTimingEventConent = cbxTimingEvent != null && cbxTimingEvent.selected() != null;
        return bolHasDate || bolHasPeriodContent || bolHasPhaseContent || bolTimingEventConent;
    }

    /**
     * Observer method for SpiritDoseQuantityItem 
     * when range is changed to true or false.
     * @param bolIsChecked 
     */
    @Override
    public void onRangeChange(boolean bolIsChecked) {
        // A range period can't be combined with a start date, a timing event or a phase, so these
        // are locked and cleared.
        if (bolIsChecked) {
            // Forces date mode first, so onClick drops any event combo before the controls are
            // disabled.
            radAt.setValue(true);
            onClick();
            radAt.setEnabled(false);
            radEvent.setEnabled(false);
            
            datBeginDate.setValue(null);
            datBeginDate.setEnabled(false);
            
            if (cbxTimingEvent != null) {
                (((ValueSetDataProvider<ConceptDescriptor>)cbxTimingEvent.getDataProvider())).clearSelection();
                cbxTimingEvent.setEnabled(false);
            }
            // The phase is disabled and then reset, so it cannot push getFrequency away from the
            // range branch.
            itmPhase.setEnabled(false);
            try {
                itmPhase.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Leaving range mode turns the controls back on but does not restore any values that
            // were cleared.
            radAt.setEnabled(true);
            radEvent.setEnabled(true);
            
            datBeginDate.setEnabled(true);
            itmPhase.setEnabled(true);
            if (cbxTimingEvent != null) {
                (((ValueSetDataProvider<ConceptDescriptor>)cbxTimingEvent.getDataProvider())).clearSelection();
                cbxTimingEvent.setEnabled(true);
            }
        }
        // The summary switches between the range form and the single period form.
        setFrequencyInterpretation();
    }

    /**
     * creates frequency object from user input.
     * @return Frequency object created from user input.
     * @throws Exception
     */
    public Frequency getFrequency() throws Exception {
        
        // Returns null unless something was entered and validate passes;
        // setFrequencyInterpretation then shows an empty summary.
        if(hasContent() && validate()) {
            Frequency objFrequency = new Frequency();
            // Marked as not specified by the institution in every branch.
            objFrequency.setInstitutionSpecified(false);

            Date datStartDate = datBeginDate.getValue();
            // The timing event is read from the combo's data provider and is null in date mode.
            Code objTimingEvent =
                cbxTimingEvent != null ? ((ValueSetDataProvider<ConceptDescriptor>)cbxTimingEvent.getDataProvider()).selected()
                                       : null;
            boolean bolIsPeriodSet = itmPeriod.hasContent();
            boolean bolIsRange     = itmPeriod.isRange(); 

            boolean bolIsPhaseSet = itmPhase.hasContent();

            // The branches are checked in order: timing event first, then a date with nothing
            // else, then a range period without phase, then a single period or any phase.
            if(objTimingEvent != null) {
                // timing event
                objFrequency.setDataType("EIVL_TS");
                objFrequency.setTimingEvent(FormsMapper.mapConceptDescriptor(objTimingEvent));
                
                if(bolIsPeriodSet || bolIsPhaseSet) {
                    // offset was set
                    ValueInterval objPeriod = itmPeriod.getValueInterval();
                    // For an event, the offset is built as an interval: low is the period's low
                    // value and high is the phase value. setFrequency reads it back the same way.
                    Value objLow = objPeriod != null ? objPeriod.getLow() : null;
                    // May be null when only the period was entered, which gives an offset with no
                    // high.
                    Value objWidth = itmPhase.getValue();

                    // Period and phase are used as the event offset here rather than as a period
                    // and phase of their own.
                    objFrequency.setOffset(new ValueInterval(objLow, objWidth));
                }
            } else if (datStartDate != null && !bolIsPeriodSet && !bolIsPhaseSet) {
                // only start date set
                objFrequency.setDataType("TS");
                // A date with no period or phase is stored as a single time stamp in the phase
                // low.
                String strDate = objDateTimeMapper.formatCdaDate(datStartDate);
                Value objValue = new Value("TS", new ConceptDescriptor(strDate, strDate));
                // The phase keeps no high, so getFrequencyToString shows just the date for this TS
                // type.
                objFrequency.setPhase(new ValueInterval(objValue, null));
            } else if (bolIsRange && bolIsPeriodSet && !bolIsPhaseSet) {
                // range is set
                objFrequency.setDataType("PIVL_PPD_TS");
                
                // A range is stored as a midpoint period plus a standard deviation of half the
                // width.
                ValueInterval objPeriodRange = itmPeriod.getValueInterval();
                if(objPeriodRange != null && objPeriodRange.hasValue()) {
                    // A missing low or high bound counts as 0.
                    float fltFrom = 0;
                    if(objPeriodRange.getLow() != null && 
                       objPeriodRange.getLow().getValue() != null) {
                        fltFrom = NumericUtilities.parseStringToFloat(objPeriodRange.getLow().getValue().getDisplay());
                    }

                    float fltHighValue = 0;
                    if(objPeriodRange.getHigh() != null && 
                       objPeriodRange.getHigh().getValue() != null) {
                        fltHighValue = NumericUtilities.parseStringToFloat(objPeriodRange.getHigh().getValue().getDisplay());
                    }
                    
                    // Example: low 4, high 8 gives difference 4, deviation 2 and period 4 + 2 = 6.
                    // setFrequency turns 6 ± 2 back into 4 and 8.
                    float fltSubResult = fltHighValue - fltFrom;
                    float fltStandardDeviation = fltSubResult / 2;
                    float fltPeriod = fltFrom + fltStandardDeviation;

                    // The unit is taken from the low bound only and is shared by both the period
                    // and the deviation.
                    ConceptDescriptor objUnit = null;
                    if(objPeriodRange.getLow() != null && 
                       objPeriodRange.getLow().getUnit() != null && 
                       objPeriodRange.getLow().getUnit() != null) {
                        objUnit = objPeriodRange.getLow().getUnit();
                    }
                    
                    // The float is formatted with the locale decimal format, so the stored display
                    // text depends on the locale.
                    String strPeriodValue = objNumberFormat.format(fltPeriod);
                    Value objPeriod = new Value("PQ", new ConceptDescriptor(strPeriodValue, strPeriodValue), objUnit);
                    objFrequency.setPeriod(objPeriod);

                    String strStandardDeviationValue = objNumberFormat.format(fltStandardDeviation);
                    Value objStandardDeviation = new Value("PQ", new ConceptDescriptor(strStandardDeviationValue, strStandardDeviationValue), objUnit);
                    objFrequency.setStandardDeviation(objStandardDeviation);
                }
            } else if ((!bolIsRange && bolIsPeriodSet) || bolIsPhaseSet) {
                // single period and/or phase is set
                objFrequency.setDataType("PIVL_TS");

                // The start date, if any, becomes the phase low, as in the TS case.
                if(datStartDate != null) {
                    String strDate = objDateTimeMapper.formatCdaDate(datStartDate);
                    Value objValue = new Value("TS", new ConceptDescriptor(strDate, strDate));
                    objFrequency.setPhase(new ValueInterval(objValue, null));
                }
                
                // The phase value becomes the phase high; getFrequencyToString prints it after the
                // "for" phrase.
                if(bolIsPhaseSet) {
                    Value objWidth = itmPhase.getValue();

                    // The phase interval may already hold the start date from above; only its high
                    // is set, so the low is kept.
                    ValueInterval objPhase =  objFrequency.getPhase();
                    if(objPhase == null) {
                        objPhase = new ValueInterval();
                    }
                    // With no start date this gives a phase with only a high.
                    objPhase.setHigh(objWidth);
                    
                    objFrequency.setPhase(objPhase);
                }

                // Only the low of the period interval is kept; the period item's high is ignored
                // outside range mode.
                if(bolIsPeriodSet) {
                    ValueInterval objPeriod = itmPeriod.getValueInterval();
                    if(objPeriod != null) {
                        objFrequency.setPeriod(objPeriod.getLow());
                    }
                }
            }
            
            return objFrequency;
        } else {
            // Null here still reaches getFrequencyToString, which returns an empty string for it.
            return null;
        }
    }

    /**
     * Displays the given frequency in the subcomponents.
     * @param objFrequency Frequency object to be displayed.
     * @throws Exception 
     */
    public void setFrequency(final Frequency objFrequency) throws Exception {

        // Clears everything first, so a null argument leaves the widget at its defaults.
        reset();
        
        if(objFrequency != null) {
            // The branch order mirrors getFrequency: event, then period with deviation as a range,
            // then a single period and phase.
            if(objFrequency.getTimingEvent() != null && objFrequency.getTimingEvent().hasValue()) {
                radEvent.setValue(true);
                // onClick builds the combo and its data provider, which the selection below uses.
                onClick();
                String strValue = objFrequency.getTimingEvent().getCode();
                // A missing or empty code leaves the event mode selected with no event chosen.
                if(strValue != null && !strValue.equals("")) {
                    ((ValueSetDataProvider<ConceptDescriptor>)cbxTimingEvent.getDataProvider()).setSelected(strValue);
                }
                // try to display offset too
                if(objFrequency.getOffset() != null) {
                    // The offset low goes to the period and the offset high to the phase, the
                    // reverse of the EIVL_TS branch in getFrequency.
                    if(objFrequency.getOffset().getLow() != null) {
                        itmPeriod.setValueInterval(new ValueInterval(objFrequency.getOffset().getLow(), null));
                    }
                    // The phase item takes a single value here.
                    if(objFrequency.getOffset().getHigh() != null) {
                        itmPhase.setValue(objFrequency.getOffset().getHigh());
                    }
                }
            } else if(objFrequency.getPeriod() != null && objFrequency.getPeriod().hasValue() && 
                       objFrequency.getStandardDeviation() != null && objFrequency.getStandardDeviation().hasValue()) {
                // set period range
                ConceptDescriptor objUnit = null;
                if(objFrequency.getPeriod() != null && objFrequency.getPeriod().getUnit() != null) {
                    objUnit = objFrequency.getPeriod().getUnit();
                }
                
                // compute range
                float fltPeriod = 0;
                // A missing period or deviation value counts as 0.
                if(objFrequency.getPeriod().getValue() != null) {
                    fltPeriod = NumericUtilities.parseStringToFloat(objFrequency.getPeriod().getValue().getDisplay());
                }
                
                float fltStandardDeviation = 0;
                if(objFrequency.getStandardDeviation().getValue() != null) {
                    fltStandardDeviation = NumericUtilities.parseStringToFloat(objFrequency.getStandardDeviation().getValue().getDisplay());
                }
                
                // Example: period 6 and deviation 2 give low 4 and high 8.
                float fltLow = fltPeriod - fltStandardDeviation;
                float fltHigh = fltPeriod + fltStandardDeviation;
                String strLowValue = objNumberFormat.format(fltLow);
                String strHighValue = objNumberFormat.format(fltHigh);

                // Both bounds reuse the period's unit; the high bound is held in the variable
                // named for the deviation.
                Value objPeriod = new Value("PQ", new ConceptDescriptor(strLowValue, strLowValue), objUnit);
                Value objStandardDeviation = new Value("PQ", new ConceptDescriptor(strHighValue, strHighValue), objUnit);
                
                // Passing a high bound puts the period item into range mode.
                itmPeriod.setValueInterval(new ValueInterval(objPeriod, objStandardDeviation));
            } else {
                // This branch covers PIVL_TS and TS data; the period may be null, which leaves the
                // period item empty.
                itmPeriod.setValueInterval(new ValueInterval(objFrequency.getPeriod(), null));
                if(objFrequency.getPhase() != null) {
                    // The phase high goes back into the phase item, matching what getFrequency
                    // writes for PIVL_TS.
                    itmPhase.setValue(objFrequency.getPhase().getHigh());

                    Value objLow = objFrequency.getPhase().getLow();
                    if(objLow != null && objLow.getValue() != null && objLow.getValue().getDisplay() != null) {
                        // The phase low holds a CDA time stamp string, which the mapper turns back
                        // into a Date for the date box.
                        datBeginDate.setValue(objDateTimeMapper.formatCdaDate(objLow.getValue().getDisplay()));
                    }
                }
            }            
        }
        
        // Value setters in code may not fire the handlers, so the summary is refreshed here once
        // at the end.
        setFrequencyInterpretation();
    }
    
    /**
     * The value setRequired stores, which only validate reads.
     */
    public boolean isRequired() {
        return bolRequired;
    }

    
    /**
     * Takes effect on the next validate call, which also happens on the next summary refresh.
     */
    public void setRequired(boolean bolRequired) {
        this.bolRequired = bolRequired;
    }
    
    
    /**
     * The sub-items are updated before this widget's own labels and phrases.
     */
    public void onLanguageInitialRecieve(String strSelectedLanguageCode, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
        itmPeriod.onLanguageInitialRecieve(strSelectedLanguageCode, objDirection, objLanguageProperties);
        itmPhase.onLanguageInitialRecieve(strSelectedLanguageCode, objDirection, objLanguageProperties);
        changeLanguage(objLanguageProperties);
    }

    /**
     * Same order as the first language event; the summary keeps its old text until the next
     * refresh.
     */
    public void onLanguageChange(String strSelectedLanguageCode, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
        itmPeriod.onLanguageChange(strSelectedLanguageCode, objDirection, objLanguageProperties);
        itmPhase.onLanguageChange(strSelectedLanguageCode, objDirection, objLanguageProperties);
        changeLanguage(objLanguageProperties);
    }
    
    /**
     * Turns a Frequency into a one-line summary chosen by its data type, and returns an empty
     * string for null, for an unknown type, or when a branch finds no value to show.
     */
    public String getFrequencyToString(final Frequency objFrequency) throws Exception {
        
        if(objFrequency != null) {
            // TS gives the "once on" phrase followed by the phase low date.
            if(objFrequency.getDataType().equals("TS")) {
                // display only one date
                if(objFrequency.getPhase() != null && objFrequency.getPhase().getLow() != null && 
                   objFrequency.getPhase().getLow().getValue() != null) {
                    String strDate = objFrequency.getPhase().getLow().getValue().getDisplay();
                    Date datDate = objDateTimeMapper.formatCdaDate(strDate);
                    return strOnceOn + " " + objDateTimeMapper.formatDate(datDate);
                }
            } else if(objFrequency.getDataType().equals("IVL_TS")) {
                // IVL_TS shows the phase as "from - to", or just the from date when the end is
                // missing.
                String strDateFrom = null;
                if(objFrequency.getPhase() != null && objFrequency.getPhase().getLow() != null && 
                       objFrequency.getPhase().getLow().getValue() != null) {
                    String strDate = objFrequency.getPhase().getLow().getValue().getDisplay();
                    Date datDate = objDateTimeMapper.formatCdaDate(strDate);
                    strDateFrom = objDateTimeMapper.formatDate(datDate);
                }
                
                String strDateTo = null;
                if(objFrequency.getPhase() != null && objFrequency.getPhase().getHigh() != null && 
                   objFrequency.getPhase().getHigh().getValue() != null) {
                    String strDate = objFrequency.getPhase().getHigh().getValue().getDisplay();
                    Date datDate = objDateTimeMapper.formatCdaDate(strDate);
                    strDateTo = objDateTimeMapper.formatDate(datDate);
                }
                // With no usable from date this falls through to the final empty string, even if
                // an end date is present.
                if(strDateFrom != null && !strDateFrom.equals("") && strDateTo != null && !strDateTo.equals("")) {
                    return strDateFrom + " - " + strDateTo;
                } else if(strDateFrom != null && !strDateFrom.equals("")) {
                    return strDateFrom;
                }
            } else if(objFrequency.getDataType().equals("PIVL_TS")) {
                
                // PIVL_TS is assembled from up to three parts: every period, for width, and at
                // start date.
                String strPeriod = "";
                
                if(objFrequency.getPeriod() != null) {
                    String strValue = objFrequency.getPeriod().getValue() != null ? objFrequency.getPeriod().getValue().getDisplay() : "";
                    String strUnit = objFrequency.getPeriod().getUnit() != null ? objFrequency.getPeriod().getUnit().getDisplay() : "";
                    // The unit may be empty, which leaves a trailing space, for example "every 8
                    // ".
                    strPeriod = (strValue != null && !strValue.equals("")) ? strEvery + " " + strValue + " " + strUnit : "";
                }
                
                String strPhase = "";
                if(objFrequency.getPhase() != null) {
                    String strWidth = "";
                    String strLow = "";
                    
                    // The phase high holds the width that getFrequency takes from the phase item.
                    if(objFrequency.getPhase().getHigh() != null) {
                    	String strValue = objFrequency.getPhase().getHigh().getValue() != null ? objFrequency.getPhase().getHigh().getValue().getDisplay() : "";
                    	String strUnit = objFrequency.getPhase().getHigh().getUnit() != null ? objFrequency.getPhase().getHigh().getUnit().getDisplay() : "";
                    	strWidth = (strValue != null && !strValue.equals("")) ? strFor + " " + strValue + " " + strUnit : "";
                    }
                    
                    if(objFrequency.getPhase().getLow() != null) {
                        String strValue = objFrequency.getPhase().getLow().getValue() != null ? objFrequency.getPhase().getLow().getValue().getDisplay() : "";
                        
                        String strDate = null;
                        if(strValue != null && !strValue.equals("")) {
                            Date datDate = objDateTimeMapper.formatCdaDate(strValue);
                            strDate = objDateTimeMapper.formatDate(datDate);
                        }
                        // The start date is parsed from CDA form and printed in the mapper's
                        // display format.
                        strLow = (strDate != null && !strDate.equals("")) ? strAt + " " + strDate : "";
                    }

                    // Example: width "for 30 min" and low "at <date>" give "for 30 min at <date>";
                    // if either is empty, the other is used alone.
                    strPhase = (!strLow.equals("") && !strWidth.equals("")) ? strWidth + " " + strLow : strLow + strWidth;
                }
                
                // The period comes first, so the full form reads "every 8 h for 30 min at <date>".
                return ((!strPhase.equals("") && !strPeriod.equals("")) ? strPeriod + " " + strPhase : strPeriod + strPhase);
            } else if(objFrequency.getDataType().equals("EIVL_TS")) {
                // EIVL_TS shows the event's display name between the offset parts.
                String strTimingEvent = "";
                if(objFrequency.getTimingEvent() != null) {
                    strTimingEvent = objFrequency.getTimingEvent().getDisplay() != null ? objFrequency.getTimingEvent().getDisplay() : "";
                }

                String strLow = "";
                String strWidth = "";
                // The offset low is shown after the "every" phrase and the offset high after the
                // "for" phrase, matching what getFrequency stores.
                if(objFrequency.getOffset() != null) {
                    if(objFrequency.getOffset().getLow() != null) {
                    	String strValue = objFrequency.getOffset().getLow().getValue() != null ? objFrequency.getOffset().getLow().getValue().getDisplay() : "";
                    	String strUnit = objFrequency.getOffset().getLow().getUnit() != null ? objFrequency.getOffset().getLow().getUnit().getDisplay() : "";
                    	// Unlike the other parts, the low part also needs a non-empty unit to be
                    	// shown.
                    	strLow = (strValue != null && !strValue.equals("") && strUnit != null && !strUnit.equals("")) ? strEvery + " " + strValue + " " + strUnit : "";
                    }
                    if(objFrequency.getOffset().getHigh() != null) {
                    	String strValue = objFrequency.getOffset().getHigh().getValue() != null ? objFrequency.getOffset().getHigh().getValue().getDisplay() : "";
                    	String strUnit = objFrequency.getOffset().getHigh().getUnit() != null ? objFrequency.getOffset().getHigh().getUnit().getDisplay() : "";
                    	strWidth = (strValue != null && !strValue.equals("")) ? strFor + " " + strValue + " " + strUnit : "";
                    }
                }
                // The parts are always joined with single spaces, so empty parts leave extra
                // spaces in the result.
                return strLow + " " + strTimingEvent + " " + strWidth;
            } else if(objFrequency.getDataType().equals("PIVL_PPD_TS")) {
                // PIVL_PPD_TS rebuilds the range bounds from the stored midpoint and deviation, as
                // setFrequency does.
                float fltPeriod = 0;
                String strUnit = "";
                if(objFrequency.getPeriod() != null) {
                    String strValue = objFrequency.getPeriod().getValue() != null ? objFrequency.getPeriod().getValue().getDisplay() : "";
                    strUnit = objFrequency.getPeriod().getUnit() != null ? objFrequency.getPeriod().getUnit().getDisplay() : "";
                    fltPeriod = NumericUtilities.parseStringToFloat(strValue);
                }

                float fltStandardDeviation = 0;
                if(objFrequency.getStandardDeviation() != null) {
                    String strValue = objFrequency.getStandardDeviation().getValue() != null ? objFrequency.getStandardDeviation().getValue().getDisplay() : "";
                    fltStandardDeviation = NumericUtilities.parseStringToFloat(strValue);
                }

                // Example: period 6 and deviation 2 give "every 4 - 8 h" when the unit is "h".
                float fltLow = fltPeriod - fltStandardDeviation;
                float fltHigh = fltPeriod + fltStandardDeviation;
                
                // Both bounds go through the same locale format used when they were stored.
                return strEvery + " " + objNumberFormat.format(fltLow) + " - " + objNumberFormat.format(fltHigh) + " " + strUnit;
            }
        }
        // Also reached when TS has no phase low or IVL_TS has no from date.
        return "";
    }

    /**
     * Updates the visible labels and the cached phrases that getFrequencyToString adds to the
     * summary.
     */
    private void changeLanguage(LanguageProperties objLanguageProperties) {
          lblFrequency.setText(objLanguageProperties.getString("frequency.frequency"));
          lblFor.setText(objLanguageProperties.getString("frequency.for"));
          lblEvery.setText(objLanguageProperties.getString("frequency.every"));
          radEvent.setText(objLanguageProperties.getString("frequency.timing.event"));
          radAt.setText(objLanguageProperties.getString("frequency.at"));
          
          // The keys match the values set in the constructors, so these lines only swap the key
          // text for its translation.
          strEvery = objLanguageProperties.getString("frequency.every");
          strAt = objLanguageProperties.getString("frequency.at");
          strFor = objLanguageProperties.getString("frequency.for");
          strOnceOn = objLanguageProperties.getString("frequency.once.on");
    }

    /**
     * Fired by either sub-item on any change; the content flag is not used, since the summary is
     * rebuilt from all fields.
     */
    @Override
    public void onItemChange(boolean bolHasContent) {
        setFrequencyInterpretation();
    }

    /**
     * re-sets frequency interpretation string.
     */
    private void setFrequencyInterpretation() {
        // Exceptions from building or formatting are logged, and the label keeps its previous
        // text.
        try {
            // Depends on validate, so an invalid entry gives null and an empty summary.
            Frequency objFrequency = getFrequency();
            String strInterpretation = getFrequencyToString(objFrequency);
            // A null or empty result clears the label.
            if(strInterpretation != null && !strInterpretation.equals("")) {
                lblInterpretation.setText(strInterpretation);
            } else {
                lblInterpretation.setText("");
            }
        } catch (Exception e) {
            // Prints and logs the failure so that no exception reaches the calling event handler.
            e.printStackTrace();
            MainForm.getInstance().logger.severe("SpiritFrequencyItem.setFrequencyInterpretation failed. " +
                                                 e.getMessage());
        }
    }
    
}
