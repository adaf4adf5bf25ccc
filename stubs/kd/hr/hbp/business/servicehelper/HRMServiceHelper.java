// Stand-in for the HR base platform's cross-app call kd.hr.hbp.business.servicehelper.HRMServiceHelper. It answers
// the calls that this module makes of the HR person app ("hrpi") from the in-memory store:
// - IHRPIEmployeeService.listBatchEmployeeAttachs(employeeIds, ?, attachEntity): the attachment rows (e.g.
//   "hrpi_emptutor") of those employees, each as a map with "<field>_id" for references and plain fields;
// - IHRPIDepempService.queryDepEmpIdByEmpNumbers(personNumbers): {"success", "msg", "data": person number ->
//   "hrpi_depemp" row}.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class HRMServiceHelper {

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        String call = appId + "." + serviceName + "." + methodName;
        switch (call) {
            case "hrpi.IHRPIEmployeeService.listBatchEmployeeAttachs":
                return listBatchEmployeeAttachs((List<?>) params[0], (String) params[2]);
            case "hrpi.IHRPIDepempService.queryDepEmpIdByEmpNumbers":
                return queryDepEmpIdByEmpNumbers((List<?>) params[0]);
            default:
                throw new UnsupportedOperationException("no stand-in for " + call);
        }
    }

    private static List<Map<String, Object>> listBatchEmployeeAttachs(List<?> employeeIds, String attachEntity) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject row : MemoryStore.get().query(attachEntity, new QFilter("employee", "in", employeeIds))) {
            Map<String, Object> item = new HashMap<>();
            for (Map.Entry<String, Object> field : row.getValues().entrySet()) {
                if (field.getValue() instanceof DynamicObject) {
                    item.put(field.getKey() + "_id", ((DynamicObject) field.getValue()).getLong("id"));
                } else {
                    item.put(field.getKey(), field.getValue());
                }
            }
            result.add(item);
        }
        return result;
    }

    private static Map<String, Object> queryDepEmpIdByEmpNumbers(List<?> personNumbers) {
        Map<String, DynamicObject> data = new HashMap<>();
        for (DynamicObject depemp : MemoryStore.get().query("hrpi_depemp")) {
            String number = depemp.getString("person.number");
            if (personNumbers.contains(number)) {
                data.put(number, depemp);
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", Boolean.TRUE);
        result.put("msg", "");
        result.put("data", data);
        return result;
    }
}
