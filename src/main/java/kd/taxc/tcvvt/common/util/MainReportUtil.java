package kd.taxc.tcvvt.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tcvvt.mservice.impl.OrgHelperService;
import kd.taxc.tcvvt.mservice.impl.handler.MainReportDeclareHandler;

/**
 * Look-ups of the main financial statement declaration of an org.
 */
public class MainReportUtil {
    private static final String NSRXX = "tcvat_nsrxx";
    private static OrgHelperService orgHelperService = new OrgHelperService();

    /**
     * True when financial statement filing is switched on in the org's taxpayer record.
     */
    public static boolean isOpenTaxMainFinancial(String orgId) {
        QFilter filter = new QFilter("orgid", "=", Long.parseLong(orgId)).and("financialreport", "=", true);
        return QueryServiceHelper.exists("tctb_tax_main", filter.toArray());
    }

    /**
     * The filing period (aysb, ajsb, ansb) of the org's corporate income tax card, or null.
     */
    public static String getReportTypeByOrgId(String orgId) {
        DynamicObject taxMain = orgHelperService.findTaxMain(Long.parseLong(orgId));
        DynamicObject taxInfo = taxMain == null ? null : orgHelperService.findTaxInfos(taxMain, "qysds");
        return taxInfo == null ? null : MainReportDeclareHandler.getReportType(taxInfo.getString("taxlimit"));
    }

    public static DynamicObject getTemplateType(String orgId, String startDate, String endDate) {
        return TcvvtTemplateUtils.getTemplateType(orgId, DateUtils.stringToDate(startDate), DateUtils.stringToDate(endDate));
    }

    /**
     * The org's declaration for exactly that period, or null.
     */
    public static DynamicObject queryNsrxx(String orgId, String startDate, String endDate) {
        QFilter filter = new QFilter("org", "=", Long.parseLong(orgId))
                .and("skssqq", "=", DateUtils.stringToDate(startDate)).and("skssqz", "=", DateUtils.stringToDate(endDate));
        return QueryServiceHelper.queryOne(NSRXX, "id,datatype", filter.toArray());
    }

    /**
     * True when the period's declaration was imported (datatype "2").
     */
    public static boolean isImport(String orgId, String startDate, String endDate) {
        DynamicObject nsrxx = queryNsrxx(orgId, startDate, endDate);
        return nsrxx != null && "2".equals(nsrxx.getString("datatype"));
    }

    public static Long generateSBBId(String entity) {
        return DB.genLongIds(entity, 1)[0];
    }
}
