/*
 * Runs each upgrade service the way the host does: upgradeTwice looks it up in ServiceFactory by
 * name, calls beforeExecuteSqlWithResult twice and requires the second call to succeed, so every
 * service must tolerate running over data it has already upgraded. Each test seeds rows on the
 * TAXC route in one of three ways: raw SQL through sql, a script through HostExample.load, or
 * DynamicObjects saved with SaveServiceHelper. It then reads the rows back through column or
 * summary. setUp wipes EntityStore and reloads the schema before every test, so no test sees
 * another's rows.
 */
package kd.taxc.tcvvt.mservice.upgrade;

import static kd.taxc.tcvvt.example.HostExample.TAXC;
import static kd.taxc.tcvvt.mservice.Fixture.d;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.EntityStore;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.tcvvt.example.HostExample;
import kd.taxc.tcvvt.servicehelper.ServiceFactory;

/** Each service as the host runs it: got from ServiceFactory by name, run twice. */
class UpgradeServicesTest {

    @BeforeEach
    void setUp() {
        EntityStore.clear();
        // Reloading the schema after the clear gives every test the same empty tables; the last
        // test depends on this because it drops them all.
        HostExample.loadSchema();
    }

    private static UpgradeResult upgradeTwice(String name) {
        IUpgradeService service = (IUpgradeService) ServiceFactory.getService(name);
        // The first run's result is ignored; only the state after both runs and the second result
        // are checked.
        service.beforeExecuteSqlWithResult("1.0", "1", "taxc", null);
        UpgradeResult result = service.beforeExecuteSqlWithResult("1.0", "1", "taxc", null);
        assertTrue(result.isSuccess());
        return result;
    }

    private static void sql(String... statements) {
        Arrays.stream(statements).forEach(statement -> DB.execute(TAXC, statement));
    }

    private static List<String> column(String sql) {
        // Takes the first value of each row, so callers select exactly one column. String.valueOf
        // turns an SQL NULL into the text "null".
        return DB.query(TAXC, sql).stream().map(row -> String.valueOf(row.values().iterator().next())).collect(Collectors.toList());
    }

    @Test
    void fetchAdjustFillsBlankSerialNumbersFromTheMatchingSummary() throws Exception {
        HostExample.load("src/test/resources/example/upgrade.sql");
        assertEquals("SUCCESS", upgradeTwice("TcvvtFetchAdjustUpgradeService").getErrorInfo());
        // Rows are in fid order: the first blank is filled, the non-blank "KEEP" is untouched, and
        // the third stays blank.
        assertEquals(Arrays.asList("SN-0001", "KEEP", ""), column("select fserialno from t_tcvvt_fetch_adjust order by fid"));
    }

    @Test
    void taxAccessConfigDisablesTheListedConfigsAndSources() {
        sql("insert into t_tpo_keytaxsrc (fid, fnumber) values (5, 'ZDSYBS（2024）-B3-VAT-029'), (6, 'OTHER'), (7, 'ZDSYBS-B3-FIN001')",
                "insert into t_tcvvt_tax_accessconfig (fnumber, faccessproject, fispreset) values"
                        + " ('B01-000059_S', 0, '0'), ('preset', 5, '1'), ('own', 5, '0'), ('other', 6, '1')");
        assertEquals("SUCCESS", upgradeTwice("TcvvtTaxAccessConfigUpgradeService").getErrorInfo());
        // Sorting on a boolean puts false first, so the order is B01-000059_S, preset, own, other.
        // The listed config and the preset config on source 5 end at 0; the non-preset config on
        // source 5 and the config on source 6 end at 1.
        assertEquals(Arrays.asList("0", "0", "1", "1"), column("select fenable from t_tcvvt_tax_accessconfig order by fnumber = 'other', fnumber = 'own', fnumber"));
        // Of the sources, only fid 7 ends disabled.
        assertEquals(Arrays.asList("1", "1", "0"), column("select fenable from t_tpo_keytaxsrc order by fid"));
    }

    @Test
    void xqyAmountNameAddsOneBasicInfoRowPerSmallEnterpriseDeclaration() {
        sql("insert into t_tctb_declare_main (fid, fnsrtype) values (1, 'FR0003'), (2, 'FR0003'), (3, 'FR0001')",
                "insert into t_tcvvt_finance_xqyjbxx (fid, fsbbid, fqsjemc) values (90, 2, 'kept')");
        assertEquals("SUCCESS", upgradeTwice("TcvvtXqyAmountNameUpgradeService").getErrorInfo());
        // Declarations 1 and 2 are FR0003 and 3 is not. Declaration 1 gains one filled row.
        // Declaration 2 already had row 90, so it keeps only that row, unchanged, even after two
        // runs. Each nullable column sits in its own coalesce because one NULL would blank the
        // whole concatenation.
        assertEquals(Arrays.asList("1|1|1|本月金额|本年累计金额", "2|null|null|kept|null"),
                column("select fsbbid || '|' || coalesce(fewblxh, 'null') || '|' || coalesce(fewblname, 'null') || '|' || fqsjemc"
                        + " || '|' || coalesce(fljjemc, 'null') from t_tcvvt_finance_xqyjbxx order by fsbbid"));
    }

