-- Table of CDMOrderDto (CDMOrderDtoHandle), PostgreSQL: types as PostgresSpecializer maps the
-- handle's (char/varchar -> varchar, DATE -> TIMESTAMP, INT -> integer), names lower case.
CREATE TABLE IF NOT EXISTS cdm_order (
	cdm_order_id varchar(128) NOT NULL PRIMARY KEY,
	cdm_order_orderid varchar(128),
	cdm_order_status integer,
	cdm_order_bpkgh varchar(128),
	cdm_order_homecomid varchar(128),
	cdm_order_lpid varchar(128),
	cdm_order_type integer,
	cdm_order_docid varchar(256),
	cdm_order_timestamp TIMESTAMP(3),
	cdm_order_cddstatus integer,
	cdm_order_cddrqcnt integer
);
