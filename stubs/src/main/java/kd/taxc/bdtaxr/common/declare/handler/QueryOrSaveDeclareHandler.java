/*
 * Replacement of the tax base library's declaration handler. The library's report engine cannot
 * be had: query takes the cells as the request's business map gives them, and save writes the
 * declaration (tcvat_nsrxx) under the request's id, with the filing period its dates span.
 */
package kd.taxc.bdtaxr.common.declare.handler;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public class QueryOrSaveDeclareHandler {
    private static final String NSRXX = "tcvat_nsrxx";

    public DeclareResponseModel query(DeclareRequestModel model) {
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("sheetname", model.getSheetName());
        return new DeclareResponseModel(new LinkedHashMap<>(model.getBusinessMap()), meta);
    }

    public void save(DeclareRequestModel model, Map<String, String> data, Map<String, String> changedData, Map<String, Object> metaDataMap) {
        DynamicObject nsrxx = BusinessDataServiceHelper.loadSingle(model.getId(), NSRXX);
        if (nsrxx == null) {
            nsrxx = BusinessDataServiceHelper.newDynamicObject(NSRXX);
            nsrxx.set("id", model.getId());
        }
        nsrxx.set("billno", model.getBillNo());
        nsrxx.set("org", model.getOrgId());
        nsrxx.set("type", model.getTemplateType());
        nsrxx.set("templateid", model.getTemplateId());
        Date start = DateUtils.stringToDate(model.getSkssqq());
        Date end = DateUtils.stringToDate(model.getSkssqz());
        nsrxx.set("skssqq", start);
        nsrxx.set("skssqz", end);
        nsrxx.set("taxlimit", taxLimit(start, end));
        nsrxx.set("modifytime", new Date());
        data.forEach(nsrxx::set);
        changedData.forEach(nsrxx::set);
        SaveServiceHelper.save(new DynamicObject[]{nsrxx});
    }

    /** "month", "season" or "year" when the period is exactly that whole span, else null. */
    private static String taxLimit(Date start, Date end) {
        if (start.equals(DateUtils.getFirstDateOfMonth(start)) && end.equals(DateUtils.getLastDateOfMonth(start))) {
            return "month";
        }
        if (start.equals(DateUtils.getFirstDateOfSeason(start)) && end.equals(DateUtils.getLastDateOfSeason(start))) {
            return "season";
        }
        return start.equals(DateUtils.getFirstDateOfYear(start)) && end.equals(DateUtils.getLastDateOfYear(start)) ? "year" : null;
    }
}
