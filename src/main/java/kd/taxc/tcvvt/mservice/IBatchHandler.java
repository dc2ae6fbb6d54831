package kd.taxc.tcvvt.mservice;

import java.util.Date;

import kd.taxc.bdtaxr.common.taxdeclare.engine.EngineModel;
import kd.taxc.tcvvt.mservice.pojo.DataResultVo;

/**
 * A batch job of the host: generates the data of one organization for one period.
 */
public interface IBatchHandler {

    DataResultVo initData(String orgId, Date startDate, Date endDate);

    void runTask(EngineModel engineModel);
}
