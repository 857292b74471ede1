-- Run after the schema is generated from the mappings, one statement a line.
-- Tables that the native SQL of 001_com reads and that no entity maps.
CREATE TABLE ProductDefinition (id NUMERIC(19) PRIMARY KEY, productCd VARCHAR(50) NOT NULL, productVersion INTEGER NOT NULL, productName VARCHAR(255), LOBCd VARCHAR(50), productStatus VARCHAR(20), effective TIMESTAMP, expiration TIMESTAMP);
CREATE TABLE BOB_HIERARCHY (code VARCHAR(50) NOT NULL, parentCode VARCHAR(50));
-- S_PRINCIPAL holds groups too, which have no login: the profile's login column must allow null.
ALTER TABLE S_PRINCIPAL ALTER COLUMN loginID SET NULL;
