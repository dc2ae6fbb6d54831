/* Replacement of the tax base library's YbnsrService (called members only). */
package kd.taxc.bdtaxr.common.db.table.tctb;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public class YbnsrService {

    /** The org's declaration of that type for exactly that period, or null. */
    public static DynamicObject queryYbnsr(String orgId, String type, String skssqq, String skssqz, Map<String, Object> params) {
        QFilter filter = new QFilter("org", "=", Long.parseLong(orgId)).and("type", "=", type)
                .and("skssqq", "=", DateUtils.stringToDate(skssqq)).and("skssqz", "=", DateUtils.stringToDate(skssqz));
        return QueryServiceHelper.queryOne("tcvat_nsrxx", "id,type,skssqq,skssqz", filter.toArray());
    }
}
