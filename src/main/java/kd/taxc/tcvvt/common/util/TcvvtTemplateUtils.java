package kd.taxc.tcvvt.common.util;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Report templates (tcvvt_template): each serves one accounting standard from its startdate to
 * its enddate, an empty enddate meaning it is still in force.
 */
public class TcvvtTemplateUtils {
    public static final String TEMPLATE_TYPE = "tcvvt_template";
    public static final String TEMPLATE_FIELDS = "id,number,type.number,accountingstandards,startdate,enddate,entryentity.id,entryentity.sheetname";

    /**
     * The template of the org's accounting standards that is valid on both ends of the period, or
     * null.
     */
    public static DynamicObject getTemplateType(String orgId, Date startDate, Date endDate) {
        QFilter valid = new QFilter("startdate", "<=", startDate).and("startdate", "<=", endDate)
                .and(new QFilter("enddate", "is null", null)
                        .or(new QFilter("enddate", ">=", startDate).and("enddate", ">=", endDate)));
        return QueryServiceHelper.queryOne(TEMPLATE_TYPE, TEMPLATE_FIELDS, new QFilter[]{accountingStandardsFilter(orgId), valid});
    }

    /**
     * Templates of the accounting standards on the org's taxpayer record.
     */
    public static QFilter accountingStandardsFilter(String orgId) {
        DynamicObject taxMain = QueryServiceHelper.queryOne("tctb_tax_main", "accountingstandards",
                new QFilter[]{new QFilter("orgid", "=", Long.parseLong(orgId))});
        return new QFilter("accountingstandards", "=", taxMain == null ? null : taxMain.get("accountingstandards"));
    }
}
