/*
 * Shows, in a GWT data grid, patients found by a PDQ query on the source patient's family name,
 * given name, sex and birth date. The constructor builds the columns and the list data provider,
 * then loads a facility-mapping value set. The search starts only once that value set has finished
 * loading, because turning patient ID domains into visit names reads its codes. Each result gets
 * "svnr" and "visits" entries in its additional data, and the columns read those entries. Clicking
 * a row marks nothing; it opens a confirmation window, and only "proceed" passes the source and
 * chosen patient to the listener.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.extsearch;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.cell.client.TextCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.DataGrid;
import com.google.gwt.user.cellview.client.Header;
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.google.gwt.view.client.SelectionModel;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.plugin.pdqconsumer.gwt.remoting.client.EhrRS_Pdq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.gui.client.widget.date.DateFormater;
import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;
import com.lanbelor.gwt.material.window.SpiritContextWindow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.extsearch.resources.ResourcesExtendedPatientTable;
import com.lanbelor.gwt.valueset.client.material.SpiritValueSetListener;
import com.lanbelor.gwt.valueset.client.material.SpiritValueSetMaterialComboBox;
import com.lanbelor.valueset.model.interfaces.Code;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExtendedPatientTable extends DataGrid<EhrPatientClientDto> implements LanguageListener
{
   /**
    * Rows per page handed to the DataGrid constructor, so at most 50 patients show at once.
    */
   protected static final int DEFAULT_PAGESIZE = 50;

   /**
    * The patient the search is based on
    */
   private EhrPatientClientDto sourcePatient    = null;

   /**
    * The value set that translates OIDs into teleconsultation organisations
    */
   private SpiritValueSetMaterialComboBox recipientOrganization = null;

   /**
    * Created in initColumns and bound to this grid; setTableData and clearData change its list to
    * change the rows.
    */
   private ListDataProvider<EhrPatientClientDto> dataProvider;

   protected String    emptyValueDisplay = "-";
   /**
    * Stays null until onLanguageChange runs; while null, the sex column shows the raw code and the
    * birthdate header keeps its German default.
    */
   protected LanguageEvent languageEvent = null;
   protected SpiritGwtLogger logger      = GWT.<ClientFactory> create( ClientFactory.class ).getLogger();

   /**
    * Creates a new instance
    */
   public ExtendedPatientTable(final EhrPatientClientDto sourcePatient, final Map<String, ArrayList<String>> deepLinkParameters, final ExtendedPatientTableSelectionListener listener)
   {
      super( DEFAULT_PAGESIZE, ResourcesExtendedPatientTable.INSTANCE );
      addStyleName( ResourcesExtendedPatientTable.INSTANCE.dataGridStyle().extendedPatientTable() );

      // The builder is given this grid, so it can read the columns added in initColumns.
      setTableBuilder( new ExtendedPatientTableBuilder<EhrPatientClientDto>( this ) );
      // This selection model keeps no state: getKey returns null and isSelected is always false,
      // so no row is ever drawn as selected. Every setSelected call opens the warning, whatever
      // its boolean.
      setSelectionModel( new SelectionModel<EhrPatientClientDto>()
      {
         @Override
         public void fireEvent( GwtEvent<?> event )
         {
         }

         @Override
         public Object getKey( EhrPatientClientDto item )
         {
            return null;
         }

         @Override
         public HandlerRegistration addSelectionChangeHandler( SelectionChangeEvent.Handler handler )
         {
            return null;
         }

         @Override
         public boolean isSelected( EhrPatientClientDto object )
         {
            return false;
         }

         @Override
         public void setSelected( final EhrPatientClientDto object, boolean selected )
         {
            // German warning that the chosen record may not belong to the same physical patient as
            // the one first selected.
            SpiritContextWindow message = new SpiritContextWindow( IconType.PERSON_ADD, "Patientenwechsel", IconType.WARNING, null );
            message.addHeader( "Wechsel des Patientenkontexts" );
            message.addText( "Sie sind im Begriff Patientendaten/Dokumente anzuzeigen," );
            message.addText( "die m\u00f6glicherweise nicht zum selben physischen Patienten geh\u00f6ren," );
            message.addText( "der initial selektiert wurde!" );
            message.addSubHeader( "Wollen Sie fortfahren?" );
            message.addButtonProceed( new ClickHandler()
            {
               @Override
               public void onClick( ClickEvent event )
               {
                  // Runs only on "proceed"; it passes the constructor's source patient and the
                  // clicked row's patient, while "cancel" closes with no callback.
                  listener.onSelection( ExtendedPatientTable.this, sourcePatient, object );
               }
            }, false, true );

            message.addButtonCancel( null, true, true );
            message.open();
         }
      } );
      // Must run before any search result arrives, because it creates the data provider that
      // setData fills.
      initColumns();

      recipientOrganization = new SpiritValueSetMaterialComboBox( CSDefinition.FacilityMapping, "" );
      recipientOrganization.setAlternativeDisplayAttribute( "localDisplay" );
      recipientOrganization.changeLanguage( "en" );
      // The search is started only from this callback, so visit names can be looked up in the
      // loaded codes; if loading never finishes, no search runs.
      recipientOrganization.setSpiritValueSetListener( new SpiritValueSetListener()
      {
         @Override
         public void onInitializationFinished( List<Code> codes )
         {
            search( sourcePatient, deepLinkParameters );
         }
      } );

      setHeight( "100%" );
   }

   /**
    * Queries the PDQ consumer "noebisext" and keeps the global progress loader on until either
    * callback hides it.
    */
   private void search( final EhrPatientClientDto sourcePatient, final Map<String, ArrayList<String>> deepLinkParameters )
   {
      /* Search for similar patients */
      final EhrPatientClientDto searchPatient = new EhrPatientClientDto();
      searchPatient.setFamilyName( sourcePatient.getFamilyName() );
      searchPatient.setGivenName( sourcePatient.getGivenName() );
      searchPatient.setSex( sourcePatient.getSex() );
      searchPatient.setBirthdate( sourcePatient.getBirthdate() );

      final EhrPatientRq request = new EhrPatientRq();
      request.setRequestData( searchPatient );
      request.setPdqConsumer( "noebisext" );

      MaterialLoader.progress( true );
      EhrRS_Pdq.Util.getInstance().queryForPatients( request, new AsyncCallback<EhrPatientRsp>()
      {
         @Override
         public void onSuccess( EhrPatientRsp result )
         {
            MaterialLoader.progress( false );
            List<EhrPatientClientDto> patients = result.getResponseData();
            // A null patient list hides the loader but leaves the table as it was.
            if( patients != null )
            {
               String localPatientId = null;
               EhrPatientClientDto ignoreMyself = null;
               // The deep-link map must not be null; if the "localPatientId" key is absent,
               // localPatientId stays null and no result is dropped.
               if( deepLinkParameters.get( "localPatientId" ) != null )
               {
                  localPatientId = deepLinkParameters.get( "localPatientId" ).get( 0 );
               }

               for( EhrPatientClientDto onePatient : patients )
               {
                  List<EhrPIDClientDto> allPIDs = onePatient.getPIPIDs();
                  allPIDs = onePatient.getPid();

                  // The ID whose domain universal ID equals the fixed OID becomes "svnr"; if
                  // several match, the last wins; if none match, null is stored and the column
                  // shows "-".
                  String svnr = null;
                  if( allPIDs != null )
                  {
                     for( EhrPIDClientDto pid : allPIDs )
                     {
                        if( pid.getDomain().getAuthUniversalID().equals("1.2.40.0.10.1.4.3.1") )
                           svnr = pid.getPatientID();
                        
                        // Marks the patient who holds the local ID; if several patients hold it,
                        // only the last one seen is later removed. A null localPatientId never
                        // equals a string, so nothing is marked.
                        if( pid.getPatientID().equals(localPatientId) )
                           ignoreMyself = onePatient;
                     }
                  }
                  onePatient.getAdditionalData().put( "svnr", svnr );
                  
                  // Gather all visits of the patient
                  String visits = "";
                  if( allPIDs != null )
                  {
                     for( EhrPIDClientDto onePid : allPIDs )
                     {
                        String domain = onePid.getDomain().getAuthUniversalID();
                        List<Code> allTeleconsultationOrganisations = recipientOrganization.getValues();
                        if( allTeleconsultationOrganisations != null )
                        {
                           boolean alreadyTranslated = false;
                           for( Code teleconsultationOrganisation : allTeleconsultationOrganisations )
                           {
                              if( !alreadyTranslated && teleconsultationOrganisation.getAttrVal( "srcDomain" ) != null && teleconsultationOrganisation.getAttrVal( "srcDomain" ).equals( domain ) )
                              {
                                 visits = visits + teleconsultationOrganisation.getDisplay() + ",";
                                 alreadyTranslated = true;
                              }
                           }
                        }
                     }
                  }
                  
                  // Strips the trailing comma: "Clinic X,Clinic Y," becomes "Clinic X,Clinic Y".
                  // With no match, an empty string is stored; since it is not null, the column
                  // shows it rather than "-".
                  if( !visits.isEmpty() )
                     visits = visits.substring( 0, visits.length() - 1 );
                  onePatient.getAdditionalData().put( "visits", visits );
               }
               
               // Ignore myself from the search result
               if( ignoreMyself != null )
                  patients.remove( ignoreMyself );
               
               // An empty list, such as when the only hit was the local patient, clears the table.
               setData( patients );
            }
         }

         @Override
         public void onFailure( Throwable caught )
         {
            // On failure the table keeps its rows; the error is logged and a German message asks
            // the user to contact an administrator.
            MaterialLoader.progress( false );
            logger.error( "PDQ failed", caught );

            SpiritContextWindow scw = new SpiritContextWindow( IconType.REPORT_PROBLEM, "Kommunikationsproblem", IconType.REPORT_PROBLEM, null );
            scw.addHeader( "Es ein Fehler bei der Patientensuche aufgetreten!" );
            scw.addSubHeader( "Bitte wenden Sie sich an einen Administrator." );
            scw.addButtonClose( null, true, true );
            scw.open();
         }
      } );
   }

   /**
    * Creates the columns of the table
    */
   protected void initColumns()
   {
      // The patient name
      TextColumn<EhrPatientClientDto> columnPatient = new TextColumn<EhrPatientClientDto>()
      {
         public String getValue( EhrPatientClientDto object )
         {
            // Builds "Family Given". A given name alone yields " Given" with a leading space, and
            // with no names the cell is empty.
            String name = "";
            if( object.getFamilyName() != null )
               name += object.getFamilyName();
            if( object.getGivenName() != null )
               name += " " + object.getGivenName();
            return name;
         }
      };
      addColumn( columnPatient, new Header<String>( columnPatient.getCell() )
      {
         @Override
         public String getValue()
         {
            return "Patient";
         }
      } );
      setColumnWidth( columnPatient, "20%" );
      
      // The gender
      TextColumn<EhrPatientClientDto> columnSex = new TextColumn<EhrPatientClientDto>()
      {
         public String getValue( EhrPatientClientDto object )
         {
            String name = "";
            if( object.getSex() != null )
            {
               // The sex code serves as a key in the current language's properties; a null sex
               // gives an empty cell.
               if( languageEvent == null )
                  return object.getSex();
               else
                  return languageEvent.getLanguageProperties().getString( object.getSex() );
            }
            return name;
         }
      };
      addColumn( columnSex, new Header<String>( columnSex.getCell() )
      {
         @Override
         public String getValue()
         {
            return "Geschlecht";
         }
      } );
      setColumnWidth( columnSex, "20%" );

      // The birthdate
      TextColumn<EhrPatientClientDto> columnBirthdate = new TextColumn<EhrPatientClientDto>()
      {
         public String getValue( EhrPatientClientDto object )
         {
            return DateFormater.formatDate( DateTimeFormater.parseDateString( object.getBirthdate() ) );
         }
      };
      addColumn( columnBirthdate, new Header<String>( columnBirthdate.getCell() )
      {
         @Override
         public String getValue()
         {
            // Uses the "general.birthday" translation once a language event has arrived.
            if( languageEvent == null )
               return "Geburtstag";
            else
               return languageEvent.getLanguageProperties().getString( "general.birthday" );
         }
      } );
      setColumnWidth( columnBirthdate, "20%" );
      
      // The visits
      Column<EhrPatientClientDto, String> columnVisits = addColumn( new VisitsCell(), new GetValue<String>()
      {
         public String getValue( EhrPatientClientDto object )
         {
            String display = (String)object.getAdditionalData().get( "visits" );
            // "-" appears only when the "visits" key is missing; an empty string passes through
            // unchanged.
            if( display == null )
               return "-";
            return display;
         }
      }, new FieldUpdater<EhrPatientClientDto, String>()
      {
         // The cell is read-only, so the updater does nothing.
         @Override
         public void update( int index, EhrPatientClientDto object, String value )
         {
         }
      } );
      addColumn( columnVisits, "Aufenthalt" );
      
      // The SVNR
      TextColumn<EhrPatientClientDto> columnSVNR = new TextColumn<EhrPatientClientDto>()
      {
         public String getValue( EhrPatientClientDto object )
         {
            String svnr = (String)object.getAdditionalData().get( "svnr" );
            // "-" is shown when no ID matched the SVNR domain during the search.
            if( svnr == null )
               return "-";
            
            return svnr;
         }
      };
      addColumn( columnSVNR, new Header<String>( columnSVNR.getCell() )
      {
         @Override
         public String getValue()
         {
            return "SVNR";
         }
      } );
      setColumnWidth( columnSVNR, "20%" );

      dataProvider = new ListDataProvider<EhrPatientClientDto>();
      // Binding the provider to this grid lets changes to its list reach the rows shown.
      dataProvider.addDataDisplay( this );
      redraw();
   }

   /**
    * A custom cell that renders the visits
    */
   public class VisitsCell extends TextCell
   {
      /*
       * (non-Javadoc)
       * 
       * @see com.google.gwt.cell.client.AbstractCell#render(com.google.gwt.cell.client.Cell.Context,
       * java.lang.Object, com.google.gwt.safehtml.shared.SafeHtmlBuilder)
       */
      @Override
      public void render( Context context, SafeHtml data, SafeHtmlBuilder sb )
      {
         String[] organisations = data.asString().split( "," );
         String divString = "";
         for( String organisation : organisations )
            divString += "<div>" + organisation + "</div>";
         sb.appendHtmlConstant( divString );
      }
   }

   /**
    * Pulls one cell value out of a patient; the addColumn helper wraps it into a Column.
    */
   protected interface GetValue<C>
   {
      C getValue( EhrPatientClientDto object );
   }

   /**
    * Builds a column whose value comes from the getter and sets its field updater, but does not
    * add it to the grid; the caller still has to add it with a header.
    */
   protected <C> Column<EhrPatientClientDto, C> addColumn( Cell<C> cell, final GetValue<C> getter, FieldUpdater<EhrPatientClientDto, C> fieldUpdater )
   {
      Column<EhrPatientClientDto, C> column = new Column<EhrPatientClientDto, C>( cell )
      {
         @Override
         public C getValue( EhrPatientClientDto object )
         {
            return getter.getValue( object );
         }
      };
      column.setFieldUpdater( fieldUpdater );
      return column;
   }

   /**
    * Sets the data for table
    * 
    * @param data
    *           data for table, the table is cleared if {@code null} or empty
    */
   public void setData( List<EhrPatientClientDto> data )
   {
      if( (data == null) || (data.isEmpty()) )
         clearData();
      else
         setTableData( data );
   }

   /**
    * Replaces all rows: it clears the list, appends the new patients and refreshes. The list must
    * not be null, because addAll on null throws.
    */
   public void setTableData( List<EhrPatientClientDto> data )
   {
      clearData();

      dataProvider.getList().addAll( data );
      dataProvider.refresh();

      dataProvider.refresh();
      redraw();
   }

   public ListDataProvider<EhrPatientClientDto> getDataProvider()
   {
      return dataProvider;
   }

   public void clearData()
   {
      // Empties the provider's list, which removes every row the grid shows.
      getDataProvider().getList().clear();
   }

   @Override
   public void onLanguageChange( LanguageEvent languageEvent )
   {
      // Keeps the event and redraws, so the sex values and the birthdate header render in the new
      // language.
      this.languageEvent = languageEvent;
      redraw();
   }
}
