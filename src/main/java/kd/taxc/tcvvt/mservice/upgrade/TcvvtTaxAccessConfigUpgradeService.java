/*
 * Disables preset tax access configuration records and key tax source records in the taxc
 * database, using fixed code lists. update runs three UPDATE statements in one transaction. The
 * first turns off access configs by their own number, the second turns off preset access configs
 * that point to listed key tax sources, and the third turns off key tax sources by number.
 * beforeExecuteSqlWithResult runs update, times it and returns the outcome through the inherited
 * log buffer. Rerunning is harmless, since each statement only sets FENABLE to '0' again.
 */
package kd.taxc.tcvvt.mservice.upgrade;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.bdtaxr.common.upgrade.AbstractUpgradeFormPlugin;
import kd.taxc.bdtaxr.common.util.db.DBUtils;

/**
 * Description: 多租户升级：停用T_TCVVT_TAX_ACCESSCONFIG中指定编码及引用指定T_TPO_KEYTAXSRC编码的预置记录，并停用T_TPO_KEYTAXSRC中指定编码的记录
 */
public class TcvvtTaxAccessConfigUpgradeService extends AbstractUpgradeFormPlugin{

    private final static Log LOGGER = LogFactory.getLog(TcvvtTaxAccessConfigUpgradeService.class);

    @Override
    protected IUpgradeService getService() {
        // Returns this instance so the base plugin drives this class as its own upgrade service.
        return this;
    }

    @Override
    protected Log getLogger() {
        return LOGGER;
    }


    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();

        String log = SUCCESS_INFO;
        String info = SUCCESS_INFO;
        addLog(INFO, "DATA UPGRADE START");
        long currentTimeMillis = System.currentTimeMillis();
        try {
            update();
        } catch (Throwable e) {
            log = currentData + '\n' + ERROR_INFO + '\n';
            info = currentData + '\n' + getStackTraceMessage(e);

            // The failure is written to the logger at info level, with its stack trace, as well as
            // into the result.
            LOGGER.info(ERROR_INFO, e);
        }
        addLog(INFO,
                String.format("DATA UPGRADE END,USE TIME(MS)\uff1a%S", System.currentTimeMillis() - currentTimeMillis));

