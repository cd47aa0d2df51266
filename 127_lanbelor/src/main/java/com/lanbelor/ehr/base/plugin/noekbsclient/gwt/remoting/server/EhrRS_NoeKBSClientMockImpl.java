/*
 * Stands in for the plugin-backed service with fixed answers, implementing the same remote
 * interface but never reading the request or the session. Four operations return a response
 * holding only an empty KBS ID list. listAllContactData builds three sample contact records with
 * different detail types and returns them as the data list. Nothing is shared between calls, and
 * each call creates new objects.
 */
package com.lanbelor.ehr.base.plugin.noekbsclient.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.noekbsclient.data.KBSData;
import com.lanbelor.ehr.base.plugin.noekbsclient.gwt.remoting.client.EhrRS_NoeKBSClient;
import com.lanbelor.ehr.base.plugin.noekbsclient.request.NoeKBSRequest;
import com.lanbelor.ehr.base.plugin.noekbsclient.response.NoeKBSResponse;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Remote Service Interface implementation.
 */
public class EhrRS_NoeKBSClientMockImpl
extends SpiritRemoteServiceServlet
implements EhrRS_NoeKBSClient{
    private static final long serialVersionUID = 4803313137772861943L;

    /** @see EhrRS_NoeKBSClient#addContactGDA(NoeKBSRequest) */
    public NoeKBSResponse addContactGDA(NoeKBSRequest request) throws Exception {
        // The list is empty rather than null, so a client that iterates the IDs sees zero entries;
        // the setter's return value lets the response be built and returned in one expression.
        return new NoeKBSResponse().setKBSIDList(new ArrayList<String>());
    }

    /** @see EhrRS_NoeKBSClient#addContactUser(NoeKBSRequest) */
    public NoeKBSResponse addContactUser(NoeKBSRequest request) throws Exception {
        return new NoeKBSResponse().setKBSIDList(new ArrayList<String>());
    }

    /** @see EhrRS_NoeKBSClient#delegateContact(NoeKBSRequest) */
    public NoeKBSResponse delegateContact(NoeKBSRequest request) throws Exception {
        return new NoeKBSResponse().setKBSIDList(new ArrayList<String>());
    }

    /** @see EhrRS_NoeKBSClient#listContacts(NoeKBSRequest) */
    public NoeKBSResponse listContacts(NoeKBSRequest request) throws Exception {
        return new NoeKBSResponse().setKBSIDList(new ArrayList<String>());
    }

    /** @see EhrRS_NoeKBSClient#listAllContactData(NoeKBSRequest) */
    public NoeKBSResponse listAllContactData(NoeKBSRequest request) throws Exception {
        // kbsType1|Ambulant|kbsStart1|kbsStartDate1|kbsEnd1|kbsEndDate1|kbsCreator1|kbsOwner1|kbsReason1
        KBSData data1 = new KBSData();
        data1.setKbsType("kbsType1");
        data1.setKbsTypeDetail("Ambulant");
        data1.setKbsStart("kbsStart1");
        // Dates come from new Date() at call time, so the start and end of data1 carry the current
        // moment and differ from one call to the next.
        data1.setKbsStartDate(new Date());
        data1.setKbsEnd("kbsEnd1");
        data1.setKbsEndDate(new Date());
        data1.setKbsCreator("kbsCreator1");
        data1.setKbsOwner("kbsOwner1");
        data1.setKbsReason("kbsReason1");

        // kbsType2|Stationär|kbsStart2|kbsStartDate2|kbsEnd2||kbsCreator2|kbsOwner2|kbsReason2
        KBSData data2 = new KBSData();
        data2.setKbsType("kbsType2");
        data2.setKbsTypeDetail("Stationär");
        data2.setKbsStart("kbsStart2");
        data2.setKbsStartDate(new Date());
        data2.setKbsEnd("kbsEnd2");
        // data2 is the only sample left without an end date, matching the empty sixth field of its
        // pattern line.
        data2.setKbsEndDate(null);
        data2.setKbsCreator("kbsCreator2");
        data2.setKbsOwner("kbsOwner2");
        data2.setKbsReason("kbsReason2");

        // kbsType3|Manuell|kbsStart3|kbsStartDate3|kbsEnd3|kbsEndDate3|kbsCreator3|kbsOwner3|kbsReason3
        KBSData data3 = new KBSData();
        data3.setKbsType("kbsType3");
        data3.setKbsTypeDetail("Manuell");
        data3.setKbsStart("kbsStart3");
        data3.setKbsStartDate(new Date());
        data3.setKbsEnd("kbsEnd3");
        data3.setKbsEndDate(new Date());
        data3.setKbsCreator("kbsCreator3");
        data3.setKbsOwner("kbsOwner3");
        data3.setKbsReason("kbsReason3");

        // The records are added in the order 1, 2, 3, with detail types Ambulant, Stationär and
        // Manuell, and the ArrayList keeps that order.
        List<KBSData> kbsDataList = new ArrayList<KBSData>();
        kbsDataList.add(data1);
        kbsDataList.add(data2);
        kbsDataList.add(data3);
        // Only the data list is set here; unlike the other four methods, setKBSIDList is not
        // called on this response.
        return new NoeKBSResponse().setKBSDataList(kbsDataList);
    }

}
