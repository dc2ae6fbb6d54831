-- Tables of the taxc database that the upgrade services read and write: only the columns their SQL names.
CREATE TABLE IF NOT EXISTS t_tcvvt_fetch_summary (forgid BIGINT NOT NULL, fskssqq DATE, fskssqz DATE, ftemplatetype VARCHAR(50), fformulakey VARCHAR(200), fserialno VARCHAR(50) DEFAULT ' ');
CREATE TABLE IF NOT EXISTS t_tcvvt_fetch_adjust (fid BIGINT PRIMARY KEY, forgid BIGINT NOT NULL, fskssqq DATE, fskssqz DATE, ftemplatetype VARCHAR(50), fcellid VARCHAR(200), fserialno VARCHAR(50) DEFAULT ' ');
CREATE TABLE IF NOT EXISTS t_tpo_keytaxsrc (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fenable CHAR(1) DEFAULT '1');
CREATE TABLE IF NOT EXISTS t_tcvvt_tax_accessconfig (fnumber VARCHAR(100), faccessproject BIGINT DEFAULT 0, fispreset CHAR(1) DEFAULT '0', fenable CHAR(1) DEFAULT '1');
CREATE TABLE IF NOT EXISTS t_tctb_declare_main (fid BIGINT PRIMARY KEY, fnsrtype VARCHAR(50), fewblxh VARCHAR(10) DEFAULT ' ', ftaxlimit VARCHAR(20), fbillstatus VARCHAR(10), fdeclarestatus VARCHAR(20));
CREATE TABLE IF NOT EXISTS t_tcvvt_finance_xqyjbxx (fid BIGINT PRIMARY KEY, fsbbid BIGINT DEFAULT 0 NOT NULL, fewblxh VARCHAR(10), fewblname VARCHAR(100), fqsjemc VARCHAR(100), fljjemc VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_tcvvt_finance_zcfzbxzzy (fsbbid BIGINT DEFAULT 0 NOT NULL, ftaxlimit VARCHAR(20), fbillstatus VARCHAR(10), fdeclarestatus VARCHAR(20));
CREATE TABLE IF NOT EXISTS t_tcvvt_tras_attached (fid BIGINT PRIMARY KEY, fzzsyhzcxs BIGINT DEFAULT 0, fmulzzsyhzcxs VARCHAR(500) DEFAULT ' ', fqysdsyhzcxs BIGINT DEFAULT 0, fmulqysdsyhzcxs VARCHAR(500) DEFAULT ' ');