    @Test
    void zcfzbCopiesPeriodAndStatusesOfTheFirstBasicInfoDeclarations() {
        sql("insert into t_tctb_declare_main (fid, fewblxh, ftaxlimit, fbillstatus, fdeclarestatus)"
                        + " values (1, '1', 'month', 'C', 'declared'), (2, '2', 'season', 'C', 'declared')",
                "insert into t_tcvvt_finance_zcfzbxzzy (fsbbid, ftaxlimit) values (1, null), (2, null)");
        assertEquals("start SmallEnterprsesUpgradeService", upgradeTwice("TcvvtZcfzbUpgradeService").getLog());
        // Only declaration 1, whose fewblxh is '1', gets the copy. Declaration 2's three columns
        // stay NULL, so the whole concatenation is NULL and coalesce shows it as "null".
        assertEquals(Arrays.asList("month|C|declared", "null"),
                column("select coalesce(ftaxlimit || '|' || fbillstatus || '|' || fdeclarestatus, 'null') from t_tcvvt_finance_zcfzbxzzy order by fsbbid"));
    }

    @Test
    void trasAttachedMigratesThePreferencesNotYetMigrated() {
        sql("insert into t_tcvvt_tras_attached values (1, 5, ' ', 6, ' '), (2, 7, '8', 0, ' ')");
        // The expected log ends with a space and must match exactly.
        assertEquals("TRASATTACHEDUPGRADESERVICE UPGRADE END ", upgradeTwice("TrasAttachedUpgradeService").getLog());
        assertEquals(Arrays.asList("5|6", "8| "), column("select fmulzzsyhzcxs || '|' || fmulqysdsyhzcxs from t_tcvvt_tras_attached order by fid"));
    }

    @Test
    void baseTableCopiesOrgAndPeriodFromTheDeclarationMainOntoBillsWithOrgZero() {
        DynamicObject main = BusinessDataServiceHelper.newDynamicObject("tctb_declare_main");
        main.set("id", 50L);
        DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
        org.set("id", 100L);
        main.set("org", org);
        main.set("skssqq", d("2026-10-01"));
        main.set("skssqz", d("2026-10-31"));
        // Only bills with org 0 whose sbbid names an existing main are updated: tax and
        // questionnaire. Debty has sbbid 0, product points to the missing main 77, and boom_survey
        // already has org 300.
        SaveServiceHelper.save(new DynamicObject[]{main, bill("tcvvt_tax", 1L, 0L, 50L), bill("tcvvt_tras_questionare", 2L, 0L, 50L),
                bill("tcvvt_debty", 3L, 0L, 0L), bill("tcvvt_product", 4L, 0L, 77L), bill("tcvvt_boom_survey", 5L, 300L, 50L)});
        assertEquals("update tcvvtBaseTable success!", upgradeTwice("TcvvtBaseTableUpgradeService").getLog());
        assertEquals("100 2026-10-01", summary("tcvvt_tax", 1L));
        assertEquals("100 2026-10-01", summary("tcvvt_tras_questionare", 2L));
        assertEquals("0 null", summary("tcvvt_debty", 3L));
        assertEquals("0 null", summary("tcvvt_product", 4L));
        assertEquals("300 null", summary("tcvvt_boom_survey", 5L));
    }

    private static DynamicObject bill(String entity, long id, long org, long sbbid) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entity);
        bill.set("id", id);
        bill.set("org", org);
        bill.set("sbbid", sbbid);
        return bill;
    }

    private static String summary(String entity, long id) {
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(id, entity);
        // An unset period start appears as "null" in the expected strings.
        return bill.getLong("org") + " " + kd.taxc.bdtaxr.common.util.date.DateUtils.format(bill.getDate("skssqq"));
    }

    @Test
    void servicesWithATableCheckSkipATenantWithoutTheirTables() {
        // H2 drops every table on the route, which imitates a tenant that has none of the
        // services' tables.
        sql("DROP ALL OBJECTS");
        // These three services still report SUCCESS when their tables are absent.
        for (String name : Arrays.asList("TcvvtFetchAdjustUpgradeService", "TcvvtTaxAccessConfigUpgradeService", "TcvvtXqyAmountNameUpgradeService")) {
            assertEquals("SUCCESS", upgradeTwice(name).getErrorInfo(), name);
        }
        assertEquals("", upgradeTwice("TcvvtZcfzbUpgradeService").getLog());
        // The first run already fails: the SQL error comes back from the service as the
        // IllegalStateException that DB wraps it in.
        assertThrows(IllegalStateException.class, () -> upgradeTwice("TrasAttachedUpgradeService"), "no table check: the error is rethrown");
    }
}
