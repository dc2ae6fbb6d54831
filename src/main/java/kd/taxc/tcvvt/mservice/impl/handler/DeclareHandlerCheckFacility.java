/*
 * Decides whether an organization may submit financial statements for a period. Checks run in a
 * fixed order, and the first failure returns a DataResultVo with a localized message, while null
 * means every check passed. It checks the org id and dates, that the org is an available taxpayer,
 * the tax subject settings, that statement reporting is enabled and that reports are selected.
 * Then it resolves a template if none was given and checks the period against the current time,
 * the template's validity window and the registration time. Last, it rejects monthly or quarterly
 * filings whose period overlaps taxpayer records of the other period length.
 */
package kd.taxc.tcvvt.mservice.impl.handler;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tcvvt.business.taxorg.TcvvtTaxOrgCommonBusiness;
import kd.taxc.tcvvt.common.util.DateUtils;
import kd.taxc.tcvvt.common.util.EmptyCheckUtils;
import kd.taxc.tcvvt.common.util.MainReportUtil;
import kd.taxc.tcvvt.common.util.StringUtil;
import kd.taxc.tcvvt.common.util.TcvvtTemplateUtils;
import kd.taxc.tcvvt.common.util.table.YbnsrService;
import kd.taxc.tcvvt.mservice.pojo.DataResultVo;

public class DeclareHandlerCheckFacility {

    /**
     * Field names for the period start and end on taxpayer info records, shared by both overlap
     * queries.
     */
    private static final String SKSSQQ = "skssqq";
    private static final String SKSSQZ = "skssqz";

