/*
 * Copies ftaxlimit, fbillstatus and fdeclarestatus from each t_tctb_declare_main row with fewblxh
 * '1' onto the t_tcvvt_finance_zcfzbxzzy rows whose fsbbid matches that row's fid.
 * beforeExecuteSqlWithResult calls update. update checks that both tables exist, queries the
 * source rows, and turns them into parameter arrays through getParamsList. It then runs a single
 * batch update. The returned log holds only a start marker, or is empty when there was nothing to
 * update.
 */
package kd.taxc.tcvvt.mservice.upgrade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.bdtaxr.common.util.db.DBUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

public class TcvvtZcfzbUpgradeService implements IUpgradeService {

    private static final Log LOGGER = LogFactory.getLog(TcvvtZcfzbUpgradeService.class);
    /* 查询申报表源数据 */
    private static final String QUERY_SOURCE_DATA = "select fid,ftaxlimit,fbillstatus,fdeclarestatus from t_tctb_declare_main where fewblxh = '1'";
    /* 按申报表主表同步 t_tcvvt_finance_zcfzbxzzy 的期限与状态字段 */
    private static final String UPDATE_VALUE = "update t_tcvvt_finance_zcfzbxzzy set ftaxlimit = ?, fbillstatus = ?, fdeclarestatus = ? where fsbbid  = ?";

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // Always reported as successful; an exception from the query or the batch update
        // propagates instead.
        result.setSuccess(true);
        result.setLog(this.update());
        return result;
    }

    public String update() {
        StringBuilder log = new StringBuilder();
        // The log carries only this marker; nothing is appended later, and the early returns below
        // discard it.
        log.append("start SmallEnterprsesUpgradeService");
        boolean declareMainExists = DB.exitsTable(DBRoute.of("taxc"), "t_tctb_declare_main");
        boolean zcfzbExists = DB.exitsTable(DBRoute.of("taxc"), "t_tcvvt_finance_zcfzbxzzy");
        // 1. 收集申报表源数据
        List<Map<String, Object>> sourceData = new ArrayList<>(16);
        // A missing table leaves the source list empty, so nothing is updated and an empty log
        // is returned; a failed query is logged and rethrown.
        if (declareMainExists && zcfzbExists) {
            try {
                sourceData = DBUtils.query(QUERY_SOURCE_DATA);
            } catch (Exception e) {
                LOGGER.error("update data fail for query!", e);
                throw e;
            }
        }
        if (CollectionUtils.isEmpty(sourceData)) {
            return "";
        }
        // 2. 收集最终入库参数数据
        List<Object[]> paramsList = getParamsList(sourceData);
        if (paramsList == null) {
            paramsList = new ArrayList<>(16);
        }
        // Empty when every source row had a missing, blank or zero FID; then no update runs and an
        // empty log is returned.
        if (CollectionUtils.isEmpty(paramsList)) {
            return "";
        }
        // 3. 批量更新申报表字段
        DBUtils.executeBatch(UPDATE_VALUE, paramsList);
        // Reached only after the batch ran without throwing.
        return log.toString();
    }

    /**
     * Turns each source row into the four update parameters in placeholder order: ftaxlimit,
     * fbillstatus, fdeclarestatus, then the fid as text for the where clause. A row without an FID
     * key gets the default "0" and is skipped like a blank id. Example: fid 1001 with limit L,
     * status A and declare status B yields {L, A, B, "1001"}.
     */
    private List<Object[]> getParamsList(List<Map<String, Object>> sourceData) {
        if (CollectionUtils.isEmpty(sourceData)) {
            return new ArrayList<>(0);
        }
        List<Object[]> paramsList = new ArrayList<>(sourceData.size());
        for (Map<String, Object> map : sourceData) {
            String sbbid = String.valueOf(map.getOrDefault("FID", "0"));
            if (StringUtil.isBlank(sbbid) || "0".equals(sbbid)) {
                continue;
            }
            // The three values are passed on as read, nulls included.
            Object ftaxlimit = map.get("FTAXLIMIT");
            Object fbillstatus = map.get("FBILLSTATUS");
            Object fdeclarestatus = map.get("FDECLARESTATUS");
            paramsList.add(new Object[] {ftaxlimit, fbillstatus, fdeclarestatus, sbbid});
        }
        return paramsList;
    }

}
