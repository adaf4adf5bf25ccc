// Stand-in for the HR platform's person-change service (hpfs). A change is a row of "hpfs_perchgrecord" (bill,
// billno, person, affaction, effectdate, state "scheduled", "discarded" or "effected"); an effected part-time change
// also adds the person's part-time employment, a row of "hrpi_depemp" with isprimary false.
package kd.hr.hpfs.business.perchg;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hpfs.common.perchg.PerChgBizOperateType;

public class PerChgBizServiceHelper {

    public static final String RECORD_ENTITY = "hpfs_perchgrecord";

    public static final String DEPEMP_ENTITY = "hrpi_depemp";

    /** Schedules a change for each bill, or discards the changes scheduled for it. */
    public static void record(PerChgBizOperateType operateType, List<Map<String, Object>> changes) {
        for (Map<String, Object> change : changes) {
            if (operateType == PerChgBizOperateType.CHGOPERATION_ADDNEW) {
                DynamicObject record = newRow(RECORD_ENTITY, change, "bill:billid", "billno", "person_id:person",
                        "affaction_id:affaction", "effectdate");
                record.set("state", "scheduled");
                MemoryStore.get().save(RECORD_ENTITY, record);
            } else {
                setState(scheduled(change), "discarded");
            }
        }
    }

    /** Puts each bill's change into effect: its scheduled change (or a new one) is effected, the employment added. */
    public static void effect(List<Map<String, Object>> changes) {
        for (Map<String, Object> change : changes) {
            DynamicObject[] records = scheduled(change);
            if (records.length == 0) {
                record(PerChgBizOperateType.CHGOPERATION_ADDNEW, Collections.singletonList(change));
                records = scheduled(change);
            }
            setState(records, "effected");
            DynamicObject depemp = newRow(DEPEMP_ENTITY, change, "person_id:person", "adminorg_id:adminorg",
                    "position_id:position", "stdposition_id:stdposition", "job_id:job", "postype", "startdate:effectdate");
            depemp.set("isprimary", Boolean.FALSE);
            depemp.set("sourcebill", change.get("billid"));
            MemoryStore.get().save(DEPEMP_ENTITY, depemp);
        }
    }

    /** A new row of the entity with the named fields ("field" or "field:change key") taken from the change. */
    private static DynamicObject newRow(String entity, Map<String, Object> change, String... fields) {
        DynamicObject row = new DynamicObject(entity);
        for (String field : fields) {
            String[] names = field.split(":");
            row.set(names[0], change.get(names[names.length - 1]));
        }
        return row;
    }

    private static DynamicObject[] scheduled(Map<String, Object> change) {
        return MemoryStore.get().query(RECORD_ENTITY, new QFilter("bill", "=", change.get("billid")),
                new QFilter("state", "=", "scheduled"));
    }

    private static void setState(DynamicObject[] records, String state) {
        for (DynamicObject record : records) {
            record.set("state", state);
        }
        MemoryStore.get().save(RECORD_ENTITY, records);
    }
}
