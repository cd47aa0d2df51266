-- Table of ForwardDto (ForwardDtoHandle): the forward queue of the susi servers, PostgreSQL: types as
-- PostgresSpecializer maps the handle's (char/varchar -> varchar, DATE -> TIMESTAMP, INT -> integer, LONG -> bigint,
-- LONGTEXT -> TEXT, BLOB -> bytea), names lower case.
CREATE TABLE IF NOT EXISTS pfw (
	pfw_pk varchar(128) NOT NULL PRIMARY KEY,
	pfw_uid varchar(256),
	pfw_ft varchar(64),
	pfw_fc varchar(256),
	pfw_dst varchar(512),
	pfw_scn varchar(256),
	pfw_tid varchar(256),
	pfw_cn varchar(256),
	pfw_cdt bigint,
	pfw_gr varchar(256),
	pfw_tdt TIMESTAMP(3),
	pfw_ret integer,
	pfw_ic integer,
	pfw_ost varchar(64),
	pfw_le TEXT,
	pfw_il bytea,
	pfw_sh TEXT,
	pfw_calling varchar(256),
	pfw_called varchar(256),
	pfw_pat varchar(256),
	pfw_sty varchar(256),
	pfw_ser varchar(256),
	pfw_est varchar(64),
	pfw_pm bytea,
	pfw_prp bytea,
	pfw_act integer
);
CREATE INDEX IF NOT EXISTS pfw_gr_idx ON pfw (pfw_gr);
CREATE INDEX IF NOT EXISTS pfw_tid_idx ON pfw (pfw_tid);
