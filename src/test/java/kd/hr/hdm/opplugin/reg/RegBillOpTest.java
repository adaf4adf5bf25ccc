/*
 * Exercises two operation plugins against the reg fixture, which is reloaded before every test:
 * the batch bill terminate check and the delay-confirmation reminder. Each test goes through the
 * terminate or remind helper. The helper hands one plugin, its operation key, the bill ids and the
 * variables to OperationExample.run. The test then checks the returned Result and, for reminders,
 * the wf_taskreminder rows left in the in-memory store. Every test therefore starts from the same
 * fixture file rather than from rows another test wrote.
 */
package kd.hr.hdm.opplugin.reg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hr.hdm.example.OperationExample;

/**
 * Batch bill termination check and the delay-confirmation reminder.
 */
public class RegBillOpTest {

    /**
     * The one variable the reminder is given here, and its value must match the reason asserted on
     * the stored reminder row. Leaving it out, as remindWithoutReasonChecksAndSendsNothing does,
     * yields neither messages nor reminders.
     */
    private static final Map<String, String> REASON = Collections.singletonMap("remindreason", "please confirm");

    @Before
    public void load() throws Exception {
        OperationExample.loadData("example/reg.json");
    }

    /**
     * Terminates a single batch bill with no variables, so the outcome rests only on the bill's
     * stored state.
     */
    private static OperationExample.Result terminate(long billId) {
        return OperationExample.run("hdm_regbatchbill", new BatchRegTerminateOp(), "terminate",
                Collections.singletonList(billId), Collections.emptyMap());
    }

    private static OperationExample.Result remind(List<Long> billIds, Map<String, String> variables) {
        return OperationExample.run("hdm_regbasebill", new RegRemindConfirmDelayOp(), "remindconfirmdelay", billIds, variables);
    }

    /**
     * Reads every reminder row in the store; tests count them to see how many reminders the
     * operation created.
     */
    private static DynamicObject[] reminders() {
        return MemoryStore.get().query("wf_taskreminder");
    }

    @Test
    public void terminateLetsRunningAndPendingEffectBillsThrough() {
        assertTrue(terminate(9006L).success);
        assertTrue(terminate(9007L).success);
    }

    @Test
    public void terminateRefusesFinishedOrSyncingBills() {
        // Expected refusals in bill id order: messages[i] belongs to bill 9001 + i, so index 0 is
        // bill 9001 and index 4 is bill 9005. Reordering the array or the fixture bills breaks the
        // pairing.
        String[] messages = {
            "检测到当前单据状态为“暂存”，无需终止流程。",
            "检测到当前单据状态为“审批不通过”，不可终止流程。",
            "检测到当前单据状态为“已废弃”，不可终止流程。",
            "检测到当前单据中有人员的转正状态为“转正待生效”且同步人员状态为“同步中”，不可终止流程。",
            "检测到当前单据状态为“审批通过”，且待转正人员的转正状态均为“已转正”或“不予转正”，不可终止流程。"};
        for (int i = 0; i < messages.length; i++) {
            long billId = 9001L + i;
            OperationExample.Result result = terminate(billId);
            // Each refused bill carries exactly one message, and the call as a whole reports
            // failure.
            assertEquals(Collections.singletonList(messages[i]), result.messagesOf(billId));
            assertFalse(result.success);
        }
    }

    @Test
    public void remindGoesToTheTaskOfTheBillsProcess() {
        OperationExample.Result result = remind(Collections.singletonList(9101L), REASON);
        assertTrue(result.success);
        assertEquals(1, reminders().length);
        // The reminder points at process instance 9501, the process tied to bill 9101 in the
        // fixture, not at the bill id.
        assertEquals(9501L, reminders()[0].getLong("processinstance"));
        assertEquals("please confirm", reminders()[0].getString("reason"));
    }

    @Test
    public void remindWithoutReasonChecksAndSendsNothing() {
        OperationExample.Result result = remind(Arrays.asList(9103L, 9104L), Collections.emptyMap());
        assertTrue(result.success);
        assertTrue(result.messages.isEmpty());
        assertEquals(0, reminders().length);
    }

    @Test
    public void remindValidatorRefusesAnsweredOrChangedBills() {
        // Each of the three bills fails the validator for its own reason, and with none passing no
        // reminder is written.
        OperationExample.Result result = remind(Arrays.asList(9104L, 9105L, 9106L), REASON);
        assertEquals(Collections.singletonList("P001：单据信息已发生变化，员工无需确认延期信息。"), result.messagesOf(9104L));
        assertEquals(Collections.singletonList("P002：员工已反馈延期结果为“同意”，无需提醒确认。"), result.messagesOf(9105L));
        assertEquals(Collections.singletonList("P003：单据状态已变更为”审批通过“，无需提醒确认。"), result.messagesOf(9106L));
        assertEquals(0, reminders().length);
    }

    @Test
    public void billWithoutRunningProcessFailsAndCancelsTheOperation() {
        // Bill 9101 has a running process and 9103 does not. The error for 9103 fails the call and
        // leaves savedIds empty, yet the reminder for 9101 remains in the store.
        OperationExample.Result result = remind(Arrays.asList(9101L, 9103L), REASON);
        assertEquals(1, result.errors.size());
        // The primary key of the error comes back as a string, hence "9103" rather than 9103L.
        assertEquals("9103", result.errors.get(0).getPkValue());
        assertEquals("P003：流程异常", result.errors.get(0).getMessage());
        assertFalse(result.success);
        assertTrue(result.savedIds.isEmpty());
        assertEquals(1, reminders().length);
    }
}
