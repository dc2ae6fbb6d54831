/*
 * Reads the stored fetch results for each engine model and returns them together in model order;
 * the method computes nothing itself.
 */
package kd.taxc.tcvvt.common.util.datasource;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tcvvt.common.util.engine.EngineModel;

/**
 * Runs the data engine: its fetch results (formulakey, fetchamount) stand in tcvvt_fetch_summary.
 */
public class TcvvtEngineUtils {

    public static List<DynamicObject> execute(RequestContext requestContext, List<EngineModel> engineModels) {
        List<DynamicObject> results = new ArrayList<>();
        for (EngineModel model : engineModels) {
            // Each model matches rows by org, exact period start and end, and declaration type;
            // the org id must parse as a long, or Long.parseLong throws.
            QFilter filter = new QFilter("org", "=", Long.parseLong(model.getOrgId()))
                    .and("skssqq", "=", DateUtils.stringToDate(model.getStartDate()))
                    .and("skssqz", "=", DateUtils.stringToDate(model.getEndDate()))
                    .and("templatetype", "=", model.getDeclareType());
            // Rows are appended without de-duplication, so two models with the same keys return
            // each row twice; an empty model list gives an empty list.
            results.addAll(QueryServiceHelper.query("tcvvt_fetch_summary", "formulakey,fetchamount", filter.toArray()));
        }
        return results;
    }
}
