/*
 * Fills blank fserialno values in t_tcvvt_fetch_adjust from t_tcvvt_fetch_summary in the taxc
 * database, using plain SQL. update reads matching pairs with one join and turns each pair into an
 * (fserialno, fid) parameter pair. It then applies all pairs in one batch update inside a
 * transaction. beforeExecuteSqlWithResult wraps update, times it and folds any failure into the
 * returned log and error text.
 */
package kd.taxc.tcvvt.mservice.upgrade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

/**
 * Description: 多租户升级：修复taxc库 t_tcvvt_fetch_summary t_tcvvt_fetch_adjust表数据
 * 问题描述：t_tcvvt_fetch_adjust中fserialno为空的记录，按组织、所属期、模板类型及单元格从t_tcvvt_fetch_summary补充fserialno
 */
public class TcvvtFetchAdjustUpgradeService extends AbstractUpgradeFormPlugin{

    private final static Log LOGGER = LogFactory.getLog(TcvvtFetchAdjustUpgradeService.class);

    @Override
    protected IUpgradeService getService() {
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

            LOGGER.info(ERROR_INFO, e);
        }
        addLog(INFO,
                String.format("DATA UPGRADE END,USE TIME(MS)\uff1a%S", System.currentTimeMillis() - currentTimeMillis));

        logs.append(log);
        logs.append('\n');
        result.setLog(logs.toString());
        result.setSuccess(true);
        result.setEl("");
        result.setErrorInfo(info);
        return result;
    }

    private void update() {
        // If either table is missing, the step changes nothing and still counts as success.
        if(DB.exitsTable(DBRoute.of("taxc"), "t_tcvvt_fetch_summary") && DB.exitsTable(DBRoute.of("taxc"), "t_tcvvt_fetch_adjust")){
            //调整单明细表
            String updateSql = "update t_tcvvt_fetch_adjust set fserialno = ? where fid = ?";
            // A summary row must agree on org, both period bounds and template type, and its
            // formula key must equal the adjust row's cell id. Blank means empty, a single space
            // or null. An adjust row that matches several summary rows gets one update per match,
            // applied in query order, so the last one wins.
            String querySql = "select a.forgid,a.fskssqq,a.fskssqz,a.fformulakey,a.fserialno,b.fid from t_tcvvt_fetch_summary a inner join t_tcvvt_fetch_adjust b on a.forgid = b.forgid and a.fskssqq = b.fskssqq and a.fskssqz = b.fskssqz and a.ftemplatetype = b.ftemplatetype and a.fformulakey = b.fcellid where b.fserialno = '' or b.fserialno = ' ' or b.fserialno is null";
            List<Map<String, Object>> queryList = DBUtils.query("taxc", querySql);
            if(EmptyCheckUtils.isNotEmpty(queryList)){
                List<Object[]> paramList = new ArrayList<>(10);
                for(Map<String, Object> row: queryList){
                    // FSERIALNO here is the summary table's value, since only a.fserialno is
                    // selected.
                    Object fid = row.get("FID");
                    Object fserialno = row.get("FSERIALNO");
                    paramList.add(new Object[]{fserialno, fid});
                }
                // If the batch fails, the transaction is marked for rollback and the exception is
                // rethrown, so the caller reports ERROR_INFO.
                try(TXHandle txHandle = TX.required()) {
                    try {
                        if(EmptyCheckUtils.isNotEmpty(paramList)){
                            DBUtils.executeBatch("taxc", updateSql, paramList);
                        }
                    } catch (Exception ex) {
                        LOGGER.error("update t_tcvvt_fetch_adjust error", ex);
                        txHandle.markRollback();
                        throw ex;
                    }
                }
            }
        }
    }
}