        // The success or error line is appended after the entries already added through addLog,
        // and the whole buffer then becomes the result log.
        logs.append(log);
        logs.append('\n');
        result.setLog(logs.toString());
        result.setSuccess(true);
        result.setEl("");
        result.setErrorInfo(info);
        return result;
    }

    private void update() {
        // Both tables must exist. If either is missing, nothing is changed and the step still
        // reports success.
        if(DB.exitsTable(DBRoute.of("taxc"), "t_tcvvt_tax_accessconfig") && DB.exitsTable(DBRoute.of("taxc"), "t_tpo_keytaxsrc")){
            // Matches only on FNUMBER, with no FISPRESET condition, so a listed number is disabled
            // whether or not it is preset. Codes must equal the stored values exactly, including
            // the _S suffix.
            String updateSql1 = "UPDATE T_TCVVT_TAX_ACCESSCONFIG SET FENABLE = '0' WHERE FNUMBER IN ('B01-000059_S','B01-000060_S','B01-000061_S','B01-000062_S','B01-000063_S','B01-000066_S','B01-000073_S','B01-000093_S','B01-000094_S','B01-000095_S','B01-000096_S','B01-000098_S','B01-000100_S','B01-000102_S','B01-000107_S','B01-000109_S','B01-000110_S','B01-000115_S','B01-000117_S','B01-000119_S','B01-000121_S','B01-000122_S','B01-000123_S','B01-000176_S','B01-000177_S','B01-000178_S','B01-000179_S','B01-000180_S','B01-000181_S','B01-000182_S','B01-000183_S','B01-000184_S','B01-000185_S','B01-000186_S','B01-000193_S')";

            // Two conditions must both hold: FACCESSPROJECT is the FID of a T_TPO_KEYTAXSRC row
            // whose number is listed, and FISPRESET is '1'. Some codes use full-width parentheses,
            // which must match the stored characters exactly. A code listed twice does not change
            // the result.
            String updateSql2 = "UPDATE T_TCVVT_TAX_ACCESSCONFIG SET FENABLE = '0' WHERE FACCESSPROJECT IN (SELECT FID FROM T_TPO_KEYTAXSRC WHERE FNUMBER IN ('ZDSYBS-B3-VAT-001','ZDSYBS-B3-VAT-00101','ZDSYBS-B3-VAT-00102','ZDSYBS-B3-VAT-00103','ZDSYBS-B3-VAT-002','ZDSYBS-B3-VAT-00201','ZDSYBS-B3-VAT-003','ZDSYBS-B3-VAT-004','ZDSYBS-B3-VAT-00401','ZDSYBS-B3-VAT-00402','ZDSYBS-B3-VAT-005','ZDSYBS-B3-VAT-00501','ZDSYBS-B3-VAT-00502','ZDSYBS-B3-VAT-00503','ZDSYBS-B3-VAT-00504','ZDSYBS-B3-VAT-00505','ZDSYBS-B3-VAT-00506','ZDSYBS-B3-VAT-006','ZDSYBS-B3-VAT-007','ZDSYBS-B3-VAT-00701','ZDSYBS-B3-VAT-00702','ZDSYBS-B3-VAT-00703','ZDSYBS-B3-VAT-00704','ZDSYBS-B3-VAT-00705','ZDSYBS-B3-VAT-008','ZDSYBS-B3-VAT-00801','ZDSYBS-B3-VAT-00802','ZDSYBS-B3-VAT-00803','ZDSYBS-B3-VAT-00804','ZDSYBS-B3-VAT-00805','ZDSYBS-B3-VAT-009','ZDSYBS-B3-VAT-010','ZDSYBS-B3-VAT-011','ZDSYBS-B3-VAT-012','ZDSYBS-B3-VAT-013','ZDSYBS-B3-VAT-014','ZDSYBS-B3-VAT-015','ZDSYBS-B3-VAT-016','ZDSYBS-B3-VAT-017','ZDSYBS-B3-VAT-01701','ZDSYBS-B3-VAT-01702','ZDSYBS-B3-VAT-01703','ZDSYBS-B3-VAT-01704','ZDSYBS-B3-VAT-01705','ZDSYBS-B3-VAT-01706','ZDSYBS-B3-VAT-01707','ZDSYBS-B3-VAT-018','ZDSYBS-B3-VAT-019','ZDSYBS-B3-VAT-020','ZDSYBS-B3-VAT-021','ZDSYBS-B3-VAT-023','ZDSYBS-B3-VAT-02301','ZDSYBS-B3-VAT-02302','ZDSYBS-B3-VAT-02303','ZDSYBS-B3-VAT-02304','ZDSYBS-B3-VAT-024','ZDSYBS-B3-VAT-02401','ZDSYBS-B3-VAT-025','ZDSYBS（2024）-B3-VAT-029','ZDSYBS-B3-VAT-026','ZDSYBS-B3-VAT-02601','ZDSYBS-B3-VAT-02602','ZDSYBS-B3-VAT-027','ZDSYBS-B3-CCT-002','ZDSYBS-B3-CCT-00201','ZDSYBS-B3-CCT-00201','ZDSYBS（2024）-B3-CCT-013','ZDSYBS（2024）-B3-CCT-014','ZDSYBS（2024）-B3-CCT-015','ZDSYBS（2024）-B3-CCT-016','ZDSYBS（2024）-B3-CCT-017','ZDSYBS（2024）-B3-CCT-018','ZDSYBS（2024）-B3-CCT-019','ZDSYBS-B3-CCT-010','ZDSYBS-B3-CCT-01001','ZDSYBS（2024）-B3-CCT-020','ZDSYBS-B3-CIT-001','ZDSYBS-B3-CIT-002','ZDSYBS-B3-CIT-003','ZDSYBS-B3-CIT-004','ZDSYBS-B3-CIT-005','ZDSYBS-B3-CIT-006','ZDSYBS（2024）-B3-CIT-022','ZDSYBS-B3-CIT-008','ZDSYBS-B3-CIT-008','ZDSYBS-B3-CIT-009','ZDSYBS-B3-CIT-010','ZDSYBS-B3-CIT-011','ZDSYBS-B3-CIT-012','ZDSYBS-B3-CIT-013','ZDSYBS-B3-CIT-014','ZDSYBS-B3-CIT-015','ZDSYBS-B3-CIT-01501','ZDSYBS-B3-CIT-01502','ZDSYBS-B3-CIT-01503','ZDSYBS-B3-CIT-016','ZDSYBS-B3-CIT-017','ZDSYBS-B3-CIT-018','ZDSYBS-B3-CIT-01801','ZDSYBS-B3-CIT-01802','ZDSYBS-B3-CIT-01803','ZDSYBS-B3-CIT-019','ZDSYBS-B3-IET001','ZDSYBS-B3-IET004','ZDSYBS-B3-IET005','ZDSYBS-B3-CST-001','ZDSYBS-B3-CST-00107','ZDSYBS（2023）-B3-CST-00112','ZDSYBS（2023）-B3-CST-00113','ZDSYBS（2023）-B3-CST-00114','ZDSYBS（2023）-B3-CST-00115','ZDSYBS（2023）-B3-CST-00116','ZDSYBS-B3-CST-00109','ZDSYBS-B3-CST-00105','ZDSYBS（2023）-B3-CST-00118','ZDSYBS（2023）-B3-CST-00119','ZDSYBS-B3-CST-00111','ZDSYBS（2024）-B3-CST-00120','ZDSYBS（2024）-B3-CST-00121','ZDSYBS-B3-CST-002','ZDSYBS-B3-CST-003','ZDSYBS-B3-CST-00301','ZDSYBS-B3-OTHERTAX-002','ZDSYBS-B3-OTHERTAX-004','ZDSYBS-B3-OTHERTAX-00401','ZDSYBS-B3-OTHERTAX-005','ZDSYBS-B3-OTHERTAX-006','ZDSYBS-B3-OTHERTAX-008','ZDSYBS-B3-OTHERTAX-010','ZDSYBS-B3-OTHERTAX-012','ZDSYBS-B3-OTHERTAX-016','ZDSYBS-B3-OTHERTAX-017','ZDSYBS-B3-OTHERTAX-01701','ZDSYBS-B3-OTHERTAX-018','ZDSYBS-B3-OTHERTAX-019','ZDSYBS-B3-OTHERTAX-020','ZDSYBS-B3-OTHERTAX-021','ZDSYBS-B3-OTHERTAX-022','ZDSYBS-B3-OTHERTAX-023','ZDSYBS-B3-OTHERTAX-024','ZDSYBS-B3-OTHERTAX-026','ZDSYBS-B3-OTHERTAX-02601','ZDSYBS-B3-OTHERTAX-02602','ZDSYBS-B3-OTHERTAX-02603','ZDSYBS-B3-OTHERTAX-02604','ZDSYBS-B3-OTHERTAX-02605','ZDSYBS-B3-OTHERTAX-027','ZDSYBS-B3-WNR-001','ZDSYBS-B3-WNR-002','ZDSYBS-B3-WNR-003','ZDSYBS-B3-WNR-004')) AND FISPRESET = '1'";

            // This list differs from the subquery list above. These key tax source rows are
            // disabled themselves, but access configs pointing at them are not matched by the
            // second statement.
            String updateSql3 = "UPDATE T_TPO_KEYTAXSRC SET FENABLE = '0' WHERE FNUMBER IN ('ZDSYBS-B3-CCT-003','ZDSYBS-B3-CCT-004','ZDSYBS-B3-CCT-006','ZDSYBS-B3-CCT-007','ZDSYBS-B3-CCT-009','ZDSYBS-B3-CCT-011','ZDSYBS-B3-CIT-007','ZDSYBS-B3-CST-00101','ZDSYBS-B3-CST-00102','ZDSYBS-B3-CST-00103','ZDSYBS-B3-CST-00104','ZDSYBS-B3-CST-00106','ZDSYBS-B3-CST-00108','ZDSYBS-B3-CST-00110','ZDSYBS-B3-OTHERTAX-001','ZDSYBS-B3-OTHERTAX-003','ZDSYBS-B3-OTHERTAX-00301','ZDSYBS-B3-OTHERTAX-007','ZDSYBS-B3-OTHERTAX-009','ZDSYBS-B3-OTHERTAX-011','ZDSYBS-B3-OTHERTAX-013','ZDSYBS-B3-OTHERTAX-014','ZDSYBS-B3-OTHERTAX-015','ZDSYBS-B3-FIN001','ZDSYBS-B3-FIN00101','ZDSYBS-B3-FIN002','ZDSYBS-B3-FIN003','ZDSYBS-B3-FIN004','ZDSYBS-B3-FIN005','ZDSYBS-B3-FIN006','ZDSYBS-B3-FIN00601','ZDSYBS-B3-FIN00602','ZDSYBS-B3-FIN0060201','ZDSYBS-B3-FIN0060202','ZDSYBS（2023）-B3-CST-00117')";

            // All three statements share one transaction. A failure in any of them marks the whole
            // transaction for rollback, so either all three take effect or none do. The exception
            // is logged and rethrown, so beforeExecuteSqlWithResult reports it in errorInfo.
            try(TXHandle txHandle = TX.required()) {
                try{
                    // The second statement selects sources by FNUMBER, not by FENABLE, so running
                    // the third statement before or after it would match the same rows.
                    DBUtils.execute(updateSql1);
                    DBUtils.execute(updateSql2);
                    DBUtils.execute(updateSql3);
                } catch (Exception ex) {
                    LOGGER.error("update t_tcvvt_tax_accessconfig error", ex);
                    txHandle.markRollback();
                    throw ex;
                }
            }
        }
    }
}
