-- Table of AuditEventDto (AuditEventDtoHandle), PostgreSQL: types as PostgresSpecializer maps the
-- handle's (char/varchar -> varchar, Date -> TIMESTAMP, INT -> integer, BLOB -> bytea), names lower
-- case, an index on each field the handle marks as indexed.
CREATE TABLE IF NOT EXISTS audit_event (
	audit_event_pk varchar(128) NOT NULL PRIMARY KEY,
	audit_event_msgid varchar(128),
	audit_event_patid varchar(128),
	audit_event_datetime TIMESTAMP,
	audit_event_eventtype integer,
	audit_event_result integer,
	audit_event_srcid varchar(128),
	audit_event_auditsrctype varchar(128),
	audit_event_siteid varchar(128),
	audit_event_srcipaddrchain varchar(128),
	audit_event_destid varchar(128),
	audit_event_destipaddr varchar(128),
	audit_event_userid varchar(128),
	audit_event_userrole varchar(128),
	audit_event_trid varchar(128),
	audit_event_errormsg varchar(64),
	audit_event_xml bytea
);
CREATE INDEX IF NOT EXISTS audit_event_msgid_i ON audit_event (audit_event_msgid);
CREATE INDEX IF NOT EXISTS audit_event_patid_i ON audit_event (audit_event_patid);
CREATE INDEX IF NOT EXISTS audit_event_datetime_i ON audit_event (audit_event_datetime);
CREATE INDEX IF NOT EXISTS audit_event_eventtype_i ON audit_event (audit_event_eventtype);
CREATE INDEX IF NOT EXISTS audit_event_srcid_i ON audit_event (audit_event_srcid);