    /**
     * Returns null when all checks pass. A null template is looked up from org and dates, and a
     * non-empty orgId must parse as a long because Long.parseLong is applied to it.
     */
    public static DataResultVo checkOrgAndDate(DynamicObject template,String orgId,String reporttype, Date startDate, Date endDate, List<Long> selectCheckReportIds) throws KDBizException {
        if (StringUtil.isEmpty(orgId)) {
            return DataResultVo.fail(ResManager.loadKDString("税务组织不存在", "DeclareHandlerCheckFacility_0", "taxc-tcvvt-mservice"));
        }
        if (startDate == null) {
            return DataResultVo.fail(ResManager.loadKDString("所属期起不存在", "DeclareHandlerCheckFacility_1", "taxc-tcvvt-mservice"));
        }
        if (endDate == null) {
            return DataResultVo.fail(ResManager.loadKDString("所属期止不存在", "DeclareHandlerCheckFacility_2", "taxc-tcvvt-mservice"));

        }
        // Runs before the tax subject query, so an org that is not an available taxpayer never
        // reaches the settings checks.
        if (!DeclareHandlerCheckFacility.checkIsTaxpayer(orgId)){
            return  DataResultVo.fail(ResManager.loadKDString("该组织非可用纳税主体，请检查纳税人信息的正确性。","DeclareHandlerCheckFacility_25",  "taxc-tcvvt-mservice"));

         }
        QFilter orgFilter = new QFilter("orgid", "=", Long.parseLong(orgId));
        DynamicObject taxMain = QueryServiceHelper.queryOne("tctb_tax_main",
                "accountingstandards,newrule,registertime",
                new QFilter[]{orgFilter});
        if (taxMain != null) {
            String newrule = taxMain.getString("newrule");
            long accountingstandards = taxMain.getLong("accountingstandards");
            // For this accounting-standards id, the new-rule setting must be filled in; a blank
            // value, or the text "empty" in any letter case, counts as unset.
            if (accountingstandards == 1072508277482326016L &&
                    (StringUtil.isEmpty(newrule) || "empty".equalsIgnoreCase(newrule))) {
                return DataResultVo.fail(ResManager.loadKDString("请前往“基础设置-税务组织管理-纳税主体信息”选择维护“执行新准则”的相关信息，再进行填报。", "DeclareHandlerCheckFacility_5", "taxc-tcvvt-mservice"));
            }

            //获取组织是否开启开启财务报表报送
            boolean isOpenTaxMainFinancial = MainReportUtil.isOpenTaxMainFinancial(orgId);
            if (!isOpenTaxMainFinancial) {
                return DataResultVo.fail(ResManager.loadKDString("组织财务报表报送未启用，请到<纳税主体信息>维护。", "DeclareHandlerCheckFacility_30", "taxc-tcvvt-mservice"));
            }

            // Checked only after the settings checks pass, so a missing selection is reported only
            // for a correctly configured org.
            if (EmptyCheckUtils.isEmpty(selectCheckReportIds)) {
                return DataResultVo.fail(ResManager.loadKDString("请先勾选需报送的表单。", "DeclareHandlerCheckFacility_31", "taxc-tcvvt-mservice"));
            }

            // 没有申请模板id，查询一下
            if (Objects.isNull(template)) {
                // 模板查询
                template = getTemplateType(orgId, startDate, endDate);
                // If the lookup finds no template and the template query for the same dates
                // returns more than one row, this returns early. With zero or one row it falls
                // through to the null check below, which returns the same message.
                if (null == template) {
                    // 查询多份模板，如果期初期末获取多份，则需要提示
                    String startdateStr = DateUtils.format(startDate, "yyyy-MM-dd");
                    String enddateStr = DateUtils.format(endDate, "yyyy-MM-dd");
                    DynamicObjectCollection collection = YbnsrService.queryYbnsr(orgId, TcvvtTemplateUtils.TEMPLATE_TYPE, startdateStr, enddateStr, Collections.EMPTY_MAP);
                    if (collection.size() > 1) {
                        return DataResultVo.fail(ResManager.loadKDString("当前所属税期申报表模板尚未维护或该准则适用的财务报表功能尚未上线，敬请期待。", "DeclareHandlerCheckFacility_7", "taxc-tcvvt-mservice"));
                    }
                }
            }
            if (Objects.isNull(template)) {
                return DataResultVo.fail(ResManager.loadKDString("当前所属税期申报表模板尚未维护或该准则适用的财务报表功能尚未上线，敬请期待。", "DeclareHandlerCheckFacility_7", "taxc-tcvvt-mservice"));
            }
            // Fails only when start is after end; a single-day period with equal dates passes.
            if (startDate.compareTo(endDate) > 0) {
                return DataResultVo.fail(ResManager.loadKDString("税款所属期填写错误。", "DeclareHandlerCheckFacility_26", "taxc-tcvvt-mservice"));
            }
            Date now = new Date();
            // The current time must be strictly after startDate and not before endDate; e.g. a
            // period ending later today than now fails, while now equal to endDate passes.
            if (now.compareTo(startDate) <= 0 || now.compareTo(endDate) < 0) {
                return DataResultVo.fail(ResManager.loadKDString("所属税期不得晚于当前时间。", "DeclareHandlerCheckFacility_9", "taxc-tcvvt-mservice"));
            }
            Date tempStartDate = template.getDate("startdate");
            Date tempEndDate = template.getDate("enddate");
            // Fails only when the template starts after the period ends or ends before it starts;
            // a null template end date means open-ended. E.g. a 2020 template and a period of
            // 2021-01-01 to 2021-03-31 fail because the template end precedes the start.
            if (tempStartDate.compareTo(endDate) > 0 || (tempEndDate != null && tempEndDate.compareTo(startDate) < 0)) {
                return DataResultVo.fail(ResManager.loadKDString("所属税期不在模板有效期范围内。", "DeclareHandlerCheckFacility_27", "taxc-tcvvt-mservice"));
            }
            Date registertime = taxMain.getDate("registertime");
            // Only a registration after the period end fails; a period ending on the registration
            // date passes.
            if (registertime != null && registertime.after(endDate)) {
                return DataResultVo.fail(ResManager.loadKDString("所属税期不得早于企业登记时间。", "DeclareHandlerCheckFacility_28", "taxc-tcvvt-mservice"));
            }
            // 查询有效的纳税项目信息
            QFilter orgIdFilter = new QFilter("org", "=", Long.parseLong(orgId));
            // Stays false for any reporttype other than the two handled, so those filings skip the
            // overlap check.
            boolean exists = false;
            final QFilter typeFilter = new QFilter("type", "in", Lists.newArrayList("FR0001", "FR0002", "FR0003", "FR0004", "FR0011"));
            if ("aysb".equalsIgnoreCase(reporttype)) {
                // 按月申报：检查是否存在覆盖所属期起的按季纳税人信息
                final QFilter taxLimitFilter = new QFilter("taxlimit", "=", "season");
                // For monthly filing, a season record whose range contains startDate counts as an
                // overlap.
                final QFilter skssqqzFilter = new QFilter(SKSSQQ, "<=", startDate).and(new QFilter(SKSSQZ, ">=", startDate));
                exists = QueryServiceHelper.exists("tcvat_nsrxx", new QFilter[]{orgIdFilter, typeFilter, taxLimitFilter,skssqqzFilter});
            } else if ("ajsb".equalsIgnoreCase(reporttype)) {
                // 按季申报：检查所属期内是否存在按月纳税人信息
                final QFilter taxLimitFilter = new QFilter("taxlimit", "=", "month");
                // For quarterly filing, a month record lying wholly inside the period counts as an
                // overlap; e.g. a Jan 1 to Mar 31 quarter matches a Feb 1 to Feb 28 record.
                final QFilter skssqqzFilter = new QFilter(SKSSQQ, ">=", startDate).and(new QFilter(SKSSQZ, "<=", endDate));
                exists = QueryServiceHelper.exists("tcvat_nsrxx", new QFilter[]{orgIdFilter, typeFilter, taxLimitFilter,skssqqzFilter});
            }
            if (exists) {
                return DataResultVo.fail(ResManager.loadKDString("按月或季申报时，所属税期不能存在交集，请修改。", "DeclareHandlerCheckFacility_13", "taxc-tcvvt-mservice"));
            }

        } else {
            // Reached when no tax subject row exists for the org.
            return DataResultVo.fail(ResManager.loadKDString("当前没有可用的税务组织，请前往<基础设置>进行配置或联系管理员。", "DeclareHandlerCheckFacility_6", "taxc-tcvvt-mservice"));
        }
        return null;
    }

    //判断组织是否为可用纳税主体
    public static boolean checkIsTaxpayer(String orgId){
        // Parses orgId, so a non-numeric id throws NumberFormatException instead of returning
        // false.
        return TcvvtTaxOrgCommonBusiness.isTaxcOrgExistByOrgIdAndIsTaxpayer(Long.parseLong(orgId));
    }

    public static DynamicObject getTemplateType(String orgid, Date sksqq,  Date sksqz) {
        // Used only when the caller passes no template; its null result drives the
        // duplicate-template and missing-template messages.
        return TcvvtTemplateUtils.getTemplateType(orgid, sksqq, sksqz);
    }
}
