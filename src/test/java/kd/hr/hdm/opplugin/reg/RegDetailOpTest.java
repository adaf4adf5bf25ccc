/*
 * Tests the inquiry (ask) and evaluation (exam) detail operations. The remind operations replace a
 * detail's notice with a new message, and the unsubmit operations withdraw a detail row. Every
 * test reloads the reg fixture, runs a plugin through the run wrapper and reads rows back by
 * entity and id with row. It follows a detail's message field to its msg_message row to inspect
 * the notice. The last test drives RegAskUnSubmitValidator directly to see what it writes into the
 * OperateOption it was given.
 */
package kd.hr.hdm.opplugin.reg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.MemoryStore;
import kd.hr.hdm.example.OperationExample;
import kd.hr.hdm.opplugin.reg.validator.RegAskUnSubmitValidator;

/**
 * Inquiry and evaluation details: reminders and withdrawals.
 */
public class RegDetailOpTest {

    /**
     * Entity key of the inquiry detail rows, whose message field holds the id of their current
     * notice.
     */
    private static final String ASK = "hdm_regaskdetail";

    /**
     * Entity key of the evaluation detail rows, checked the same way as ASK by the exam plugins.
     */
    private static final String EXAM = "hdm_regexamdetail";

    @Before
    public void load() throws Exception {
        OperationExample.loadData("example/reg.json");
    }

    /**
     * Loads one row by id; the unsubmit tests expect null here once a detail has been withdrawn.
     */
    private static DynamicObject row(String entity, long id) {
        return MemoryStore.get().loadById(entity, id);
    }

    /**
     * Pass-through so that every call lists entity, plugin, operation key, ids and variables in
     * the same order.
     */
    private static OperationExample.Result run(String entity, Object plugin, String opKey, List<Long> ids,
                                              Map<String, String> variables) {
        return OperationExample.run(entity, plugin, opKey, ids, variables);
    }

    @Test
    public void askRemindReplacesTheOldNoticeAndUsesTheSelfTemplateForTheOwnUser() {
        // Detail 6001 is for another user and 6002 for the current one, so the two get different
        // templates. The old notice 8001 ends up marked deleted.
        OperationExample.Result result = run(ASK, new RegAskRemindOp(), "remind", Arrays.asList(6001L, 6002L), Collections.emptyMap());
        assertTrue(result.success);
        DynamicObject other = row("msg_message", row(ASK, 6001L).getLong("message"));
        assertEquals("hdm_regask_other_urge", other.getString("template"));
        assertEquals("[7002]", other.getString("receivers"));
        // The reply link carries the reply form id, the detail id 6001 and the ermanfile value
        // 3001, and it is compared as one exact string.
        assertEquals("http://localhost:8080/?formId=hdm_regaskreply&detailId=6001&ermanfile=3001", other.getString("url"));
        DynamicObject self = row("msg_message", row(ASK, 6002L).getLong("message"));
        assertEquals("hdm_regask_yourself_urge", self.getString("template"));
        assertEquals("sent", self.getString("state"));
        assertEquals("deleted", row("msg_message", 8001L).getString("state"));
    }

    @Test
    public void examRemindSavesTheNewNoticeOnTheExamDetail() {
        OperationExample.Result result = run(EXAM, new RegExamRemindOp(), "remind", Arrays.asList(6101L, 6102L), Collections.emptyMap());
        assertTrue(result.success);
        DynamicObject notice = row("msg_message", row(EXAM, 6101L).getLong("message"));
        assertEquals("hdm_regexam_other_urge", notice.getString("template"));
        assertEquals("http://localhost:8080/?formId=hdm_regexamreply&detailId=6101&ermanfile=3001", notice.getString("url"));
        assertEquals("hdm_regexam_yourself_urge", row("msg_message", row(EXAM, 6102L).getLong("message")).getString("template"));
        assertEquals("deleted", row("msg_message", 8101L).getString("state"));
        // The exam remind must leave the count of inquiry detail rows at five.
        assertEquals(5, MemoryStore.get().query(ASK).length);
    }

