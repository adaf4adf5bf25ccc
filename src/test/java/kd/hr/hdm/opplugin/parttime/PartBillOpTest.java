/*
 * Tests the single part-time bill plugins for submit, submit-and-effect, workflow events and
 * discard on in-memory example data, and provides the static helpers that BatchPartOpTest and
 * ParttimeRuleTest import. Each test loads example/parttime.json first and runs a plugin through
 * OperationExample.run. It then reads the stored bill, the person-change records and the part-time
 * employment record back from MemoryStore. Expected messages are compared word for word, so
 * changing a message text breaks these tests.
 */
package kd.hr.hdm.opplugin.parttime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.example.OperationExample;

public class PartBillOpTest {

    /**
     * Entity name of the single part-time bill, shared with the other test classes.
     */
    static final String BILL = "hdm_parttimeapplybill";

    @Before
    public void load() throws Exception {
        OperationExample.loadData("example/parttime.json");
    }

    /**
     * vars holds at most one variable as key=value, or null for none; ids are the bills the
     * operation runs on.
     */
    static OperationExample.Result run(String entity, AbstractOperationServicePlugIn plugin, String key, String vars,
                                       Long... ids) {
        Map<String, String> variables = new HashMap<>();
        if (vars != null) {
            // Splitting on '=' uses only the first two parts. So "failIds=[9009]" gives key
            // failIds and value [9009], while a value containing its own '=' is cut short.
            variables.put(vars.split("=")[0], vars.split("=")[1]);
        }
        return OperationExample.run(entity, plugin, key, Arrays.asList(ids), variables);
    }

    static DynamicObject row(String entity, long id) {
        return MemoryStore.get().loadById(entity, id);
    }

    /** the person-change states of a bill, in order */
    static String changes(long billId) {
        // Records are appended in query order with a space after each, then trimmed. Two records
        // read as "scheduled effected", and a single one as just its state.
        StringBuilder states = new StringBuilder();
        for (DynamicObject record : MemoryStore.get().query("hpfs_perchgrecord", new QFilter("bill", "=", billId))) {
            states.append(record.getString("state")).append(' ');
        }
        return states.toString().trim();
    }

    static DynamicObject partTimeEmployment(long billId) {
        // Finds the part-time employment record whose sourcebill is the bill id; the tests expect
        // null when the bill has not taken effect.
        return MemoryStore.get().queryOne("hrpi_depemp", new QFilter("sourcebill", "=", billId));
    }

    @Test
    public void submitRefusesStatusFileQuitAndCrossAndSchedulesTheRest() {
        // Five bills are submitted together; only 9001 is saved, and each refused bill gets
        // exactly one message.
        OperationExample.Result result = run(BILL, new PartBillSubmitOp(), "submit", null, 9001L, 9002L, 9004L, 9005L, 9007L);
        assertEquals(Collections.singletonList(9001L), result.savedIds);
        for (long refused : new long[]{9002L, 9004L, 9005L, 9007L}) {
            assertEquals(1, result.messagesOf(refused).size());
        }
        assertEquals("兼职人员的人事档案已变更，请重新选择兼职人员。", result.messagesOf(9002L).get(0));
        assertTrue(result.messagesOf(9004L).get(0).contains("兼职期间不能交叉"));
        assertEquals("该员工已离职，不能发起兼职。", result.messagesOf(9005L).get(0));
        assertEquals("scheduled", changes(9001L));
    }

    @Test
    public void importSubmitEndsAtTheLicenceRefusal() {
        // With batchimport=true no bill is saved. Each id below shows one refusal: the licence
        // check, a date in quotes, a repeated post, a wrong business type or data permission.
        OperationExample.Result result = run(BILL, new PartBillSubmitOp(), "submit", "batchimport=true",
                9001L, 9003L, 9011L, 9012L, 9013L, 9015L);
        assertTrue(result.savedIds.isEmpty());
        assertEquals("人员“张三”未通过许可校验，不能发起兼职。", result.messagesOf(9001L).get(0));
        assertTrue(result.messagesOf(9003L).get(0).contains("许可"));
        assertTrue(result.messagesOf(9012L).get(0).contains("“2018-05-01”"));
        assertEquals("该员工在同一兼职部门和任职上重复兼职。", result.messagesOf(9015L).get(0));
        assertEquals("当前兼职操作不属于“兼职”人事业务类型或使用状态不为“可用”，请重新填写。",
                result.messagesOf(9011L).get(0));
        assertEquals("导入失败，该兼职部门不在您的数据权限范围内。", result.messagesOf(9013L).get(0));
    }

    @Test
    public void hrImportSubmitChecksPositionTypeAndEntryDateThenTheLicence() {
        // The hr_import source adds checks on position type and entry date, as the refusals of
        // 9012 and 9016 show, besides the licence check of 9001.
        OperationExample.Result result = run(BILL, new PartBillSubmitOp(), "submit", "source=hr_import", 9001L, 9012L, 9016L, 9017L);
        assertTrue(result.savedIds.isEmpty());
        assertTrue(result.messagesOf(9001L).get(0).contains("许可"));
        assertTrue(result.messagesOf(9012L).get(0).contains("“2015-06-01”"));
        assertEquals("所选任职类型的任职不能为空。", result.messagesOf(9016L).get(0));
        // 9017's person has no employee file: refused alone or beside others, never passed unchecked
        List<String> noFile = Collections.singletonList("该员工不符合发起兼职业务的条件，请核实。");
        assertEquals(noFile, result.messagesOf(9017L));
        assertEquals(noFile, run(BILL, new PartBillSubmitOp(), "submit", "source=hr_import", 9017L).messagesOf(9017L));
    }

