// Stand-in for the job app's (hbjm) history-version service. Job versions are rows of "hbjm_jobhr" (id, boid, bsed,
// bsled): the version of a job at a date is the row of its boid whose bsed..bsled (no bsled: open) holds the date.
package kd.hr.hbjm.business.servicehelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class HBJMJobServiceHelper {

    /** {"success": true, "data": [{"boId", "searchTime", "id": the version id}]} for each job and date with a version. */
    public static Map<String, Object> selectJobHisVersionInfo(Map<Long, List<Date>> jobIdToDates) {
        List<Map<String, Object>> data = new ArrayList<>();
        jobIdToDates.forEach((jobId, dates) -> {
            DynamicObject[] versions = MemoryStore.get().query("hbjm_jobhr", new QFilter("boid", "=", jobId));
            for (Date date : dates) {
                for (DynamicObject version : versions) {
                    Date end = version.getDate("bsled");
                    if (!version.getDate("bsed").after(date) && (end == null || !end.before(date))) {
                        Map<String, Object> row = new HashMap<>();
                        row.put("boId", jobId);
                        row.put("searchTime", date);
                        row.put("id", version.getLong("id"));
                        data.add(row);
                        break;
                    }
                }
            }
        });
        Map<String, Object> result = new HashMap<>();
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }
}
