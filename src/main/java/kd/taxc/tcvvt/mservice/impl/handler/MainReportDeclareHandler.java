/*
 * Generates a corporate income tax main declaration report for one organization and tax period
 * while holding a distributed lock on that organization and period. initData fills in a default
 * period when none is given, then runs checks on licence, tax main, tax-type card, template and
 * period overlap. If no declaration record exists yet, it pulls amounts from the integration
 * engine and builds a map from formula keys to amounts, using 0.00 for any custom formula the
 * engine did not return. The template's declare handler then queries and saves the report. After
 * that it saves a tcvvt_message record for the period and sends data-synchronization and
 * change-event messages.
 */
package kd.taxc.tcvvt.mservice.impl.handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.taxc.bdtaxr.common.db.table.tctb.YbnsrService;
import kd.taxc.bdtaxr.common.declare.handler.QueryOrSaveDeclareHandler;
import kd.taxc.bdtaxr.common.declare.handler.QueryOrSaveDeclareServiceFactory;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.enums.tpo.DeclareOperationEnum;
import kd.taxc.bdtaxr.common.enums.tpo.ModelVersionEnum;
import kd.taxc.bdtaxr.common.helper.tpo.declare.DeclareMainServiceHelper;
import kd.taxc.bdtaxr.common.mq.DeclareMQEvent;
import kd.taxc.bdtaxr.common.mq.DeclareMQSender;
import kd.taxc.bdtaxr.common.mq.DeclareMQType;
import kd.taxc.bdtaxr.common.mq.datasynchronize.DataSynchronizeMQSender;
import kd.taxc.bdtaxr.common.mq.datasynchronize.SynchronizeParam;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tcvvt.business.finance.TcvvtDeclareDataBusinessImpl;
import kd.taxc.tcvvt.business.finance.TcvvtLicenseCheckBusinessImpl;
import kd.taxc.tcvvt.common.util.EmptyCheckUtils;
import kd.taxc.tcvvt.common.util.MainReportUtil;
import kd.taxc.tcvvt.common.util.StringUtil;
import kd.taxc.tcvvt.common.util.datasource.TcvvtEngineUtils;
import kd.taxc.tcvvt.common.util.engine.EngineModel;
import kd.taxc.tcvvt.mservice.IBatchHandler;
import kd.taxc.tcvvt.mservice.impl.OrgHelperService;
import kd.taxc.tcvvt.mservice.pojo.DataResultVo;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Batch handler whose only working entry point is initData; runTask does nothing.
 */