    @Test
    public void submitAndEffectSplitsByEffectDate() {
        OperationExample.Result result = run(BILL, new PartBillSubmitAndEffectOp(), "submiteffect", null,
                9001L, 9003L, 9006L, 9007L);
        // Of the four bills, only 9007 is left out of the saved ids.
        assertEquals(Arrays.asList(9001L, 9003L, 9006L), result.savedIds);
        // today-5 and today take effect: the version reference turns to its business id, the job gets a dark position
        assertEquals(5003L, row(BILL, 9001L).getLong("aposition.id"));
        assertEquals("1", row(BILL, 9001L).getString("parttimestatus"));
        DynamicObject darkPosition = row("hbpm_positionhr", row(BILL, 9003L).getLong("aposition.id"));
        assertTrue(darkPosition.getBoolean("isdark"));
        assertEquals(3001L, darkPosition.getLong("adminorg.id"));
        assertEquals(4002L, partTimeEmployment(9003L).getLong("job.id"));
        assertEquals("effected", changes(9001L));
        // today+30 is only scheduled
        assertEquals("scheduled", changes(9006L));
        assertEquals(null, partTimeEmployment(9006L));
    }

    @Test
    public void unsubmitAndRejectToSubmitDiscardTheScheduledChange() throws Exception {
        // LinkedHashMap keeps unsubmit before wfrejecttosubmit, so the loop runs in a fixed order.
        Map<String, AbstractOperationServicePlugIn> plugins = new LinkedHashMap<>();
        plugins.put("unsubmit", new UnSubmitOp());
        plugins.put("wfrejecttosubmit", new WFRejectToSubmitOp());
        for (Map.Entry<String, AbstractOperationServicePlugIn> plugin : plugins.entrySet()) {
            // Data is reloaded inside the loop so the second operation starts from the same
            // scheduled changes as the first.
            OperationExample.loadData("example/parttime.json");
            run(BILL, plugin.getValue(), plugin.getKey(), null, 9007L, 9008L);
            assertEquals("discarded", changes(9007L));
            assertEquals("discarded", changes(9008L));
            // 9009 is not in the run and must keep its scheduled change.
            assertEquals("scheduled", changes(9009L));
        }
    }

    @Test
    public void auditNotPassEndsThePartTimeAndDiscardsTheChange() {
        // Not passing sets parttimestatus to -1 on 9009 and discards the change of 9008.
        run(BILL, new WFAuditNotPassOp(), "wfauditnotpass", null, 9008L, 9009L);
        assertEquals("-1", row(BILL, 9009L).getString("parttimestatus"));
        assertEquals("discarded", changes(9008L));
    }

    @Test
    public void auditPendingMarksTheWorkflow() {
        run(BILL, new WFAuditPendingOp(), "wfauditpending", null, 9007L, 9008L);
        assertTrue(row(BILL, 9007L).getBoolean("isexistsworkflow"));
        assertTrue(row(BILL, 9008L).getBoolean("isexistsworkflow"));
    }

    @Test
    public void auditPassEffectsOnlyBillsDueByToday() {
        run(BILL, new WFAuditPassOp(), "wfauditpass", null, 9008L, 9009L);
        DynamicObject due = row(BILL, 9008L);
        // 9008 is due, so it ends C|C|1 with an effected change, a position whose stdposition is
        // 4501 and an employment record for person 1002.
        assertEquals("C|C|1", due.getString("billstatus") + "|" + due.getString("auditstatus") + "|" + due.getString("parttimestatus"));
        assertEquals(4501L, row("hbpm_positionhr", due.getLong("aposition.id")).getLong("stdposition.id"));
        assertEquals("effected", changes(9008L));
        assertEquals(1002L, partTimeEmployment(9008L).getLong("person.id"));
        DynamicObject later = row(BILL, 9009L);
        // 9009 is approved but not yet due, so its status stays 0 and its change stays scheduled.
        assertEquals("C|0", later.getString("billstatus") + "|" + later.getString("parttimestatus"));
        assertEquals("scheduled", changes(9009L));
    }

    @Test
    public void discardEndsTheFlowOfATerminableBill() {
        // Discarding 9007 sets F|F|-1, abandons workflow instance 9901, terminates task 9911 and
        // discards the change.
        OperationExample.Result result = run(BILL, new PartBillDiscardOp(), "discard", null, 9007L);
        assertTrue(result.success);
        DynamicObject bill = row(BILL, 9007L);
        assertEquals("F|F|-1", bill.getString("billstatus") + "|" + bill.getString("auditstatus") + "|" + bill.getString("parttimestatus"));
        assertEquals("abandoned", row("wf_processinstance", 9901L).getString("state"));
        assertEquals("terminated", row("hssc_task", 9911L).getString("state"));
        assertEquals("discarded", changes(9007L));
    }

    @Test
    public void discardRefusesAnEffectedBillAndTheFailIds() {
        // An effected bill alone fails the discard and keeps status C.
        OperationExample.Result single = run(BILL, new PartBillDiscardOp(), "discard", null, 9010L);
        assertFalse(single.success);
        assertEquals(1, single.messagesOf(9010L).size());
        assertEquals("C", row(BILL, 9010L).getString("billstatus"));
        // The failIds variable marks 9009, which gets one message and keeps status D, while 9007
        // and 9008 are saved.
        OperationExample.Result several = run(BILL, new PartBillDiscardOp(), "discard", "failIds=[9009]", 9007L, 9008L, 9009L);
        assertEquals(Arrays.asList(9007L, 9008L), several.savedIds);
        assertEquals(1, several.messagesOf(9009L).size());
        assertEquals("D", row(BILL, 9009L).getString("billstatus"));
    }
}
