INSERT INTO t_tcvvt_fetch_summary (forgid, fskssqq, fskssqz, ftemplatetype, fformulakey, fserialno) VALUES
  (100, DATE '2026-10-01', DATE '2026-10-31', 'FR0001', '{P1}', 'SN-0001'),
  (100, DATE '2026-10-01', DATE '2026-10-31', 'FR0001', '{P2}', 'SN-0002');
INSERT INTO t_tcvvt_fetch_adjust (fid, forgid, fskssqq, fskssqz, ftemplatetype, fcellid, fserialno) VALUES
  (1, 100, DATE '2026-10-01', DATE '2026-10-31', 'FR0001', '{P1}', ' '),
  (2, 100, DATE '2026-10-01', DATE '2026-10-31', 'FR0001', '{P2}', 'KEEP'),
  (3, 100, DATE '2026-10-01', DATE '2026-10-31', 'FR0001', '{P3}', '');
