/*
 * Tests DeclareHandlerCheckFacility.checkOrgAndDate, which returns null when org 100 may file for
 * a period and otherwise returns a failed result whose message names the problem. Each case
 * changes one input or one fixture record from a passing baseline: October 2026, template 10
 * loaded, and sheets 11 and 12 ticked. Messages are compared verbatim, so any change of wording
 * breaks these tests.
 */
package kd.taxc.tcvvt.mservice.impl.handler;

import static kd.taxc.tcvvt.mservice.Fixture.d;
import static kd.taxc.tcvvt.mservice.Fixture.declaration;
import static kd.taxc.tcvvt.mservice.Fixture.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.tcvvt.mservice.Fixture;
import kd.taxc.tcvvt.mservice.pojo.DataResultVo;

class DeclareHandlerCheckFacilityTest {
    /**
     * The ticked sheet ids of the baseline; an empty list is the refused case below.
     */
    private static final List<Long> TICKED = Arrays.asList(11L, 12L);
    private static final String NO_TEMPLATE = "当前所属税期申报表模板尚未维护或该准则适用的财务报表功能尚未上线，敬请期待。";
    private static final String OVERLAP = "按月或季申报时，所属税期不能存在交集，请修改。";

    @BeforeEach
    void setUp() {
        Fixture.reset();
    }

    /**
     * Null text gives a null Date, and a null result gives a null message, so assertNull marks a
     * passed check.
     */
    private static String check(String reportType, String start, String end, List<Long> ticked) {
        DynamicObject template = BusinessDataServiceHelper.loadSingle(10L, "tcvvt_template");
        DataResultVo result = DeclareHandlerCheckFacility.checkOrgAndDate(template, "100", reportType,
                start == null ? null : d(start), end == null ? null : d(end), ticked);
        return result == null ? null : result.getMessage();
    }

    private static String check(String start, String end) {
        // An empty report type; the overlap cases pass aysb, ajsb or ansb explicitly.
        return check("", start, end, TICKED);
    }

    @Test
    void checkOrgAndDatePassesAUsableOrgAndPastPeriod() {
        assertNull(check("2026-10-01", "2026-10-31"));
    }

    @Test
    void checkOrgAndDateReportsTheFirstMissingInput() {
        // A null template with an empty org id fails on the org before the dates, which are valid
        // here. The next three fail in this order: start, end, ticked sheets.
        assertEquals("税务组织不存在", DeclareHandlerCheckFacility.checkOrgAndDate(null, "", "", new Date(), new Date(), TICKED).getMessage());
        assertEquals("所属期起不存在", check(null, "2026-10-31"));
        assertEquals("所属期止不存在", check("2026-10-01", null));
        assertEquals("请先勾选需报送的表单。", check("", "2026-10-01", "2026-10-31", Collections.emptyList()));
    }

    @Test
    void checkOrgAndDateRefusesAnOrgThatCannotFile() {
        set("tctb_tax_main", 1L, "enable", "0");
        // Each refusal here starts from a fresh reset, so only one taxpayer field differs: the
        // record is disabled, set to a specific accounting standard with newrule "empty", or has
        // financial reporting off.
        assertEquals("该组织非可用纳税主体，请检查纳税人信息的正确性。", check("2026-10-01", "2026-10-31"));
        Fixture.reset();
        set("tctb_tax_main", 1L, "accountingstandards", 1072508277482326016L);
        set("tctb_tax_main", 1L, "newrule", "empty");
        assertEquals("请前往“基础设置-税务组织管理-纳税主体信息”选择维护“执行新准则”的相关信息，再进行填报。", check("2026-10-01", "2026-10-31"));
        Fixture.reset();
        set("tctb_tax_main", 1L, "financialreport", false);
        assertEquals("组织财务报表报送未启用，请到<纳税主体信息>维护。", check("2026-10-01", "2026-10-31"));
    }

    @Test
    void checkOrgAndDateRefusesPeriodsOutsideTheirBounds() {
        // The cases are reversed dates, an end in the future, and a 2018 period before template
        // 10's validity. Then come two 2020 periods that clear the template check, so only the
        // registration check separates them.
        assertEquals("税款所属期填写错误。", check("2026-10-31", "2026-10-01"));
        assertEquals("所属税期不得晚于当前时间。", check("2026-10-01", "2099-10-31"));
        assertEquals("所属税期不在模板有效期范围内。", check("2018-01-01", "2018-01-31"));
        assertEquals("所属税期不得早于企业登记时间。", check("2020-01-01", "2020-02-29"));
        assertNull(check("2020-02-01", "2020-03-31"), "a period that ends after registration passes");
    }

    /** Without a template, one is looked up, and a period that two templates share has none. */
    @Test
    void checkOrgAndDateLooksUpTheTemplateOfThePeriod() {
        // With no template passed, one is looked up for the period, and October 2026 falls in
        // template 10.
        assertNull(DeclareHandlerCheckFacility.checkOrgAndDate(null, "100", "", d("2026-10-01"), d("2026-10-31"), TICKED));
        set("tcvvt_template", 10L, "enddate", d("2026-09-30"));
        // Template 10 now ends 2026-09-30 and copy 30, with no sheets, starts 2026-10-01. A
        // September-to-October period therefore has no single template valid at both ends.
        DynamicObject next = BusinessDataServiceHelper.loadSingle(10L, "tcvvt_template");
        next.set("id", 30L);
        next.set("startdate", d("2026-10-01"));
        next.set("enddate", null);
        next.set("entryentity", new DynamicObjectCollection());
        SaveServiceHelper.save(new DynamicObject[]{next});
        assertEquals(NO_TEMPLATE, DeclareHandlerCheckFacility.checkOrgAndDate(null, "100", "", d("2026-09-01"), d("2026-10-31"), TICKED).getMessage());
    }

    @Test
    void checkOrgAndDateRefusesOverlapsOfMonthlyAndQuarterlyDeclarations() {
        // Quarterly FR0003 for Q3 2025, monthly FR0011 for November and for 2025-12-15 to
        // 2026-01-14, and a monthly FR0009 whose type lies outside the checked list.
        declaration(800L, "FR0003", "season", "2025-07-01", "2025-09-30");
        declaration(801L, "FR0011", "month", "2025-11-01", "2025-11-30");
        declaration(802L, "FR0011", "month", "2025-12-15", "2026-01-14");
        declaration(803L, "FR0009", "month", "2025-04-01", "2025-04-30");
        // aysb looks for a quarterly declaration holding the start date: 2025-09-01 lies in Q3,
        // while 2025-10-01 lies in no saved quarter.
        assertEquals(OVERLAP, check("aysb", "2025-09-01", "2025-09-30", TICKED), "a quarter holding the start");
        assertNull(check("aysb", "2025-10-01", "2025-10-31", TICKED));
        // ajsb counts monthly declarations lying wholly inside the quarter. November fits Q4,
        // while declaration 802 starts before Q1 2026 and is not counted.
        assertEquals(OVERLAP, check("ajsb", "2025-10-01", "2025-12-31", TICKED), "a month inside the quarter");
        assertNull(check("ajsb", "2026-01-01", "2026-03-31", TICKED), "a month across the quarter's start");
        assertNull(check("ajsb", "2025-04-01", "2025-06-30", TICKED), "a declaration of another type");
        // ansb is checked against neither filing period.
        assertNull(check("ansb", "2025-07-01", "2025-09-30", TICKED));
    }
}