public class MainReportDeclareHandler implements IBatchHandler {
    private static Log logger = LogFactory.getLog(MainReportDeclareHandler.class);
    private static final String EDIT_STATUS = "edit";
    private static final String NUMBER = "number";
    /**
     * Tax-type number looked up among the tax main's tax info cards; when no card matches,
     * validation fails.
     */
    private static final String TAX_TYPE = "qysds";
    private static final String REPORTTYPE = "reporttype";
    /**
     * Report type codes as returned by MainReportUtil.getReportTypeByOrgId and by getReportType
     * below; initData picks its default period from them.
     */
    private static final String AJSB = "ajsb";
    private static final String AYSB = "aysb";
    private static final String SKSSQQ = "skssqq";
    private static final String SKSSQZ = "skssqz";
    /**
     * Pattern used for the period strings passed to validation, template lookup, the engine and
     * the request model.
     */
    public static final String YYYY_MM_DD_HH_MM_SS_SS = "yyyy-MM-dd HH:mm:ss.SSS";
    /**
     * Shared static instance, used by validateCreateCondition to look up the tax main and its tax
     * info.
     */
    private static OrgHelperService orgHelperService = new OrgHelperService();
    public static final String TCVVT_MESSAGE = "tcvvt_message";
    private static final String ENTRYENTITY = "entryentity";
    /**
     * Order matters: getReportType returns the first limit whose range matches, so month is tried
     * before season and season before year.
     */
    private static final String[]  TAX_LIMITS = new String[]{"month", "season", "year"};
    /**
     * Runs the whole generation for one organization and period and returns a success or fail
     * result; a fail from any check also carries the period strings.
     */
    @Override
    public DataResultVo initData(String orgId, Date startDate, Date endDate) {
        // Stays empty when dates are supplied, so checkOrgAndDate then receives an empty report
        // type.
        String reportType = "";
        // Defaults apply only when both dates are null. For example, a run in May gives monthly
        // filers the whole of April. It gives quarterly filers the quarter containing February,
        // since May minus three months is February.
        if (Objects.isNull(startDate) && Objects.isNull(endDate)) {
            reportType = MainReportUtil.getReportTypeByOrgId(orgId);
            if (AYSB.equals(reportType)) {
                Date date = DateUtils.addMonth(new Date(), -1);
                startDate = DateUtils.getFirstDateOfMonth(date);
                endDate = DateUtils.getLastDateOfMonth(date);
            } else if (AJSB.equals(reportType)) {
                Date seasondate = DateUtils.addMonth(new Date(), -3);
                startDate = DateUtils.getFirstDateOfSeason(seasondate);
                endDate = DateUtils.getLastDateOfSeason(seasondate);
            }
        }
        String sksqq = DateUtils.format(startDate, YYYY_MM_DD_HH_MM_SS_SS);
        // The end date has its time part cut off before formatting, but the start date does not.
        String sksqz = DateUtils.format(DateUtils.trunc(endDate), YYYY_MM_DD_HH_MM_SS_SS);
        //创建申报角色锁，锁粒度：组织+开始时间+结束时间
        String lockKey = String.format("financelock-%s-%s-%s", orgId, DateUtils.format(startDate), DateUtils.format(endDate));
        DLock reentrant = DLock.createReentrant(lockKey, "kd.taxc.tcvvt.mservice.impl.handler.MainReportDeclareHandler.initData");
        reentrant.fastMode();
        // Waits up to 1000 ms for another run on the same key. If the lock is not obtained, it
        // returns a fail result before any data is read or written.
        boolean locked = reentrant.tryLock(1000);
        if (!locked) {
            return DataResultVo.fail(ResManager.loadKDString("已有任务在执行生成此申报表。", "MainReportDeclareHandler_4", "taxc-tcvvt-mservice"));
        }
        try {
            // A null result means every check passed. A non-null result is the first failed
            // check's message.
            DataResultVo dataResultVo = this.validateCreateCondition(orgId, sksqq, sksqz);
            if (Objects.nonNull(dataResultVo)) {
                Map<String, Object> map = new HashMap<>(8);
                map.put(SKSSQQ, sksqq);
                map.put(SKSSQZ, sksqz);
                dataResultVo.setData(map);
                return dataResultVo;
            }
            // Same organization and period strings as validation used, which already returned a
            // fail when no template exists.
            DynamicObject template = MainReportUtil.getTemplateType(orgId, sksqq, sksqz);
            // These selected report ids feed the date check, the sheet name in the request model
            // and the entry rows saved by saveBusiness.
            List<Long> selectCheckReportIds = TcvvtDeclareDataBusinessImpl.getSelectCheckReportIds(orgId, template);
            DataResultVo checkOrgAndDate = DeclareHandlerCheckFacility.checkOrgAndDate(template,orgId, reportType, startDate, endDate,selectCheckReportIds);
            if (Objects.nonNull(checkOrgAndDate)) {
                Map<String, Object> map = new HashMap<>(8);
                map.put(SKSSQQ, sksqq);
                map.put(SKSSQZ, sksqz);
                checkOrgAndDate.setData(map);
                return checkOrgAndDate;
            }
            //以上校验通过 走一体化引擎损益取数
            List<DynamicObject> accountList = new ArrayList<>();
            EngineModel engineModel = new EngineModel(orgId, sksqq, sksqz);
            engineModel.setDeclareType(template.getString("type.number"));
            List<EngineModel> engineModels = new ArrayList<>();
            engineModels.add(engineModel);
            //判断组织所属期间是否已生成过
            DynamicObject queryNsrxx = MainReportUtil.queryNsrxx(orgId, sksqq, sksqz);
            RequestContext requestContext = RequestContext.getOrCreate();
            if (queryNsrxx == null) {
                // TX.required joins the current transaction or opens one. The handle is closed by
                // try-with-resources even when the exception is rethrown.
                try (TXHandle txHandle = TX.required()) {
                    try {
                        // Entries are added only after execute returns. If it throws, the
                        // transaction is marked for rollback and generation fails with the error.
                        accountList.addAll(TcvvtEngineUtils.execute(requestContext, engineModels));
                    } catch (Throwable ex) {
                        txHandle.markRollback();
                        logger.error("cal cause exception：" + ex);
                        throw new KDBizException("cal cause exception：" + ex.getMessage());
                    }
                }
            }
            // Maps each engine result's formulakey to its fetched amount as a string; when a key
            // repeats, the later item wins.
            HashMap<String, String> customCalMap = new HashMap<>();
            //损益结转不会会计为自定义公式取值，所以通过引擎取数然后在放入
            accountList.forEach(item -> {
                customCalMap.put(item.getString("formulakey"), item.getString("fetchamount"));
            });
            // 引擎未取到值的自定义公式默认取 0.00
            QFilter taxTypeFilter = new QFilter("taxtype", "=", template.getString(NUMBER));
            // Only formulas whose formula text starts with "{P", whose formulatype is "1" and
            // whose taxtype equals the template number are filled in.
            QFilter formulaFilter = new QFilter("formula", "like", "{P%");
            QFilter formulaTypeFilter = new QFilter("formulatype", "=", "1");
            DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query("bdtaxr_formula_edit", "id,formulaname,formulakey", new QFilter[]{taxTypeFilter, formulaFilter, formulaTypeFilter});
            for (DynamicObject dynamicObject : dynamicObjectCollection) {
                // Engine values take priority; the 0.00 default only fills keys the engine did not
                // return.
                if (!customCalMap.containsKey(dynamicObject.getString("formulakey"))) {
                    customCalMap.put(dynamicObject.getString("formulakey"), "0.00");
                }
            }
            String templateType = template.getString(NUMBER);
            // For FR0005 and FR0002 templates, kjzzsbbid is set to the id of the most recently
            // modified FR0002 record for this organization and template id. It is left out when no
            // such record exists.
            if ("FR0005".equals(templateType) || "FR0002".equals(templateType)) {
                //取该组织最近一次 FR0002 申报表的id
                QFilter orgFilter = new QFilter("org.id", "=", Long.parseLong(orgId));
                QFilter typeFilter = new QFilter("type", "=", "FR0002");
                QFilter templateFilter = new QFilter("templateid", "=", template.getString("id"));
                DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("tcvat_nsrxx", "id,skssqq,skssqz,org.id", new QFilter[]{orgFilter, typeFilter, templateFilter}, "modifytime desc", 1);
                if (EmptyCheckUtils.isNotEmpty(dynamicObjects)) {
                    customCalMap.put("kjzzsbbid", String.valueOf(dynamicObjects[0].getLong("id")));
                }
            }
            // Runs with the "edit" operation, so refresh is true only when no declaration record
            // was found above.
            DeclareRequestModel declareRequestModel = this.getDeclareRequestModel(orgId, EDIT_STATUS, queryNsrxx, sksqq, sksqz, template,selectCheckReportIds);
            declareRequestModel.setBusinessMap(customCalMap);
            // Must run before synchronizeEntryData, which reloads the saved record by this model's
            // id.
            this.createNsrxxCalcAndSave(declareRequestModel);
            // 执行保存到业务表，表单可以根据业务表显示是否生成成功及执行状态
            saveBusiness(orgId, sksqq, sksqz, template,selectCheckReportIds);
            Map<String, Object> result = new HashMap<>(16);
            result.put("orgid", orgId);
            result.put(SKSSQQ, sksqq);
            result.put(SKSSQZ, sksqz);
            // Runs only after both saves succeed; an exception from any earlier step skips the
            // messages.
            synchronizeEntryData(declareRequestModel);
            return DataResultVo.success("create data success", result);

        } catch (KDBizException e) {
            return DataResultVo.fail(e.getMessage());
        }finally {
            reentrant.unlock();
        }
    }

