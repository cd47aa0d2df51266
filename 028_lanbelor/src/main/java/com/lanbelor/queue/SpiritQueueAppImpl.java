/*
 * Registers the queue application's classes with the shared class model so that configuration can
 * refer to them by name. A static initializer first calls init on each dependent module's model
 * class, then adds one definition per queue class to the COBClassModel singleton. The empty init
 * method exists only to trigger that initializer from callers.
 */
package com.lanbelor.queue;

import com.lanbelor.cache.COBClassModelCache;
import com.lanbelor.cache.COBClassModelInfinispanCache;
import com.lanbelor.cache.COBClassModelMemCache;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.queue.impl.GroupCfg;
import com.lanbelor.queue.impl.QueueError;
import com.lanbelor.queue.processors.QueueHL7v3TransactionCreator;
import com.lanbelor.queue.processors.QueueSoapTransactionCreator;
import com.lanbelor.queue.processors.QueueV2TransactionCreator;
import com.lanbelor.queue.processors.QueueXdsTransactionCreator;
import com.lanbelor.susi.core.SusiCfgImpl;
import com.lanbelor.susi.hl7.client.COBClassModelHl7Client;
import com.lanbelor.susi.hl7.v2.srv.COBClassModelHL7V2Server;
import com.lanbelor.susi.security.COBClassModelSecurity;
import com.lanbelor.susi.soap.base.COBClassModelSoap;
import com.lanbelor.xds.COBClassModelXDS;
import com.melvitro.dto.susi.COBClassModelDTO;

/**
 * Extends the SUSI configuration base and adds no instance behaviour of its own, only class-level
 * registration.
 */
public class SpiritQueueAppImpl extends SusiCfgImpl
  {

    private static final long    serialVersionUID = 1L;

    static
      {
        // The dependent modules register first, so their definitions exist before the queue's own
        // classes are added below.
        COBClassModelDTO.init();
        COBClassModelSoap.init();
        COBClassModelCache.init();
        COBClassModelMemCache.init();
        COBClassModelInfinispanCache.init();
        COBClassModelHL7V2Server.init();
        COBClassModelHl7Client.init();
        COBClassModelSecurity.init();
        COBClassModelXDS.init();

        COBClassModel.instance().addClassDef("QueueApp", SpiritQueueApp.class, "QueueApp");
        COBClassModel.instance().addClassDef("SpiritQueue", SpiritQueue.class, "SpiritQueue");
        // The registered key here is FQTransaction while the class is QueueTransaction, so
        // configuration must use the key.
        COBClassModel.instance().addClassDef("FQTransaction", QueueTransaction.class, "fq transaction");
        COBClassModel.instance().addClassDef("GroupCfg", GroupCfg.class, "GroupCfg");
        COBClassModel.instance().addClassDef("QueueError", QueueError.class, "QueueError");
        COBClassModel.instance().addClassDef("QueueV2TransactionCreator", QueueV2TransactionCreator.class, "V2TransactionCreator");
        COBClassModel.instance().addClassDef("QueueXdsTransactionCreator", QueueXdsTransactionCreator.class, "QueueXdsTransactionCreator");
        COBClassModel.instance().addClassDef("QueueHL7v3TransactionCreator", QueueHL7v3TransactionCreator.class, "QueueHL7v3TransactionCreator");
        COBClassModel.instance().addClassDef("QueueSoapTransactionCreator", QueueSoapTransactionCreator.class, "QueueSoapTransactionCreator");
      }

    /**
     * Calling this makes the JVM load and initialize the class, which runs the static block once
     * per class loader; later calls do nothing.
     */
    public static void init()
      {
        // execute static init block
      }
  }
