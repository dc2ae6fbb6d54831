/*
 * Copies the period start, period end and organization of each tctb_declare_main header onto rows
 * of six tcvvt entities whose org is still 0, matching each row's sbbid to the header id. update
 * loads all six row sets and gathers their sbbid values into one list. It then loads the matching
 * headers once and passes each row set, with that shared header array, to updateBill, which writes
 * the fields and saves the set. The code runs as an upgrade step through
 * beforeExecuteSqlWithResult.
 */
package kd.taxc.tcvvt.mservice.upgrade;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Description: 数据清洗，根据sbbid同步到维护表中
 */
public class TcvvtBaseTableUpgradeService implements IUpgradeService {
    private static Log logger = LogFactory.getLog(TcvvtBaseTableUpgradeService.class);
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        logger.info("-------------TcvvtBaseTableUpgradeService --------------- start---------- ");
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        result.setLog(update());
        return result;
    }

    public String update() {
        logger.info("-------------TcvvtBaseTableUpgradeService.update --------------- start---------- ");

        // Only rows still carrying org 0 are picked, so a row that has already received a real org
        // from its header is not loaded again on a rerun.
        QFilter[] qFilters = new QFilter[]{new QFilter("org","=", 0)};

        DynamicObject[] taxs = BusinessDataServiceHelper.load("tcvvt_tax","org,sbbid,skssqq,skssqz",qFilters);
        DynamicObject[] debtys = BusinessDataServiceHelper.load("tcvvt_debty","org,sbbid,skssqq,skssqz",qFilters);
        DynamicObject[] products = BusinessDataServiceHelper.load("tcvvt_product","org,sbbid,skssqq,skssqz",qFilters);
        DynamicObject[] surveys = BusinessDataServiceHelper.load("tcvvt_boom_survey","org,sbbid,skssqq,skssqz",qFilters);
        DynamicObject[] attacheds = BusinessDataServiceHelper.load("tcvvt_tras_attached","org,sbbid,skssqq,skssqz",qFilters);
        DynamicObject[] questionares = BusinessDataServiceHelper.load("tcvvt_tras_questionare","org,sbbid,skssqq,skssqz",qFilters);

        List<Long> taxSbbid = Arrays.stream(taxs).map(o -> o.getLong("sbbid")).collect(Collectors.toList());
        List<Long> debtySbbid =Arrays.stream(debtys).map(o -> o.getLong("sbbid")).collect(Collectors.toList());
        List<Long> productSbbid =Arrays.stream(products).map(o -> o.getLong("sbbid")).collect(Collectors.toList());
        List<Long> surveySbbid =Arrays.stream(surveys).map(o -> o.getLong("sbbid")).collect(Collectors.toList());
        List<Long> attachedSbbid =Arrays.stream(attacheds).map(o -> o.getLong("sbbid")).collect(Collectors.toList());
        List<Long> questionareSbbid =Arrays.stream(questionares).map(o -> o.getLong("sbbid")).collect(Collectors.toList());
        // taxSbbid becomes the combined id list for all six sets. It may hold duplicates and
        // zeros, but the in-filter still returns each matching header only once.
        taxSbbid.addAll(debtySbbid);
        taxSbbid.addAll(productSbbid);
        taxSbbid.addAll(surveySbbid);
        taxSbbid.addAll(attachedSbbid);
        taxSbbid.addAll(questionareSbbid);

        // One query serves all six sets, so updateBill searches this in-memory array instead of
        // querying once per row.
        DynamicObject[] mains = BusinessDataServiceHelper.load("tctb_declare_main","id,org,skssqq,skssqz",new QFilter[]{new QFilter("id", "in", taxSbbid)});

        updateBill(taxs,mains);
        updateBill(debtys,mains);
        updateBill(products,mains);
        updateBill(surveys,mains);
        updateBill(attacheds,mains);
        updateBill(questionares,mains);

        return "update tcvvtBaseTable success!";
    }

    private void updateBill(DynamicObject[] updatebills,DynamicObject[] mains){
        for (DynamicObject updatebill : updatebills) {
            long sbbid = updatebill.getLong("sbbid");
            // A zero sbbid means the row has no header. The row is left unchanged but is still
            // saved below.
            if (sbbid != 0){
                // Linear scan per row. For example, a row with sbbid 42 takes the header whose id
                // is 42, and the first match is used.
                List<DynamicObject> dto = Arrays.stream(mains).filter(o -> o.getLong("id") == sbbid).collect(Collectors.toList());
                if(dto.size()>0) {
                    updatebill.set("skssqq", dto.get(0).getDate("skssqq"));
                    updatebill.set("skssqz", dto.get(0).getDate("skssqz"));
                    // org is set to the header organization's id value, not to the referenced
                    // object.
                    updatebill.set("org", dto.get(0).getLong("org.id"));
                }
            }
        }
        // The whole array is saved, including rows that found no header or were skipped.
        SaveServiceHelper.save(updatebills);
    }
}
