/*
 * Tests MainReportDeclareHandler.initData on the example data, covering: the saved tcvat_nsrxx
 * declaration and tcvvt_message status record, the queued messages, and validation of org,
 * template and period. It also covers the overlap rules, the generation lock and the period
 * derived when no dates are given. Most cases run through generate, which stubs out the licence
 * check. Cases that call initData directly fail at the licence, but they still read the period
 * from the result's data. Successful runs save declarations, so later cases within one test see
 * the earlier ones.
 */
package kd.taxc.tcvvt.mservice.impl.handler;

import static kd.taxc.tcvvt.mservice.Fixture.d;
import static kd.taxc.tcvvt.mservice.Fixture.declaration;
import static kd.taxc.tcvvt.mservice.Fixture.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.mq.MessageQueue;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tcvvt.business.finance.TcvvtLicenseCheckBusinessImpl;
import kd.taxc.tcvvt.common.util.datasource.TcvvtEngineUtils;
import kd.taxc.tcvvt.mservice.Fixture;
import kd.taxc.tcvvt.mservice.pojo.DataResultVo;

class MainReportDeclareHandlerTest {
    /**
     * The pattern of skssqq and skssqz in the result's data, as in 2026-10-01 00:00:00.000 below.
     */
    private static final String PATTERN = MainReportDeclareHandler.YYYY_MM_DD_HH_MM_SS_SS;

    @BeforeEach
    void setUp() {
        Fixture.reset();
    }

    /** initData behind the licence check: the test alone replaces it, for this call only. */
    private static DataResultVo generate(String start, String end) {
        // An unstubbed static mock turns the void orgLicenseCheck into a no-op, and closing the
        // try restores the real method for other calls.
        try (MockedStatic<TcvvtLicenseCheckBusinessImpl> licence = Mockito.mockStatic(TcvvtLicenseCheckBusinessImpl.class)) {
            return new MainReportDeclareHandler().initData("100", d(start), d(end));
        }
    }

    private static DynamicObject declarationOf(String start) {
        // Matches on period start alone; the fixture's declarations all belong to org 100.
        return QueryServiceHelper.queryOne("tcvat_nsrxx", "*", new QFilter[]{new QFilter("skssqq", "=", d(start))});
    }

    private static DynamicObject messageOf(String start) {
        return BusinessDataServiceHelper.loadSingle("tcvvt_message", "*", new QFilter[]{new QFilter("startdate", "=", d(start))});
    }

    @Test
    void initDataAsTheHostRunsItEndsAtTheLicence() {
        // Without the stub, the example org holds no licence, so initData fails there. Even so,
        // its data already carries the period, and no declaration is saved.
        DataResultVo result = new MainReportDeclareHandler().initData("100", d("2026-10-01"), d("2026-10-31"));
        assertEquals("当前组织没有该应用的许可，请联系管理员。", result.getMessage());
        assertEquals("2026-10-01 00:00:00.000", result.getData().get("skssqq"));
        assertNull(declarationOf("2026-10-01"));
    }

    @Test
    void initDataSavesTheDeclarationItsStatusAndSendsTheSyncMessages() {
        DataResultVo result = generate("2026-10-01", "2026-10-31");
        assertTrue(result.isSuccess(), result.getMessage());
        assertEquals("100", result.getData().get("orgid"));
        assertEquals("2026-10-31 00:00:00.000", result.getData().get("skssqz"));
        DynamicObject nsrxx = declarationOf("2026-10-01");
        assertEquals("FR0001", nsrxx.getString("type"));
        // {P keys are filled from the engine or given 0.00, while the {S1} key stays null; without
        // an FR0002 template, no kjzzsbbid link is set.
        assertEquals("1200.00", nsrxx.getString("{P1}"), "the engine's amount is kept over the formula default");
        assertEquals("0.00", nsrxx.getString("{P2}"), "a {P formula the engine did not return");
        assertNull(nsrxx.get("{S1}"));
        assertNull(nsrxx.get("kjzzsbbid"));
        DynamicObject message = messageOf("2026-10-01");
        assertEquals("2", message.getString("status"));
        assertEquals("aysb", message.getString("reporttype"));
        // The monthly qysds card gives report type aysb, and the ticked sheets are stored as 12
        // then 11, an order the assertion checks.
        assertEquals(Arrays.asList(12L, 11L), message.getDynamicObjectCollection("entryentity").stream()
                .map(row -> row.getLong("selectid")).collect(Collectors.toList()));
        // The first element of each queued message, in send order.
        assertEquals(Arrays.asList("datasynchronize", "taxablelist", "declaremainchange"),
                MessageQueue.messages().stream().map(m -> m[0]).collect(Collectors.toList()));
    }

