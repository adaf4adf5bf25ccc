// Stand-in for the HR personnel-file app's person-change service. A change that a transfer announces is a row of
// "hpfs_chgrecord" (billid, billno, person, employee, depemp, org, company, position, job, effectdate, status, and the
// last operatetype). "create" adds it as "pending" (or refreshes the one of the same bill), "modify" refreshes it,
// "terminate" sets it "terminated"; effect() writes the new org, company, position and job onto the employee's
// "hrpi_depemp" row and sets the change "effective". A change is a map of those fields, keyed as named.
package kd.hr.hpfs.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class PersonChangeServiceHelper {

    public static final String RECORD = "hpfs_chgrecord";

    private static final List<String> REFERENCES = Arrays.asList("person", "employee", "depemp", "org", "company",
            "position", "job");

    /** Handles one kind of notice for each change; answers the bill ids it found no change for. */
    public static synchronized List<Long> notice(String operateType, List<Map<String, Object>> changes) {
        List<Long> missing = new ArrayList<>();
        for (Map<String, Object> change : changes) {
            DynamicObject record = MemoryStore.get().queryOne(RECORD, new QFilter("billid", "=", change.get("billid")));
            if (record == null && !"create".equals(operateType)) {
                missing.add(DynamicObject.toLong(change.get("billid")));
                continue;
            }
            if (record == null) {
                record = new DynamicObject(RECORD);
            }
            if ("terminate".equals(operateType)) {
                record.set("status", "terminated");
            } else {
                fill(record, change);
                record.set("status", "pending");
            }
            record.set("operatetype", operateType);
            MemoryStore.get().save(RECORD, record);
        }
        return missing;
    }

    /** Makes the change take effect on the employee's employment row. */
    public static synchronized void effect(Map<String, Object> change) {
        DynamicObject record = MemoryStore.get().queryOne(RECORD, new QFilter("billid", "=", change.get("billid")));
        if (record == null) {
            record = new DynamicObject(RECORD);
        }
        fill(record, change);
        record.set("status", "effective");
        record.set("operatetype", "effect");
        MemoryStore.get().save(RECORD, record);
        DynamicObject depemp = MemoryStore.get().loadById("hrpi_depemp", change.get("depemp"));
        if (depemp != null) {
            depemp.set("adminorg_id", change.get("org"));
            depemp.set("company_id", change.get("company"));
            depemp.set("position_id", change.get("position"));
            depemp.set("job_id", change.get("job"));
            depemp.set("startdate", change.get("effectdate"));
            MemoryStore.get().save("hrpi_depemp", depemp);
        }
    }

    /** The pending changes of these persons. */
    public static synchronized DynamicObject[] queryPending(List<Long> personIds) {
        return MemoryStore.get().query(RECORD, new QFilter("person", "in", personIds),
                new QFilter("status", "=", "pending"));
    }

    private static void fill(DynamicObject record, Map<String, Object> change) {
        for (Map.Entry<String, Object> field : change.entrySet()) {
            record.set(REFERENCES.contains(field.getKey()) ? field.getKey() + "_id" : field.getKey(), field.getValue());
        }
    }
}
