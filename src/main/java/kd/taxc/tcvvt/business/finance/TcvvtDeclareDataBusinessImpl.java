package kd.taxc.tcvvt.business.finance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The org's choices and declarations for the main financial statement.
 */
public class TcvvtDeclareDataBusinessImpl {
    private static final String SKSSQQ = "skssqq";
    private static final String SKSSQZ = "skssqz";

    /**
     * The report sheets the org ticked for filing, from its latest tcvvt_message of the template;
     * empty when there is none.
     */
    public static List<Long> getSelectCheckReportIds(String orgId, DynamicObject template) {
        List<Long> ids = new ArrayList<>();
        if (template == null) {
            return ids;
        }
        QFilter filter = new QFilter("orgid", "=", Long.parseLong(orgId)).and("templateid", "=", template.getString("id"));
        DynamicObject[] messages = BusinessDataServiceHelper.load("tcvvt_message", "enddate,entryentity.selectid", filter.toArray(), "enddate desc", 1);
        if (messages.length > 0) {
            messages[0].getDynamicObjectCollection("entryentity").forEach(row -> ids.add(row.getLong("selectid")));
        }
        return ids;
    }

    /**
     * The names of those sheets of the template, comma-joined in the template's order.
     */
    public static String getSheetName(List<Long> ids, DynamicObject template) {
        return template.getDynamicObjectCollection("entryentity").stream()
                .filter(row -> ids.contains(row.getLong("id")))
                .map(row -> row.getString("sheetname"))
                .collect(Collectors.joining(","));
    }

    /**
     * True when the org has a financial declaration of the other filing period that overlaps: a
     * quarterly one holding startDate for aysb, a monthly one inside the period for ajsb.
     */
    public static boolean queryReportIntersection(String orgId, String reportType, Date startDate, Date endDate) {
        QFilter intersection;
        if ("aysb".equalsIgnoreCase(reportType)) {
            intersection = new QFilter("taxlimit", "=", "season").and(SKSSQQ, "<=", startDate).and(SKSSQZ, ">=", startDate);
        } else if ("ajsb".equalsIgnoreCase(reportType)) {
            intersection = new QFilter("taxlimit", "=", "month").and(SKSSQQ, ">=", startDate).and(SKSSQZ, "<=", endDate);
        } else {
            return false;
        }
        QFilter typeFilter = new QFilter("type", "in", Arrays.asList("FR0001", "FR0002", "FR0003", "FR0004", "FR0011"));
        return QueryServiceHelper.exists("tcvat_nsrxx", new QFilter[]{new QFilter("org", "=", Long.parseLong(orgId)), typeFilter, intersection});
    }
}
