/*
 * Stands in for the PDQ service by answering every query with the same prebuilt patient list,
 * without contacting any plugin. The list is filled once at class load: createMockData builds one
 * patient, and the no-argument createMockPids attaches four identifiers to it. Those identifiers
 * are numbered through a shared static counter and partly stamped with the current time. The
 * boolean variant of createMockPids builds a second style of identifier list, with the local ID
 * optional.
 */
package com.lanbelor.ehr.base.plugin.pdqconsumer.gwt.remoting.server;

import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.lanbelor.ehr.base.plugin.pdqconsumer.gwt.remoting.client.EhrRS_Pdq;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.melvitro.cldto.base.creator.DtoGroupCreatorFacCl;
import com.melvitro.cldtoehr.creator.DtoCreatorFacClEHR;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Mock PDQ service that answers every query with a fixed set of sample patients.
 */
public class EhrRS_PdqMockAnnouncementImpl extends RemoteServiceServlet implements
    EhrRS_Pdq {

  private static final long serialVersionUID = -1355395295152683701L;
  
  /**
   * Shared by all instances and requests of this class and filled in the static block below.
   */
  protected static ArrayList<EhrPatientClientDto> data = new ArrayList<EhrPatientClientDto>();
  
  /**
   * Counts calls to the no-argument createMockPids; its value picks the first identifier's text
   * and becomes the fourth identifier's ID.
   */
  private static int pidCounter = 0;
  

  static{
    DtoInfoFacEHR.getInstance();
    DtoGroupCreatorFacCl.registerDtoGroupCreatorFac( new DtoCreatorFacClEHR() );
    
    // At class load this adds one patient, so the first call to createMockPids sets pidCounter to
    // 1 and that patient's local ID is PatIdOfTestUser.
    data.addAll( createMockData() );
    
  }
  
  @Override
  public EhrPatientRsp queryForPatients( EhrPatientRq ehrClientReq ) throws EhrException{
    // The request is ignored; every caller receives the same static list.
    EhrPatientRsp response = new EhrPatientRsp( data );
    return response;
  }
  
  
  private static ArrayList<EhrPIDClientDto> createMockPids (){
    try{
      // Waiting at least 3 ms before reading the clock keeps the timestamp IDs below apart from
      // those taken just before this call; an interrupt is only printed and the list is still
      // built.
      Thread.sleep( 3L );
    }catch( InterruptedException e ){
      e.printStackTrace();
    }
    
    ArrayList<EhrPIDClientDto> pids = new ArrayList<EhrPIDClientDto>();
    EhrDomainClientDto pidDomain;
    EhrPIDClientDto pid = new EhrPIDClientDto();
    
    pidCounter++;

    // Example: the first call gives PatIdOfTestUser, the second gives 2, the third gives 3.
    if( pidCounter == 1 ) {
      pid.setPatientID( "PatIdOfTestUser" );
    }
    else {
      pid.setPatientID( String.valueOf( pidCounter ) );
    }

    pid.setPatientIDType( "PI" );
    pid.setEhrPIDType( 6 );
    pid.setFlagLocalPI();
    pidDomain = new EhrDomainClientDto();
    pid.setDomain( pidDomain );
    pidDomain.setAuthUniversalID( "9.8.7.9.6" );
    pidDomain.setAuthUniversalIDType( "ISO" );
    pidDomain.setAuthNamespaceID( "Example Hospital" );
    pids.add( pid );
    
    pid = new EhrPIDClientDto();
    // This ID and the next both come from the clock and may carry the same number, e.g. 004.1700
    // and 1700; the prefix keeps them distinct.
    pid.setPatientID( "004." + Long.toString( System.currentTimeMillis() ) );
    pid.setPatientIDType( "RRI" );
    pid.setEhrPIDType( 24 );
    pidDomain = new EhrDomainClientDto();
    pid.setDomain( pidDomain );
    pidDomain.setAuthUniversalID( "1.1.1.3.1" );
    pidDomain.setAuthUniversalIDType( "ISO" );
    pidDomain.setAuthNamespaceID( "Example XDS Domain" );
    pids.add( pid );
  
    
    pid = new EhrPIDClientDto();
    pid.setPatientID( Long.toString( System.currentTimeMillis() ) );
    pid.setPatientIDType( "HC" );
    pid.setEhrPIDType( 1024 );
    pidDomain = new EhrDomainClientDto();
    pid.setDomain( pidDomain );
    pidDomain.setAuthUniversalID( "3.8.3.7" );
    pidDomain.setAuthUniversalIDType( "ISO" );
    pidDomain.setAuthNamespaceID( "Community Domain" );
    pids.add( pid );
    
    pid = new EhrPIDClientDto();
    // Reuses the counter, so the Central Hospital ID is 1 for the first patient even though its
    // local ID is text.
    pid.setPatientID( String.valueOf( pidCounter ) );
    pid.setPatientIDType( "PI" );
    pid.setEhrPIDType( 24 );
    pidDomain = new EhrDomainClientDto();
    pid.setDomain( pidDomain );
    pidDomain.setAuthUniversalID( "1.2.3.4.1" );
    pidDomain.setAuthUniversalIDType( "ISO" );
    pidDomain.setAuthNamespaceID( "Central Hospital" );
    pids.add( pid );
    
    
    return pids;
  }


  /**
   * Returns a new list holding one patient in full demographic detail, with its identifiers from
   * createMockPids; each call advances pidCounter.
   */
  protected static ArrayList<EhrPatientClientDto> createMockData(){
    ArrayList<EhrPatientClientDto> data = new ArrayList<EhrPatientClientDto>();
    EhrPatientClientDto patient = null;
    
    patient = new EhrPatientClientDto();
    data.add( patient );
    patient.setFamilyName( "Muster" );
    patient.setGivenName( "Erika" );
    patient.setMiddleName( "Anna" );
    patient.setSecondFamilyName( "Beispiel" );
    patient.setBirthPlace( "Wien" );
    patient.setSsnNumber( "12345678901" );
    patient.setSex( "F" );
    patient.setBirthdate( "19810811" );
    patient.setStreetAddress( "Musterstrasse 1" );
    patient.setZip( "4363" );
    patient.setCountry( "AUT" );
    patient.setState( "Niederösterreich"  );
    patient.setCity( "Hohenreich" );
    patient.setNationality( "AUT" );
    patient.setCitizenship( "AUT" );
    patient.setMaritalStatus( "M" );
    patient.setLastUpdtateTime( new Date( System.currentTimeMillis() ) );
    patient.setPid( createMockPids() );
    
    return data;
  }
  
  /**
   * Shorthand for the boolean variant with the local ID included.
   */
  private static ArrayList<EhrPIDClientDto> createMockPidsOne (){
    return createMockPids( true );
  }

  /**
   * Builds three identifiers with the local ID and two without; unlike the no-argument version it
   * leaves pidCounter alone and derives every ID from the clock.
   */
  private static ArrayList<EhrPIDClientDto> createMockPids ( boolean withLocalPid ){
    try{
      Thread.sleep( 3L );
    }catch( InterruptedException e ){
      e.printStackTrace();
    }
    
    ArrayList<EhrPIDClientDto> pids = new ArrayList<EhrPIDClientDto>();
    EhrPIDClientDto pid = null;
    EhrDomainClientDto pidDomain = null;
    
    if( withLocalPid ){
      pid = new EhrPIDClientDto();
      // The offsets 1, 2 and 3 give each ID its own number even when all three clock reads return
      // the same value: at time 1000 the IDs are 1001, XDS.1002 and HC1.1003.
      pid.setPatientID( Long.toString( System.currentTimeMillis() + 1L ) );
      pid.setPatientIDType( "PI" );
      pid.setEhrPIDType( 6 );
      pid.setFlagLocalPI();
      pidDomain = new EhrDomainClientDto();
      pid.setDomain( pidDomain );
      pidDomain.setAuthUniversalID( "1.2.3.4.1" );
      pidDomain.setAuthUniversalIDType( "ISO" );
      pidDomain.setAuthNamespaceID( "4.1" );
      pids.add( pid );
    }
    
    pid = new EhrPIDClientDto();
    pid.setPatientID( "XDS." + Long.toString( System.currentTimeMillis() + 2L ) );
    pid.setPatientIDType( "RRI" );
    pid.setEhrPIDType( 24 );
    pidDomain = new EhrDomainClientDto();
    pid.setDomain( pidDomain );
    pidDomain.setAuthUniversalID( "1.2.3.4.0" );
    pidDomain.setAuthUniversalIDType( "ISO" );
    pidDomain.setAuthNamespaceID( "4.0" );
    pids.add( pid );
  
    
    pid = new EhrPIDClientDto();
    pid.setPatientID( "HC1." + Long.toString( System.currentTimeMillis() + 3L ) );
    pid.setPatientIDType( "HC" );
    pid.setEhrPIDType( 1024 );
    pidDomain = new EhrDomainClientDto();
    pid.setDomain( pidDomain );
    pidDomain.setAuthUniversalID( "1.1.3" );
    pidDomain.setAuthUniversalIDType( "ISO" );
    pidDomain.setAuthNamespaceID( "113" );
    pids.add( pid );
    
    return pids;
  }
 
}