    @Test
    public void remindValidatorsRefuseStoppedProcessesAndHandledTasks() {
        // Only 6001 passes, since 6003 is already handled and 6004 belongs to an employee whose
        // status stopped the inquiry. savedIds therefore holds 6001 alone and msg_message has
        // three rows afterwards.
        OperationExample.Result several = run(ASK, new RegAskRemindOp(), "remind", Arrays.asList(6001L, 6003L, 6004L), Collections.emptyMap());
        // The doubled full stop is part of the expected text, because messages are compared
        // exactly.
        assertEquals(Collections.singletonList("“Chen Jie，P002”的“Manager Li，U002”问询：当前问询任务已处理，无法执行“催办”操作。。"),
                several.messagesOf(6003L));
        assertEquals(Collections.singletonList("“Zhao Lei，P003”的“Manager Li，U002”问询：员工当前业务状态为“已转正”，问询终止，无法执行催办。。"),
                several.messagesOf(6004L));
        assertEquals(Collections.singletonList(6001L), several.savedIds);
        assertEquals(3, MemoryStore.get().query("msg_message").length);
        // The exam refusal is compared without the person-and-inquirer prefix that the ask
        // refusals above carry.
        OperationExample.Result single = run(EXAM, new RegExamRemindOp(), "remind", Collections.singletonList(6103L), Collections.emptyMap());
        assertEquals(Collections.singletonList("当前考评任务已处理，无法执行“催办”操作。"), single.messagesOf(6103L));
    }

    @Test
    public void unSubmitWithdrawsTheTaskAndItsNotice() {
        // The detail to withdraw is named by the CURRENT_SELECT_ROW_ID variable as a string, while
        // the operation itself runs on result row 5001.
        OperationExample.Result ask = run("hdm_regaskresult", new RegAskUnSubmitOp(), "unsubmit", Collections.singletonList(5001L),
                Collections.singletonMap("CURRENT_SELECT_ROW_ID", "6002"));
        assertTrue(ask.success);
        assertNull(row(ASK, 6002L));
        assertEquals("deleted", row("msg_message", 8001L).getString("state"));
        OperationExample.Result exam = run("hdm_regexamresult", new RegExamUnSubmitOp(), "unsubmit", Collections.singletonList(5101L),
                Collections.singletonMap("CURRENT_SELECT_ROW_ID", "6102"));
        assertTrue(exam.success);
        assertNull(row(EXAM, 6102L));
    }

    @Test
    public void unSubmitRefusesAnsweredOrSupersededTasks() {
        // 6003 is answered and 6005 superseded; both get the same refusal, the call fails and the
        // detail row survives.
        for (String detailId : Arrays.asList("6003", "6005")) {
            OperationExample.Result result = run("hdm_regaskresult", new RegAskUnSubmitOp(), "unsubmit", Collections.singletonList(5001L),
                    Collections.singletonMap("CURRENT_SELECT_ROW_ID", detailId));
            assertEquals(Collections.singletonList("当前问询任务已处理，无法执行“撤回”操作。"), result.messagesOf(5001L));
            assertFalse(result.success);
            assertNotNull(row(ASK, Long.parseLong(detailId)));
        }
        OperationExample.Result exam = run("hdm_regexamresult", new RegExamUnSubmitOp(), "unsubmit", Collections.singletonList(5102L),
                Collections.singletonMap("CURRENT_SELECT_ROW_ID", "6103"));
        assertEquals(Collections.singletonList("当前考评任务已处理，无法执行“撤回”操作。"), exam.messagesOf(5102L));
    }

    @Test
    public void unSubmitValidatorPassesOnThePrimaryFileEvenWhenItRefuses() {
        // The option is built here so the test can read back what the validator stores in it.
        OperateOption option = OperateOption.create();
        option.setVariableValue("CURRENT_SELECT_ROW_ID", "6005");
        RegAskUnSubmitValidator validator = new RegAskUnSubmitValidator();
        // Initialized with result row 5001 while 6005, a detail the validator refuses, is
        // selected.
        validator.initialize(new ExtendedDataEntity[]{new ExtendedDataEntity(row("hdm_regaskresult", 5001L))}, option, "unsubmit");
        validator.validate();
        assertEquals(1, validator.getMessages().size());
        // Despite the refusal, ermanfile 3001 has been written into the option, so the value is
        // set whether or not validation passes.
        assertEquals("3001", option.getVariableValue("ermanfile"));
    }
}
