/*
 * For each declaration in t_tctb_declare_main with fnsrtype 'FR0003' that has no row in
 * t_tcvvt_finance_xqyjbxx yet, adds one such row, and fills its two amount-name columns with fixed
 * localized labels. beforeExecuteSqlWithResult runs update, times it, and folds any thrown error
 * into the result's log and error info. update first checks that both tables exist. It then reads
 * the declaration ids already linked and builds insert parameters for the rest, using ids
 * generated beforehand. Finally it writes them in one batch inside a transaction.
 */
package kd.taxc.tcvvt.mservice.upgrade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.bdtaxr.common.upgrade.AbstractUpgradeFormPlugin;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.db.DBUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

/**
 *@Description 为小企业申报表补齐基本信息记录，金额名称取固定值
 */
public class TcvvtXqyAmountNameUpgradeService extends AbstractUpgradeFormPlugin {

    private static final Log LOGGER = LogFactory.getLog(TcvvtXqyAmountNameUpgradeService.class);

    /**
     * Hands this instance to the base class as the upgrade service it drives.
     */
    @Override
    protected IUpgradeService getService() {
        return this;
    }

    @Override
    protected Log getLogger() {
        return LOGGER;
    }

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey,
                                                    String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        String log = SUCCESS_INFO;
        String info = SUCCESS_INFO;
        addLog(INFO, "DATA UPGRADE START");
        long startTime = System.currentTimeMillis();
        // Any Throwable from update is caught here, so the caller gets a result rather than an
        // exception; log and info then carry currentData with the error marker and the stack
        // trace.
        try {
            //数据升级处理逻辑 开始
            update();
            //数据升级处理逻辑 结束
        } catch (Throwable e) {
            log = currentData + "\n" + ERROR_INFO + "\n";
            info = currentData + "\n" + getStackTraceMessage(e);
            LOGGER.info(ERROR_INFO, e);
        }
        addLog(INFO, String.format("DATA UPGRADE END,USE TIME(MS)：%S", (System.currentTimeMillis() - startTime)));
        logs.append(log).append('\n');
        result.setLog(logs.toString());
        // Success is set to true even after a caught error; only the log and the error info differ
        // between the two outcomes.
        result.setSuccess(true);
        result.setEl("");
        result.setErrorInfo(info);
        return result;
    }

    private void update() {
        boolean xqyjbxxExists = DB.exitsTable(DBRoute.of("taxc"), "t_tcvvt_finance_xqyjbxx");
        boolean declareMainExists = DB.exitsTable(DBRoute.of("taxc"), "t_tctb_declare_main");
        // If either table is missing, nothing is read or written.
        if (!xqyjbxxExists || !declareMainExists) {
            return;
        }
        String updateSql = "insert into t_tcvvt_finance_xqyjbxx (fid,fewblxh,fewblname,fsbbid,fqsjemc,fljjemc) values (?,?,?,?,?,?)";
        String sbbQuerySql = "select fid from t_tctb_declare_main where fnsrtype = 'FR0003'";
        String xqyjbxxQuerySql = "select fsbbid from t_tcvvt_finance_xqyjbxx";

        List<Map<String, Object>> sbbList = DBUtils.query("taxc", sbbQuerySql);
        List<Map<String, Object>> xqyjbxxList = DBUtils.query("taxc", xqyjbxxQuerySql);

        // Stays empty when the info table has no rows, so every selected declaration then gets a
        // new row.
        List<Long> sbbidList = new ArrayList<>(8);
        if (EmptyCheckUtils.isNotEmpty(xqyjbxxList)) {
            // Rows with a null or blank FSBBID are dropped, and the rest are parsed to Long so
            // that contains below can match the Long FID of each declaration.
            sbbidList = xqyjbxxList.stream().filter(s -> s.get("FSBBID") != null && StringUtil.isNotBlank(String.valueOf(s.get("FSBBID"))))
                    .map(s -> Long.valueOf(s.get("FSBBID").toString())).collect(Collectors.toList());
        }
        if (EmptyCheckUtils.isNotEmpty(sbbList)) {
            List<Object[]> paramList = new ArrayList<>(10);
            // One id is reserved per declaration, which covers the case where none is skipped; i
            // advances only on an insert, so ids are used in order. Example: three declarations
            // with the second already linked take ids[0] and ids[1] and leave ids[2] unused.
            long[] ids = DB.genLongIds("t_tcvvt_finance_xqyjbxx", sbbList.size());
            int i = 0;
            for (Map<String, Object> map : sbbList) {
                long fsbbId = (Long) map.get("FID");
                if (sbbidList.contains(fsbbId)) {
                    continue;
                }
                Object fid = ids[i];
                Object fewblxh = "1";
                Object fewblname = "1";
                // The declaration FID is stored in text form in fsbbid.
                Object fsbbid = String.valueOf(map.get("FID"));
                // Both labels come from ResManager under the keys shown, with the literal as the
                // fallback text.
                Object fqsjemc = ResManager.loadKDString("本月金额", "TcvvtXqyAmountNameUpgradeService_0",
                        "taxc-tcvvt-mservice");
                Object fljjemc = ResManager.loadKDString("本年累计金额", "TcvvtXqyAmountNameUpgradeService_1",
                        "taxc-tcvvt-mservice");
                paramList.add(new Object[]{fid, fewblxh, fewblname, fsbbid, fqsjemc, fljjemc});
                i = i + 1;

            }
            // A batch failure is logged, rolled back and rethrown, so the caller gets the error
            // info.
            try (TXHandle h = TX.required()) {
                try {
                    // When every declaration was skipped the list is empty and no batch runs,
                    // though the transaction is still opened.
                    if (EmptyCheckUtils.isNotEmpty(paramList)) {
                        DBUtils.executeBatch("taxc", updateSql, paramList);
                    }
                } catch (Exception e1) {
                    LOGGER.error("update t_tcvvt_finance_xqyjbxx error", e1);
                    h.markRollback();
                    throw e1;
                }
            }
        }
    }
}