    /**
     * 发送数据同步消息，并触发应纳税所得额及申报主表变更事件
     * @param declareRequest
     */
    private static void synchronizeEntryData(DeclareRequestModel declareRequest) {
        logger.info("synchronizeEntryData enter.");
        // The id is the one the request model was saved under. The record is reloaded so the event
        // gets its stored period dates.
        Long sbbid=declareRequest.getId();
        SynchronizeParam param=new SynchronizeParam(sbbid,declareRequest.getTemplateType(),declareRequest.getOrgId());
        DataSynchronizeMQSender.sendMessage(param);
        DynamicObject nxxObj= BusinessDataServiceHelper.loadSingle(sbbid,"tcvat_nsrxx");
        // 触发应纳税所得额事件
        DeclareMQSender.sendTaxableListMQ(nxxObj, nxxObj.getDate("skssqq"),nxxObj.getDate("skssqz"),DeclareMQType.DECLARE.name(),DeclareMQEvent.SAVE.name());
        // 触发申报主表变更事件
        DeclareMainServiceHelper.fireDeclareMainChangeEvent(Collections.singletonList(sbbid),Collections.singletonList(nxxObj), ModelVersionEnum.MODEL2, DeclareOperationEnum.SAVE,"bdtaxr",null);
	}

    /**
     * Returns null when the organization may generate a report for the period, otherwise the fail
     * result of the first failed check. Checks run in order: licence, tax main, enterprise income
     * tax card, template, then overlap with existing declarations.
     */
    private DataResultVo validateCreateCondition(String orgId, String startDate, String endDate) {
        try {
            TcvvtLicenseCheckBusinessImpl.orgLicenseCheck(orgId,"tcvvt");
        }catch (KDBizException e){
            return DataResultVo.fail(e.getMessage());
        }

        DynamicObject taxMain = orgHelperService.findTaxMain(Long.parseLong(orgId));
        if (taxMain == null) {
            return DataResultVo.fail(ResManager.loadKDString("税务组织不存在。", "MainReportDeclareHandler_0", "taxc-tcvvt-mservice"));
        }
        DynamicObject taxInfos = orgHelperService.findTaxInfos(taxMain, TAX_TYPE);
        if (taxInfos == null) {
            return DataResultVo.fail(ResManager.loadKDString("该组织纳税主体信息中，企业所得税税种卡片不存在。", "MainReportDeclareHandler_1", "taxc-tcvvt-mservice"));
        }
        String skssqq;
        String skssqz;
        // If either string is null, the check uses the previous calendar year, from its first to
        // its last day.
        if (startDate != null && endDate != null) {
            skssqq = startDate;
            skssqz = endDate;
        } else {
            skssqq = DateUtils.format(DateUtils.getFirstDateOfYear(DateUtils.addYear(new Date(), -1)));
            skssqz = DateUtils.format(DateUtils.getLastDateOfYear(DateUtils.stringToDate(skssqq)));
        }
        DynamicObject template = MainReportUtil.getTemplateType(orgId, skssqq, skssqz);
        if (Objects.isNull(template)) {
            return DataResultVo.fail(ResManager.loadKDString("当前所属税期申报表模板尚未维护或该准则适用的财务报表功能尚未上线，敬请期待。", "MainReportDeclareHandler_2", "taxc-tcvvt-mservice"));
        }
        String templateType = template.getString("type.number");
        //校验纳税主体、申报期限、申报类型一致  、无交叉纳税期间
        DynamicObject declaration = YbnsrService.queryYbnsr(orgId, templateType, skssqq, skssqz, null);
        boolean exist = false;
        if (!ObjectUtils.isEmpty(declaration)) {
            exist = true;
        } else {
            String reporttype = getReportType(DateUtils.stringToDate(skssqq), DateUtils.stringToDate(skssqz));
            exist = TcvvtDeclareDataBusinessImpl.queryReportIntersection(orgId, reporttype, DateUtils.stringToDate(skssqq), DateUtils.stringToDate(skssqz));
        }
        if (exist) return DataResultVo.fail(ResManager.loadKDString("同一税务组织，按月或季申报时，所属税期不能存在交集。", "MainReportDeclareHandler_3", "taxc-tcvvt-mservice"));
        return null;
    }

