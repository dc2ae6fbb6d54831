package kd.taxc.tcvvt.business.taxorg;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TcvvtTaxOrgCommonBusiness {

    /**
     * True when the org has a usable taxpayer record (tctb_tax_main with enable "1").
     */
    public static boolean isTaxcOrgExistByOrgIdAndIsTaxpayer(Long orgId) {
        QFilter filter = new QFilter("orgid", "=", orgId).and("enable", "=", "1");
        return QueryServiceHelper.exists("tctb_tax_main", filter.toArray());
    }
}
