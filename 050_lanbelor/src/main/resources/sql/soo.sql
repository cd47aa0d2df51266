-- The tables of the HL7 v2 adapters' SOO and encounter handlers (050_lanbelor): the SOO entries (soo), the
-- stored encounter ids (idtab) and the encounters (encounter). Column names as in SOODbDef and the two
-- EncounterDbDef classes; the date values are kept as the handlers write them (text).
CREATE TABLE IF NOT EXISTS soo (
	pk varchar(64) PRIMARY KEY,
	pid varchar(255),
	encounter varchar(255),
	startts varchar(32),
	stopts varchar(32),
	msgid varchar(255),
	touchts varchar(32),
	smode varchar(16)
);
CREATE TABLE IF NOT EXISTS idtab (
	idvalue varchar(255),
	touchts varchar(32),
	smode varchar(16)
);
CREATE TABLE IF NOT EXISTS encounter (
	encounter varchar(255) PRIMARY KEY,
	pid varchar(255),
	soo boolean DEFAULT false,
	pri boolean DEFAULT false,
	inpat boolean DEFAULT false,
	discts varchar(32),
	exects varchar(32),
	msgid varchar(255),
	touchts varchar(32)
);
