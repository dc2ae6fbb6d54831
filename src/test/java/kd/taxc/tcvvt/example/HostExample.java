/*
 * Command-line driver that plays the host's part. It resets the taxc schema, loads each leading
 * .json or .sql argument in order, and runs either MainReportDeclareHandler.initData or an upgrade
 * service looked up by name. It then dumps every entity-store record and every row of each PUBLIC
 * table. Fixture reuses load to seed the tests, so the JSON conventions of toValue shape all test
 * data.
 */
package kd.taxc.tcvvt.example;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.EntityStore;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tcvvt.mservice.impl.handler.MainReportDeclareHandler;
import kd.taxc.tcvvt.mservice.pojo.DataResultVo;
import kd.taxc.tcvvt.servicehelper.ServiceFactory;

/**
 * Does the host's part, and no more: loads the input files, runs one job of the module and prints
 * what it returned and what the entity store and the taxc database then hold.
 * Usage: FILE.json|FILE.sql... (initData ORGID [START END] | UPGRADE_SERVICE_NAME)
 */
public class HostExample {
    public static final DBRoute TAXC = DBRoute.of("taxc");

    public static void main(String[] args) throws IOException {
        List<String> job = new ArrayList<>(Arrays.asList(args));
        // The schema is rebuilt before any file loads, so .sql inputs run against empty tables;
        // the entity store is not cleared here.
        loadSchema();
        // Only the leading run of file arguments is loaded; the first other word starts the job,
        // and any later .json argument is read as a job argument.
        while (!job.isEmpty() && (job.get(0).endsWith(".json") || job.get(0).endsWith(".sql"))) {
            load(job.remove(0));
        }
        if (job.isEmpty()) {
            throw new IllegalArgumentException("usage: FILE.json|FILE.sql... (initData ORGID [START END] | UPGRADE_SERVICE_NAME)");
        }
        // ORGID is required, or job.get(1) throws. START alone leaves END null, and the handler
        // test shows the period is derived only when both are null.
        if ("initData".equals(job.get(0))) {
            DataResultVo result = new MainReportDeclareHandler().initData(job.get(1),
                    job.size() > 2 ? DateUtils.stringToDate(job.get(2)) : null, job.size() > 3 ? DateUtils.stringToDate(job.get(3)) : null);
            System.out.println("result: " + result);
        } else {
            // Any other word must name a service implementing IUpgradeService, else the cast
            // throws ClassCastException; its call arguments here are fixed.
            UpgradeResult result = ((IUpgradeService) ServiceFactory.getService(job.get(0))).beforeExecuteSqlWithResult("1.0", "1", "taxc", null);
            System.out.println("result: success=" + result.isSuccess() + ", errorInfo=" + result.getErrorInfo() + "\nlog:\n" + result.getLog());
        }
        EntityStore.all().forEach((entity, records) -> records.forEach(record -> System.out.println("entity " + record)));
        // Each table name is read through the upper-case column label TABLE_NAME and then
        // concatenated into its own select.
        for (Map<String, Object> table : DB.query(TAXC, "select table_name from information_schema.tables where table_schema = 'PUBLIC' order by 1")) {
            for (Map<String, Object> row : DB.query(TAXC, "select * from " + table.get("TABLE_NAME"))) {
                System.out.println("taxc " + table.get("TABLE_NAME") + " " + row);
            }
        }
    }

    /** The module's tables of the taxc database, new and empty. */
    public static void loadSchema() {
        // DROP ALL OBJECTS and RUNSCRIPT are H2 commands, so the taxc route must reach an H2
        // database.
        DB.execute(TAXC, "DROP ALL OBJECTS");
        DB.execute(TAXC, "RUNSCRIPT FROM 'classpath:/sql/taxc.sql'");
    }

    /** A .sql file runs on the taxc database; a .json file holds records grouped by entity name. */
    public static void load(String path) throws IOException {
        if (path.endsWith(".sql")) {
            DB.execute(TAXC, "RUNSCRIPT FROM ?", new File(path).getAbsolutePath());
            return;
        }
        // Each top-level field names an entity and its array holds that entity's records, which
        // are saved one call per record in file order.
        new ObjectMapper().readTree(new File(path)).fields().forEachRemaining(entity -> entity.getValue().forEach(
                record -> SaveServiceHelper.save(new DynamicObject[]{toRecord(entity.getKey(), record)})));
    }

    private static DynamicObject toRecord(String entity, JsonNode node) {
        // A nested object or array becomes records of an entity named after its field; for
        // example, "entryentity": [{...}] yields entryentity rows.
        DynamicObject record = new DynamicObject(entity);
        node.fields().forEachRemaining(field -> record.set(field.getKey(), toValue(field.getKey(), field.getValue())));
        return record;
    }

    /** yyyy-MM-dd text is a date, an object a reference, an array of objects an entry collection. */
    private static Object toValue(String name, JsonNode value) {
        if (value.isObject()) {
            return toRecord(name, value);
        }
        if (value.isArray()) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            value.forEach(row -> rows.add(toRecord(name, row)));
            return rows;
        }
        if (value.isNull()) {
            return null;
        }
        // Integral numbers are tested before isNumber, so 5 becomes a Long while 1.5 falls through
        // to a BigDecimal.
        if (value.isIntegralNumber()) {
            return value.asLong();
        }
        if (value.isBoolean()) {
            return value.asBoolean();
        }
        if (value.isNumber()) {
            return value.decimalValue();
        }
        // Only text that matches yyyy-MM-dd exactly, such as "2026-10-01", becomes a Date;
        // "2026-10-01 12:00" stays text.
        return value.asText().matches("\\d{4}-\\d{2}-\\d{2}") ? DateUtils.stringToDate(value.asText()) : value.asText();
    }
}
