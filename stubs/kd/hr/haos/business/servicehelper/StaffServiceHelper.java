// Stand-in for the organisation app's staffing (head count) service. The head count of an admin org is a row of
// "haos_staff" (org, staffcount, usecount = people already in post); a seat held by a transfer on its way is a row of
// "haos_staffoccupy" (billid, org, position, job, person, effectdate, occupytype). A request may take a seat while
// usecount plus the seats held, and those that earlier requests of the same call take, stays under staffcount; an org
// without a "haos_staff" row, or a request without an org, is not counted. A request is a map: key, billid, org,
// position, job, person, effectdate.
package kd.hr.haos.business.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap;
import kd.hr.hbp.common.model.org.staff.StaffResponse;

public class StaffServiceHelper {

    public static final String STAFF = "haos_staff";

    public static final String OCCUPY = "haos_staffoccupy";

    /** Whether each request may take a seat ("NEW") or move the seat its bill holds ("UPDATE"), by request key. */
    public static synchronized StaffResponse<StaffQueryOutParamMap> queryUseInfo(String type,
                                                                             List<Map<String, Object>> requests) {
        StaffQueryOutParamMap data = new StaffQueryOutParamMap();
        Map<Long, List<Object>> taken = new HashMap<>();
        for (Map<String, Object> request : requests) {
            String reason = refusal(type, request, taken);
            data.put((String) request.get("key"), new StaffQueryOutParam(reason == null,
                    reason == null ? Collections.emptyList() : Collections.singletonList(reason)));
        }
        return new StaffResponse<>(true, "", data);
    }

    /** Takes a seat per request ("NEW") or moves the bill's seat ("UPDATE"); nothing is written when one is refused. */
    public static synchronized StaffResponse<Void> occupy(String type, List<Map<String, Object>> requests) {
        List<String> reasons = new ArrayList<>();
        Map<Long, List<Object>> taken = new HashMap<>();
        for (Map<String, Object> request : requests) {
            String reason = refusal(type, request, taken);
            if (reason != null) {
                reasons.add(reason);
            }
        }
        if (!reasons.isEmpty()) {
            return new StaffResponse<>(false, String.join("\n", reasons), null);
        }
        for (Map<String, Object> request : requests) {
            if (DynamicObject.toLong(request.get("org")) == 0L) {
                continue;
            }
            if ("UPDATE".equals(type)) {
                MemoryStore.get().delete(OCCUPY, new QFilter("billid", "=", request.get("billid")));
            }
            DynamicObject seat = new DynamicObject(OCCUPY);
            seat.set("billid", request.get("billid"));
            seat.set("org_id", request.get("org"));
            seat.set("position_id", request.get("position"));
            seat.set("job_id", request.get("job"));
            seat.set("person_id", request.get("person"));
            seat.set("effectdate", request.get("effectdate"));
            seat.set("occupytype", type);
            MemoryStore.get().save(OCCUPY, seat);
        }
        return new StaffResponse<>(true, "", null);
    }

    /** taken: per org, the bills of this call's earlier requests that got a seat there. */
    private static String refusal(String type, Map<String, Object> request, Map<Long, List<Object>> taken) {
        long org = DynamicObject.toLong(request.get("org"));
        DynamicObject staff = org == 0L ? null : MemoryStore.get().queryOne(STAFF, new QFilter("org", "=", org));
        if (staff == null) {
            return null;
        }
        List<Object> earlier = taken.computeIfAbsent(org, key -> new ArrayList<>());
        QFilter held = new QFilter("org", "=", org);
        if ("UPDATE".equals(type)) {
            List<Object> moved = new ArrayList<>(earlier);
            moved.add(request.get("billid"));
            held.and("billid", "not in", moved);
        }
        int seats = MemoryStore.get().query(OCCUPY, held).length + earlier.size();
        long staffCount = staff.getLong("staffcount");
        long useCount = staff.getLong("usecount");
        if (useCount + seats < staffCount) {
            earlier.add(request.get("billid"));
            return null;
        }
        return String.format("%s: head count %d, in post %d, held by transfers %d, no seat left",
                staff.getString("org.name"), staffCount, useCount, seats);
    }
}
