/*
 * Tests OrgHelperService on the example data: findTaxMain and findTaxInfos for org 100, and
 * checkOrgDeclaration against a tctb_org_group_latest group built in the test. Each test reloads
 * the fixture, so records changed mid-test do not reach the next one.
 */
package kd.taxc.tcvvt.mservice.impl;

import static kd.taxc.tcvvt.mservice.Fixture.d;
import static kd.taxc.tcvvt.mservice.Fixture.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.tcvvt.mservice.Fixture;

class OrgHelperServiceTest {
    private final OrgHelperService service = new OrgHelperService();

    @BeforeEach
    void setUp() {
        Fixture.reset();
    }

    @Test
    void findsTheTaxMainOfTheTaxationSystemAndItsTaxCard() {
        // The test expects org 100's taxpayer record to be id 1, with a monthly qysds card and no
        // yhs card, and expects org 200 to have no record.
        DynamicObject taxMain = service.findTaxMain(100L);
        assertEquals(1L, taxMain.getLong("id"));
        assertEquals("month", service.findTaxInfos(taxMain, "qysds").getString("taxlimit"));
        assertNull(service.findTaxInfos(taxMain, "yhs"));
        assertNull(service.findTaxMain(200L));
        set("tctb_tax_main", 1L, "taxationsys", 2L);
        // Moving record 1 to taxation system 2 hides it, so findTaxMain matches on the taxation
        // system as well as the org.
        assertNull(service.findTaxMain(100L));
    }

    @Test
    void checkOrgDeclarationNeedsAnApprovedGroupCoveringThePeriod() {
        DynamicObject group = BusinessDataServiceHelper.newDynamicObject("tctb_org_group_latest");
        // An approved group (status 2) for qysds, effective from 2026-01-01 with no invalid date.
        // Org 300's row has no declaration value, while org 100's row has "1".
        group.set("status", "2");
        group.set("taxtype", "qysds");
        group.set("effectdate", d("2026-01-01"));
        group.getDynamicObjectCollection("orgrow").addNew().set("orgid", 300L);
        DynamicObject row = group.getDynamicObjectCollection("orgrow").addNew();
        row.set("orgid", 100L);
        row.set("declaration", "1");
        SaveServiceHelper.save(new DynamicObject[]{group});
        long id = group.getLong("id");
        assertTrue(service.checkOrgDeclaration(100L, d("2026-01-01"), d("2026-03-31"), "1", "qysds"), "open-ended");
        assertFalse(service.checkOrgDeclaration(100L, d("2025-12-01"), d("2025-12-31"), "1", "qysds"), "before it takes effect");
        assertFalse(service.checkOrgDeclaration(200L, d("2026-01-01"), d("2026-03-31"), "1", "qysds"), "another org");
        assertFalse(service.checkOrgDeclaration(100L, d("2026-01-01"), d("2026-03-31"), "1", "zzs"), "another tax");
        // Org 300 belongs to the group, but its row lacks declaration "1", so membership alone
        // does not pass.
        assertFalse(service.checkOrgDeclaration(300L, d("2026-01-01"), d("2026-03-31"), "1", "qysds"), "another org's row");
        set("tctb_org_group_latest", id, "invaliddate", d("2026-02-28"));
        // With an invalid date of 2026-02-28, a period ending 2026-03-31 fails, while one ending
        // 2026-01-31 still passes.
        assertFalse(service.checkOrgDeclaration(100L, d("2026-01-01"), d("2026-03-31"), "1", "qysds"), "invalid before the end");
        assertTrue(service.checkOrgDeclaration(100L, d("2026-01-01"), d("2026-01-31"), "1", "qysds"));
        set("tctb_org_group_latest", id, "status", "1");
        // Status 1 fails even for the period that passed just before.
        assertFalse(service.checkOrgDeclaration(100L, d("2026-01-01"), d("2026-01-31"), "1", "qysds"), "not approved");
    }
}