    @Test
    void initDataLinksTheLatestFr0002DeclarationOfTheTemplate() {
        set("tcvvt_template", 10L, "number", "FR0002");
        // With template number FR0002, the link goes to the FR0002 declaration with the latest
        // modifytime. Declaration 500 (2026-09-02) beats 501 (2026-08-02), even though 501 was
        // saved later.
        declaration(500L, "FR0002", null, "2026-08-01", "2026-08-31");
        set("tcvat_nsrxx", 500L, "modifytime", d("2026-09-02"));
        declaration(501L, "FR0002", null, "2026-07-01", "2026-07-31");
        set("tcvat_nsrxx", 501L, "modifytime", d("2026-08-02"));
        assertTrue(generate("2026-10-01", "2026-10-31").isSuccess());
        assertEquals("500", declarationOf("2026-10-01").getString("kjzzsbbid"));
    }

    @Test
    void initDataReusesTheDeclarationOfThePeriodWithoutTheEngine() {
        declaration(600L, "FR0004", null, "2026-10-01", "2026-10-31");
        set("tcvat_nsrxx", 600L, "datatype", "2");
        // Datatype 2 marks an imported period (see MainReportUtil.isImport). Record 600 is reused
        // and its type is rewritten to FR0001. {P1} is left at 0.00 rather than the engine's
        // 1200.00, and no status record is written.
        assertTrue(generate("2026-10-01", "2026-10-31").isSuccess());
        DynamicObject nsrxx = declarationOf("2026-10-01");
        assertEquals(600L, nsrxx.getLong("id"));
        assertEquals("FR0001", nsrxx.getString("type"));
        assertEquals("0.00", nsrxx.getString("{P1}"));
        assertNull(messageOf("2026-10-01"), "an imported period gets no status record");
    }

    @Test
    void initDataFailsAndSavesNothingWhenTheEngineFails() {
        try (MockedStatic<TcvvtEngineUtils> engine = Mockito.mockStatic(TcvvtEngineUtils.class)) {
            // The stubbed engine throws; initData returns a failure instead of propagating, and no
            // declaration remains.
            engine.when(() -> TcvvtEngineUtils.execute(Mockito.any(), Mockito.any())).thenThrow(new IllegalStateException("down"));
            assertFalse(generate("2026-10-01", "2026-10-31").isSuccess());
        }
        assertNull(declarationOf("2026-10-01"));
    }

    @Test
    void initDataRefusesASecondRunOfTheSameGeneration() throws Exception {
        ExecutorService other = Executors.newSingleThreadExecutor();
        // DLock is reentrant per thread, so the lock is taken and released on another thread. The
        // key joins the org id and both period dates, and tryLock(0) does not wait.
        DLock held = DLock.createReentrant("financelock-100-2026-10-01-2026-10-31", "other run");
        try {
            assertTrue(other.submit(() -> held.tryLock(0)).get());
            assertEquals("已有任务在执行生成此申报表。", generate("2026-10-01", "2026-10-31").getMessage());
        } finally {
            other.submit(held::unlock).get();
            other.shutdown();
        }
        // After release the lock no longer blocks, so the same generation succeeds.
        assertTrue(generate("2026-10-01", "2026-10-31").isSuccess());
    }

