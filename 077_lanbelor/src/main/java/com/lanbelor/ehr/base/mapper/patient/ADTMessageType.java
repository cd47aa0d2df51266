package com.lanbelor.ehr.base.mapper.patient;

/**
 * Constant names pair an ADT trigger event code with a short label. Declaration order does not
 * follow event numbers, so anything relying on ordinal() or values() order changes if constants
 * are reordered or inserted.
 */
public enum ADTMessageType {
    //Admit / Visit Notification (Patient Demographics)
    A01_REGISTERIN,
    //Register a Patient (Patient Demographics)
    A04_REGISTEROUT,
    //Pre-admit a Patient (Patient Demographics)
    A05_PREADMIT,
    //Add Person or Patient Information (Patient Demographics)
    A28_ADDPATIENTINFO,
    //Update Patient Information (Patient Demographics)
    A08_UPDATE,
    //Update Person Information (Patient Demographics)
    A31_UPDATEPATIENTINFO,
    /**
     * Merge Patient Information (Patient Demographics)
     * 病人合并，当我们收治了该病人后，发现之前已收治了该病人，信息就需要做合并信息处理
     * Patient Identifier List 字段中 代表更新后的ID，Merge Patient Identifier List 代表将要被合并的ID
     */
    A40_MERGE,
    /**
     * Change Patient Identifier List(Patient Demographics)
     * 需要修改患者ID时，发送此消息，新ID置于Patient Identifier List 字段中，旧ID置于 Patient Alias 字段中
     */
    A43_XPID_LINK_CHANGE,
    //Link Patient(Patient Demographics)
    //Patient Identifier List字段包含主要的，Patient Id List 字段包含需要被关联的Id
    A24_LINK_PATIENT,
    //Unlink Patient(Patient Demographics)
    //MRG.1 包含主要的ID数据，MRG.7 包含需要被取消关联的Id
    A37_UNLINK_PATIENT,
    //Delete Patient Record (Patient Demographics)
    A23_DELETEPATIENTRECORD
}
