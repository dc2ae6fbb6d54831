/*
 * Copies FZZSYHZCXS into FMULZZSYHZCXS and FQYSDSYHZCXS into FMULQYSDSYHZCXS on the rows of
 * T_TCVVT_TRAS_ATTACHED that its queries select. beforeExecuteSqlWithResult runs doUpgrade, which
 * performs the two migrations one after the other. Each migration builds (value, FID) pairs from
 * its query and writes them with one batch update. An error in either one is logged and rethrown,
 * so the second does not run after the first fails, and no result is returned.
 */
package kd.taxc.tcvvt.mservice.upgrade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.tcvvt.common.util.DBUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @description FZZSYHZCXS    FMULZZSYHZCXS    FQYSDSYHZCXS    FMULQYSDSYHZCXS  数据迁移
 */
public class TrasAttachedUpgradeService implements IUpgradeService {
	
	private static final Log logger = LogFactory.getLog(TrasAttachedUpgradeService.class);

	
	// 定义返回结果，默认升级成功
	UpgradeResult result = new UpgradeResult();
	// 作为更新sql返回值的标识，默认执行成功
	boolean success = true;
    
	@Override
	public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
		// result is a field, so repeated calls on one instance set and return the same object; if
		// doUpgrade throws, the exception leaves before the result is touched.
		result.setLog(doUpgrade());
		result.setSuccess(success);
    	return result;
	}
	
	
	public static String doUpgrade() {
		// Runs first; its rethrown error stops the second migration.
		doUpgradeMulzzsyhzcxs();
		doUpgradeMulqysdsyhzcxs();
        return "TRASATTACHEDUPGRADESERVICE UPGRADE END ";
    }
	
	/**
	 * @description 将 FZZSYHZCXS 的值迁移到 FMULZZSYHZCXS
	 */
	public static void doUpgradeMulzzsyhzcxs() {
		long start = System.currentTimeMillis();
		List<Object[]> params = new ArrayList<>(512);
		String updateSql = "update T_TCVVT_TRAS_ATTACHED set FMULZZSYHZCXS =? where FID =? ";
		String zdsynxxQuerySql = "select FZZSYHZCXS,FID from T_TCVVT_TRAS_ATTACHED where (FZZSYHZCXS != null  or FZZSYHZCXS != 0)   and (FMULZZSYHZCXS = null or FMULZZSYHZCXS  = ' ') ";

		try {

			List<Map<String, Object>> zdsynxxList = DBUtils.query("taxc", zdsynxxQuerySql);
			
			for (Map<String, Object> map : zdsynxxList) {
				// FID is parsed from its text form, so numeric and text ids both work; a null FID
				// or non-numeric text throws, which the catch logs and rethrows.
				Long fid = Long.parseLong(map.get("FID").toString());
				// The source value is written back as text; a row map without the key writes "0".
				String zzsyhzcxs = String.valueOf(map.getOrDefault("FZZSYHZCXS", "0"));
				params.add(new Object[] {zzsyhzcxs, fid});
			}
			// No update is issued when no row qualified.
			if (ObjectUtils.isNotEmpty(params)) {
				DB.executeBatch(DBRoute.of("taxc"), updateSql, params);
			}
				logger.info("批量更新重点税源报表附表 总体耗时："+(System.currentTimeMillis() -start));
							
		} catch (Throwable t) {
			// Only the message is logged, at info level, before the original Throwable is rethrown
			// unchanged.
			logger.info("批量更新重点税源报表附表 异常报错"+t.getMessage());
			throw t;
		}

	}
	
	/**
	 * @description 将 FQYSDSYHZCXS 的值迁移到 FMULQYSDSYHZCXS
	 */
	public static void doUpgradeMulqysdsyhzcxs() {
		long start = System.currentTimeMillis();
		List<Object[]> params = new ArrayList<>(512);
		String updateSql = "update T_TCVVT_TRAS_ATTACHED set FMULQYSDSYHZCXS =? where FID =? ";
		String qysdsyhzcxsQuerySql = "select FQYSDSYHZCXS,FID from T_TCVVT_TRAS_ATTACHED where (FQYSDSYHZCXS != null  or FQYSDSYHZCXS != 0)   and (FMULQYSDSYHZCXS = null or FMULQYSDSYHZCXS  = ' ') ";

		try {

			List<Map<String, Object>> qysdsyhzcxsList = DBUtils.query("taxc", qysdsyhzcxsQuerySql);
			
			// Same steps as the first migration, applied to the FQYSDSYHZCXS and FMULQYSDSYHZCXS
			// pair.
			for (Map<String, Object> map : qysdsyhzcxsList) {
				Long fid = Long.parseLong(map.get("FID").toString());
				String qysdsyhzcxs = String.valueOf(map.getOrDefault("FQYSDSYHZCXS", "0"));
				params.add(new Object[] {qysdsyhzcxs, fid});
			}
			if (ObjectUtils.isNotEmpty(params)) {
				DB.executeBatch(DBRoute.of("taxc"), updateSql, params);
			}
				// The elapsed time covers the query, the loop and the batch, in milliseconds.
				logger.info("批量更新重点税源报表附表 总体耗时："+(System.currentTimeMillis() -start));
							
		} catch (Throwable t) {
			logger.info("批量更新重点税源报表附表 异常报错"+t.getMessage());
			throw t;
		}

	}


}
