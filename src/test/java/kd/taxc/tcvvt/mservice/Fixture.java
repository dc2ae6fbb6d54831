/*
 * Test setup around the example org 100. reset empties the entity store and the message queue and
 * reloads org.json through HostExample.load. The other helpers change single records and save them
 * back, so each test starts from reset and then applies its own edits.
 */
package kd.taxc.tcvvt.mservice;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.mq.MessageQueue;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tcvvt.example.HostExample;

/** The example's org 100, loaded anew, and changes to it. */
public final class Fixture {

    public static void reset() {
        // Both stores are emptied first because load only adds records, and the queued messages of
        // an earlier test would otherwise reach MessageQueue assertions.
        EntityStore.clear();
        MessageQueue.clear();
        try {
            HostExample.load("src/test/resources/example/org.json");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Date d(String text) {
        return DateUtils.stringToDate(text);
    }

    public static void set(String entity, long id, String field, Object value) {
        DynamicObject record = BusinessDataServiceHelper.loadSingle(id, entity);
        record.set(field, value);
        SaveServiceHelper.save(new DynamicObject[]{record});
    }

    public static void setTaxLimit(String taxLimit) {
        DynamicObject taxMain = BusinessDataServiceHelper.loadSingle(1L, "tctb_tax_main");
        // Row 1 of categoryentryentity is the card whose taxlimit the handler reads, which the
        // period-derivation test relies on.
        taxMain.getDynamicObjectCollection("categoryentryentity").get(1).set("taxlimit", taxLimit);
        SaveServiceHelper.save(new DynamicObject[]{taxMain});
    }

    /** A new declaration of org 100: type, taxlimit, period. */
    public static void declaration(long id, String type, String taxLimit, String start, String end) {
        // templateid 10 is the example template that the check tests load; taxlimit may be null,
        // as several handler tests pass it.
        DynamicObject nsrxx = BusinessDataServiceHelper.newDynamicObject("tcvat_nsrxx");
        nsrxx.set("id", id);
        nsrxx.set("org", 100L);
        nsrxx.set("type", type);
        nsrxx.set("taxlimit", taxLimit);
        nsrxx.set("templateid", 10L);
        nsrxx.set("skssqq", d(start));
        nsrxx.set("skssqz", d(end));
        SaveServiceHelper.save(new DynamicObject[]{nsrxx});
    }
}