    /**
     * Builds the query and save request. It reuses the existing record's id, or generates a new
     * one when there is none. A new bill number is always generated.
     */
    private DeclareRequestModel getDeclareRequestModel(String orgId, String actionStatus, DynamicObject dynamicObject, String startdate, String enddate, DynamicObject template, List<Long> selectCheckReportIds) {
        DeclareRequestModel requestModel = new DeclareRequestModel();
        requestModel.setId(!Objects.isNull(dynamicObject) ? dynamicObject.getLong("id") : MainReportUtil.generateSBBId("tcvat_nsrxx"));
        String billno = DeclareServiceHelper.generateSBBNo("tcvvt_main_declare_list");
        requestModel.setBillNo(billno);
        requestModel.setOrgId(Long.parseLong(orgId));
        requestModel.setTemplateType(template.getString("type.number"));
        requestModel.setTemplateId(template.getLong("id"));
        requestModel.setSkssqq(startdate);
        requestModel.setSkssqz(enddate);
        requestModel.setOperation(actionStatus);
        // Refresh is true only for the edit operation when no record exists; a record whose
        // datatype is "2" keeps refresh false.
        boolean refresh = OperationStatus.EDIT.name().equalsIgnoreCase(actionStatus) && dynamicObject == null;
        requestModel.setRefresh(refresh);
        if (!Objects.isNull(dynamicObject) && "2".equalsIgnoreCase(dynamicObject.getString("datatype"))) {
            requestModel.setRefresh(false);
        }
        //设置需要获取数据的excel选项卡
        String sheetName = TcvvtDeclareDataBusinessImpl.getSheetName(selectCheckReportIds,template);
        requestModel.setSheetName(sheetName);
        return requestModel;
    }

