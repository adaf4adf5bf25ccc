// Stand-in for the HR person app's (hrpi) direct-leader service, worked out from the in-memory store: the persons in
// charge of an admin org are those whose employment ("hrpi_depemp") sits on a leader position ("hbpm_positionhr",
// isleader "1") of that org; whoever holds a leader post reports to the persons in charge of the parent org.
package kd.hr.hrpi.business.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class HRPILeaderServiceHelper {

    /** The persons in charge of the orgs: {"adminorg": org id, "person": person id} each. */
    public static List<Map<String, Object>> getMainChargeByOrg(List<Long> orgIds) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject depemp : MemoryStore.get().query("hrpi_depemp", new QFilter("adminorg", "in", orgIds))) {
            if ("1".equals(depemp.getString("position.isleader"))) {
                Map<String, Object> charge = new HashMap<>();
                charge.put("adminorg", depemp.getLong("adminorg.id"));
                charge.put("person", depemp.getLong("person.id"));
                result.add(charge);
            }
        }
        return result;
    }

    /**
     * The direct leaders of each request ("person": the key, "org": the org, "tag": "1" for a leader post), as rows
     * holding "person.id", keyed by the request's person.
     */
    public static Map<Long, List<Map<String, Object>>> getLeaderByRule(List<Map<String, Object>> params) {
        Map<Long, List<Map<String, Object>>> result = new HashMap<>();
        for (Map<String, Object> param : params) {
            long orgId = DynamicObject.toLong(param.get("org"));
            if ("1".equals(param.get("tag"))) {
                DynamicObject org = MemoryStore.get().loadById("haos_adminorg", orgId);
                orgId = org == null ? 0L : org.getLong("parentorg.id");
            }
            List<Map<String, Object>> leaders = new ArrayList<>();
            for (Map<String, Object> charge : getMainChargeByOrg(Collections.singletonList(orgId))) {
                leaders.add(Collections.singletonMap("person.id", charge.get("person")));
            }
            result.put(DynamicObject.toLong(param.get("person")), leaders);
        }
        return result;
    }
}
