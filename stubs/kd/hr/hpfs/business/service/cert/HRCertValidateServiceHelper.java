// Stand-in for the HR platform's licence server (kd.hr.hpfs.business.service.cert.HRCertValidateServiceHelper). It
// always refuses: no person is licensed, whatever is asked.
package kd.hr.hpfs.business.service.cert;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

public class HRCertValidateServiceHelper {

    public static Map<Long, Map<String, Object>> checkPersonLicenses(List<Long> personIds) {
        Map<Long, Map<String, Object>> result = new LinkedHashMap<>();
        for (Long personId : personIds) {
            DynamicObject person = MemoryStore.get().findById(personId);
            Map<String, Object> status = new HashMap<>();
            // Fixed false for every person here, where the platform's service reports each
            // person's actual licence state.
            status.put("status", Boolean.FALSE);
            status.put("name", person == null ? null : person.getString("name"));
            status.put("number", person == null ? null : person.getString("number"));
            status.put("msg", "no licence");
            result.put(personId, status);
        }
        return result;
    }
}