    /**
     * Picks the declare handler from the template id, queries the report data, then saves it,
     * passing the returned data map as both data arguments. Returns that map.
     */
    public Map<String, String> createNsrxxCalcAndSave(DeclareRequestModel declareModel) {
        QueryOrSaveDeclareHandler handler = QueryOrSaveDeclareServiceFactory.create(declareModel.getTemplateId());
        DeclareResponseModel responseModel = handler.query(declareModel);
        handler.save(declareModel, responseModel.getData(), responseModel.getData(), responseModel.getMetaDataMap());
        return responseModel.getData();
    }

    /**
     * Saves or creates the tcvvt_message record that the form reads to show generation status. It
     * is skipped when the period's data came from an import.
     */
    private void saveBusiness(String orgId, String sksqq, String sksqz, DynamicObject template, List<Long> selectCheckReportIds) {
        if (MainReportUtil.isImport(orgId, sksqq, sksqz)) {
            return;
        }
        QFilter startFilter = new QFilter("startdate","=", DateUtils.stringToDate(sksqq));
        QFilter endqFilter = new QFilter("enddate","=", DateUtils.stringToDate(sksqz));
        QFilter orgqFilter = new QFilter("orgid","=",StringUtil.isNotBlank(orgId)?Long.parseLong(orgId):0L);
        // Matches on the exact start date, end date and organization; if none matches, a new
        // record is created.
        DynamicObject dynamicObjectNew = BusinessDataServiceHelper.loadSingle(TCVVT_MESSAGE,"type,templateid,status,orgid,startdate,enddate,reporttype,accountingstandards,newrule,registeraddress,declaretype,"+ENTRYENTITY+".selectid",new QFilter[]{startFilter, endqFilter,orgqFilter});
        if (dynamicObjectNew == null) {
            dynamicObjectNew = BusinessDataServiceHelper.newDynamicObject(TCVVT_MESSAGE);
        }
        // Parses the period strings with a date-only pattern, so the time part of the start string
        // is dropped.
        Date startdate = DateUtils.stringToDate(sksqq, "yyyy-MM-dd");
        Date enddate = DateUtils.stringToDate(sksqz, "yyyy-MM-dd");
        //设置申报状态为已填报
        dynamicObjectNew.set("status", "2");
        dynamicObjectNew.set("orgid", Long.parseLong(orgId));
        dynamicObjectNew.set("startdate", startdate);
        dynamicObjectNew.set("enddate", enddate);
        String reportType = MainReportUtil.getReportTypeByOrgId(orgId);
        dynamicObjectNew.set(REPORTTYPE, reportType);
        dynamicObjectNew.set("type", ObjectUtils.isNotEmpty(template) ? template.getString("type.number") : "");
        dynamicObjectNew.set("templateid", ObjectUtils.isNotEmpty(template) ? template.getString("id") : "");
        QFilter orgFilter = new QFilter("orgid", "=", Long.parseLong(orgId));
        // Accounting standard, new-rule flag and registered address are copied from the tax main
        // only when one exists for the organization.
        DynamicObject taxMain = QueryServiceHelper.queryOne("tctb_tax_main", "accountingstandards,newrule,registeraddress", new QFilter[]{orgFilter});
        if (taxMain != null) {
            dynamicObjectNew.set("accountingstandards", taxMain.get("accountingstandards"));
            dynamicObjectNew.set("newrule", taxMain.get("newrule"));
            dynamicObjectNew.set("registeraddress", taxMain.get("registeraddress"));
        }
        DynamicObjectCollection entryentityAdd = dynamicObjectNew.getDynamicObjectCollection(ENTRYENTITY);
        // Entry rows are replaced only when report ids were selected; with an empty or null list
        // the existing rows are kept.
        if(CollectionUtils.isNotEmpty(selectCheckReportIds)){
            // Clears every existing row first, so the saved rows equal the selected ids exactly.
            entryentityAdd.removeIf(dynamicObject -> true);
            for (Long selectId : selectCheckReportIds) {
                entryentityAdd.addNew().set("selectid",selectId);
            }
        }
        OperationServiceHelper.executeOperate("save", TCVVT_MESSAGE, new DynamicObject[]{dynamicObjectNew}, OperateOption.create());
    }

    @Override
    public void runTask(kd.taxc.bdtaxr.common.taxdeclare.engine.EngineModel engineModel) {

    }

    /**
     * Maps a period span to a report type code. Spans longer than 366 days give null; otherwise it
     * uses the first TAX_LIMITS entry whose range check passes. For example, a single calendar
     * month gives "month" and therefore AYSB, if that range check accepts it.
     */
    private static String getReportType(Date startDate, Date endDate){
        int dayDiff = kd.taxc.tcvvt.common.util.DateUtils.getDayDiff(startDate, endDate);
        if (dayDiff> 366){
            return null;
        }
        for (String taxLimit : TAX_LIMITS){
            if(kd.taxc.tcvvt.common.util.DateUtils.validDateRange(taxLimit,startDate,endDate)){
                return getReportType(taxLimit);
            }
        }
        return null;
    }

    /**
     * Converts a tax limit name to its report type code; any other name gives null.
     */
    public static String getReportType(String taxLimit){
        if("season".equals(taxLimit)){
            return AJSB;
        }else if("year".equals(taxLimit)){
            return "ansb";
        }else if("month".equals(taxLimit)){
            return AYSB;
        }
        return null;
    }

}
