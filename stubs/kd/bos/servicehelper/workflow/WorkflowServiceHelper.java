// Stand-in for the host platform's workflow service (kd.bos.servicehelper.workflow.WorkflowServiceHelper). Process
// instances are rows of the store entity "wf_processinstance" (id, businesskey, billno, state); a reminder is
// recorded as a row of "wf_taskreminder", an abandoned instance gets state "abandoned".
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.OperateResult;

public class WorkflowServiceHelper {

    public static final String PROCESS_INSTANCE = "wf_processinstance";

    public static final String TASK_REMINDER = "wf_taskreminder";

    public static Long getProcessInstanceIdByBusinessKey(String businessKey) {
        DynamicObject instance = MemoryStore.get().queryOne(PROCESS_INSTANCE,
                new QFilter("businesskey", "=", businessKey), new QFilter("state", "=", "running"));
        return instance == null ? null : instance.getLong("id");
    }

    public static void abandon(Long processInstanceId) {
        DynamicObject instance = MemoryStore.get().loadById(PROCESS_INSTANCE, processInstanceId);
        if (instance != null) {
            instance.set("state", "abandoned");
            MemoryStore.get().save(PROCESS_INSTANCE, instance);
        }
    }

    public static BatchOperateResult taskReminders(Long[] processInstanceIds, LocaleString reason) {
        List<OperateResult> results = new ArrayList<>();
        for (Long processInstanceId : processInstanceIds) {
            DynamicObject instance = MemoryStore.get().loadById(PROCESS_INSTANCE, processInstanceId);
            if (instance == null) {
                results.add(new OperateResult("fail", processInstanceId + "：process instance not found"));
                continue;
            }
            String billNo = instance.getString("billno");
            if (!"running".equals(instance.getString("state"))) {
                results.add(new OperateResult("fail", billNo + "：process is not running"));
                continue;
            }
            DynamicObject reminder = new DynamicObject(TASK_REMINDER);
            reminder.set("processinstance", processInstanceId);
            reminder.set("businesskey", instance.getString("businesskey"));
            reminder.set("reason", String.valueOf(reason));
            MemoryStore.get().save(TASK_REMINDER, reminder);
            results.add(new OperateResult("success", billNo + "：reminded"));
        }
        return new BatchOperateResult(null, results);
    }
}