    @Test
    void initDataDerivesThePeriodFromTheFilingPeriodOnlyWhenBothDatesAreNull() {
        // Expectations are computed from the current date, as the handler does. A monthly card
        // gives last month, a quarterly one gives the quarter three months back, and a yearly one
        // gives no period. initData is called unstubbed here, so these results fail at the licence
        // and only their data is read.
        Date lastMonth = DateUtils.addMonth(new Date(), -1);
        DataResultVo monthly = new MainReportDeclareHandler().initData("100", null, null);
        assertEquals(DateUtils.format(DateUtils.getFirstDateOfMonth(lastMonth), PATTERN), monthly.getData().get("skssqq"));
        assertEquals(DateUtils.format(DateUtils.getLastDateOfMonth(lastMonth), PATTERN), monthly.getData().get("skssqz"));
        Fixture.setTaxLimit("season");
        Date seasonAgo = DateUtils.addMonth(new Date(), -3);
        DataResultVo quarterly = new MainReportDeclareHandler().initData("100", null, null);
        assertEquals(DateUtils.format(DateUtils.getFirstDateOfSeason(seasonAgo), PATTERN), quarterly.getData().get("skssqq"));
        assertEquals(DateUtils.format(DateUtils.getLastDateOfSeason(seasonAgo), PATTERN), quarterly.getData().get("skssqz"));
        Fixture.setTaxLimit("year");
        assertNull(new MainReportDeclareHandler().initData("100", null, null).getData().get("skssqq"));
    }

    @Test
    void initDataValidatesTheOrgTemplateAndPeriod() {
        set("tctb_tax_main", 1L, "taxationsys", 2L);
        // Each refusal follows a fresh reset: record 1 moved to taxation system 2, its tax cards
        // removed, template 10 put on accounting standard 8, and then an existing declaration for
        // the very same period.
        assertEquals("税务组织不存在。", generate("2026-10-01", "2026-10-31").getMessage());
        Fixture.reset();
        set("tctb_tax_main", 1L, "categoryentryentity", null);
        assertEquals("该组织纳税主体信息中，企业所得税税种卡片不存在。", generate("2026-10-01", "2026-10-31").getMessage());
        Fixture.reset();
        set("tcvvt_template", 10L, "accountingstandards", 8L);
        assertEquals("当前所属税期申报表模板尚未维护或该准则适用的财务报表功能尚未上线，敬请期待。", generate("2026-10-01", "2026-10-31").getMessage());
        Fixture.reset();
        declaration(700L, "FR0001", null, "2026-10-01", "2026-10-31");
        assertEquals("同一税务组织，按月或季申报时，所属税期不能存在交集。", generate("2026-10-01", "2026-10-31").getMessage());
    }

    /** The period's length gives its filing period, and so the declarations it must not overlap. */
    @Test
    void initDataRefusesOverlapsOfMonthlyAndQuarterlyPeriods() {
        // A month is checked against quarterly declarations and a quarter against monthly ones;
        // the whole of 2025 and a thirteen-month span are checked against neither.
        String overlap = "同一税务组织，按月或季申报时，所属税期不能存在交集。";
        declaration(800L, "FR0003", "season", "2025-07-01", "2025-09-30");
        declaration(801L, "FR0003", "month", "2025-11-01", "2025-11-30");
        assertEquals(overlap, generate("2025-08-01", "2025-08-31").getMessage(), "a month inside a quarter");
        assertEquals(overlap, generate("2025-10-01", "2025-12-31").getMessage(), "a quarter holding a month");
        assertTrue(generate("2025-01-01", "2025-12-31").isSuccess(), "a year is checked against neither");
        assertTrue(generate("2024-08-01", "2025-08-31").isSuccess(), "a span over 366 days is checked against neither");
        // The 2025 year and the 2024-08 span saved above are not counted, so October 2025 passes.
        assertTrue(generate("2025-10-01", "2025-10-31").isSuccess(), "a month outside the quarter");
        // This run saves an August 2026 monthly declaration, which the following quarter overlaps,
        // so the order of these two lines matters.
        assertTrue(generate("2026-08-01", "2026-08-31").isSuccess());
        assertEquals(overlap, generate("2026-07-01", "2026-09-30").getMessage(), "a quarter over a saved month");
    }
}
