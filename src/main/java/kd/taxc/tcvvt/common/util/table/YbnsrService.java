package kd.taxc.tcvvt.common.util.table;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tcvvt.common.util.TcvvtTemplateUtils;

public class YbnsrService {

    /**
     * The records of the type (TcvvtTemplateUtils.TEMPLATE_TYPE: the templates) for the org's
     * accounting standards whose validity meets the period at any point, so that a period whose
     * two ends fall in different templates gives more than one.
     */
    public static DynamicObjectCollection queryYbnsr(String orgId, String type, String skssqq, String skssqz, Map<String, Object> params) {
        Date startDate = DateUtils.stringToDate(skssqq);
        Date endDate = DateUtils.stringToDate(skssqz);
        QFilter meets = new QFilter("startdate", "<=", endDate)
                .and(new QFilter("enddate", "is null", null).or(new QFilter("enddate", ">=", startDate)));
        return QueryServiceHelper.query(type, TcvvtTemplateUtils.TEMPLATE_FIELDS,
                new QFilter[]{TcvvtTemplateUtils.accountingStandardsFilter(orgId), meets});
    }
}
