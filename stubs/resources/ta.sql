-- Stand-in for the TA system's side of the database: its customer and asset tables and the
-- procedure pckg_custasset.proc_get_hisfasset (a Java function in stubs/java/stubs/TaProcedures).
CREATE SCHEMA IF NOT EXISTS ta;
CREATE TABLE IF NOT EXISTS ta.tacustomer (
  customerid NUMBER(10) PRIMARY KEY,
  certificateno VARCHAR2(30),
  vc_custno VARCHAR2(20),
  custname VARCHAR2(60)
);
CREATE TABLE IF NOT EXISTS ta.tcustasset (
  customerid NUMBER(10),
  fundcode VARCHAR2(10),
  shares NUMBER(16,2),
  asset NUMBER(16,2)
);
CREATE SCHEMA IF NOT EXISTS pckg_custasset;
CREATE ALIAS IF NOT EXISTS pckg_custasset.proc_get_hisfasset FOR "stubs.TaProcedures.getHisfasset";
