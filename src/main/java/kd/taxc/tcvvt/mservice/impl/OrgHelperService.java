/*
 * Looks up tax data for an organization: it loads the full tax subject record in taxation system
 * 1, picks a category entry by tax type from an org record, and checks whether an effective group
 * record covers a declaration period. The methods share no state.
 */
package kd.taxc.tcvvt.mservice.impl;

import java.util.Date;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgHelperService {

    public DynamicObject findTaxMain(final Long orgId) {
        // Only a row with taxationsys 1 qualifies; queryOne fetches just its id, which loadSingle
        // uses to load the complete object, and no row yields null.
        final QFilter qFilter = new QFilter("orgid", "=", orgId).and("taxationsys", "=", 1L);
        return Optional.ofNullable(QueryServiceHelper.queryOne("tctb_tax_main", "id", qFilter.toArray()))
                .map(row -> BusinessDataServiceHelper.loadSingle(row.getLong("id"), "tctb_tax_main"))
                .orElse(null);
    }

    public DynamicObject findTaxInfos(final DynamicObject org, final String taxType){
        // taxType must be non-null since equals is called on it; only the first matching entry is
        // returned, or null if none match.
        return org.getDynamicObjectCollection("categoryentryentity").stream()
                .filter(row -> taxType.equals(row.getString("taxtype")))
                .findFirst()
                .orElse(null);
    }

    public Boolean checkOrgDeclaration(final Long orgid, final Date startDate, final Date endDate,
                                       final String declaration, final String taxtype) {
        final QFilter statusFilter = new QFilter("status", "=", "2");
        final QFilter orgFilter = new QFilter("orgrow.orgid", "=", orgid);
        final QFilter taxTypeFilter = new QFilter("taxtype", "=", taxtype);
        final QFilter declarationFilter = new QFilter("orgrow.declaration", "=", declaration);
        final QFilter effectFilter = new QFilter("effectdate", "<=", startDate);
        // The group must start on or before startDate and either have no invalid date or one on or
        // after endDate, so it spans the whole period; e.g. effective Jan 1 with no invalid date
        // covers Mar 1 to Mar 31.
        final QFilter invalidFilter = new QFilter("invaliddate", "is null", null).or(new QFilter("invaliddate", ">=", endDate));
        return QueryServiceHelper.exists("tctb_org_group_latest", new QFilter[]{statusFilter, orgFilter, taxTypeFilter, declarationFilter, effectFilter, invalidFilter});
    }
}
