-- Table of TRSDto (TRSDtoHandle), PostgreSQL: types as PostgresSpecializer maps the handle's
-- (char/varchar -> varchar, Date -> TIMESTAMP, TINYINT -> smallint), names lower case.
CREATE TABLE IF NOT EXISTS trs (
	trs_pk varchar(128) NOT NULL PRIMARY KEY,
	trs_prid varchar(128),
	trs_pid varchar(128),
	trs_dat TIMESTAMP,
	trs_cty smallint,
	trs_ime smallint,
	trs_sta smallint,
	trs_dprid varchar(128),
	trs_did varchar(128),
	trs_cid varchar(128),
	trs_fid varchar(128),
	trs_fdat TIMESTAMP,
	trs_fsta smallint
);
