// Stand-in for the position app (hbpm). Positions are rows of "hbpm_positionhr" (id, boid, number, name, adminorg,
// job, stdposition, workrole, isleader, isdark, firstbsed); a history version is a row whose id differs from its boid.
// A dark position is the hidden position that a post on a job or a standard position sits on: one per org and job (or
// standard position), made when first asked for.
package kd.hr.hbpm.business.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class HBPMPositionServiceHelper {

    public static final String POSITION_ENTITY = "hbpm_positionhr";

    /**
     * The dark position of each request ("billid", "adminorg", "effectdate" and the id under keyField, "job" or
     * "standardposition"): {"success": true, "data": [{"billid", "position"}]}, or success false and "msg".
     */
    public static Map<String, Object> addDarkPosition(List<Map<String, Object>> reqList, String keyField) {
        String field = "job".equals(keyField) ? "job" : "stdposition";
        Map<String, Object> result = new HashMap<>();
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> req : reqList) {
            long orgId = DynamicObject.toLong(req.get("adminorg"));
            long postId = DynamicObject.toLong(req.get(keyField));
            DynamicObject post = MemoryStore.get().findById(postId);
            if (orgId == 0L || post == null) {
                result.put("success", Boolean.FALSE);
                result.put("msg", "bill " + req.get("billid") + " has no org or no " + keyField);
                return result;
            }
            DynamicObject position = MemoryStore.get().queryOne(POSITION_ENTITY, new QFilter("isdark", "=", true),
                    new QFilter("adminorg", "=", orgId), new QFilter(field, "=", postId));
            if (position == null) {
                position = new DynamicObject(POSITION_ENTITY);
                long id = MemoryStore.get().newId();
                position.set("id", id);
                position.set("boid", id);
                position.set("number", "DARK-" + id);
                position.set("name", post.getString("name"));
                position.set("adminorg_id", orgId);
                position.set(field + "_id", postId);
                position.set("isdark", Boolean.TRUE);
                position.set("firstbsed", req.get("effectdate"));
                MemoryStore.get().save(POSITION_ENTITY, position);
            }
            Map<String, Object> row = new HashMap<>();
            row.put("billid", req.get("billid"));
            row.put("position", position.getLong("id"));
            data.add(row);
        }
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }

    /** The job of each position version: {"data": {"hisdata": [{"id": position vid, "jobVid": job id}]}}. */
    public static Map<String, Object> queryPositionHisByVid(List<Long> positionVids) {
        List<Map<String, Object>> hisData = new ArrayList<>();
        for (DynamicObject position : MemoryStore.get().query(POSITION_ENTITY, new QFilter("id", "in", positionVids))) {
            Map<String, Object> row = new HashMap<>();
            row.put("id", position.getLong("id"));
            row.put("jobVid", position.getLong("job.id"));
            hisData.add(row);
        }
        return Collections.singletonMap("data", Collections.singletonMap("hisdata", hisData));
    }
}
