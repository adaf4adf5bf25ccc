// Stand-in for the shared-service centre (hssc): a task is a row of "hssc_task" (bill, state); terminating a bill's
// tasks sets the state of those not yet ended to "terminated".
package kd.hr.hssc.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class HSSCTaskServiceHelper {

    public static final String TASK_ENTITY = "hssc_task";

    public static void terminateTask(long billId) {
        DynamicObject[] tasks = MemoryStore.get().query(TASK_ENTITY, new QFilter("bill", "=", billId),
                new QFilter("state", "not in", new String[]{"terminated", "completed"}));
        for (DynamicObject task : tasks) {
            task.set("state", "terminated");
        }
        MemoryStore.get().save(TASK_ENTITY, tasks);
    }
}
