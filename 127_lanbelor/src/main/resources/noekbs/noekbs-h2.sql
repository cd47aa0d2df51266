-- The contact (KBS) tables of the NÖ KBS service's database, which 127's NoeKBSClientHandler lists all contact data of
-- a patient from (Oracle SQL; here H2 in Oracle mode, run at each connection, as the notifications' database):
-- noekbs one row per contact (encounter: its KBS id, lnkid: the patient id, eventType: the reason type, inpat: 1 for an
-- inpatient HL7 contact, kbsstart/kbsend: its validity as yyyyMMdd, kbsvalue: the organisation id it belongs to),
-- noekbs_user the user who created it and the reason given.
CREATE TABLE IF NOT EXISTS noekbs (encounter VARCHAR2(64) PRIMARY KEY, lnkid VARCHAR2(256) NOT NULL, eventType VARCHAR2(64),
	inpat VARCHAR2(1), kbsstart NUMBER(8), kbsend NUMBER(8), kbsvalue VARCHAR2(256));
CREATE TABLE IF NOT EXISTS noekbs_user (usr_encounter VARCHAR2(64) NOT NULL, usr_creator VARCHAR2(256), usr_reason VARCHAR2(1024));
