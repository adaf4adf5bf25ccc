/*
 * Tests RegAppBillOp and BatchRegAppBillOp on regularisation bills: save, submit,
 * submit-and-effect, the regApplyList findings and the batch import checks. The store is reloaded
 * from the regbill example before each test; run turns "key=value" strings into operation
 * variables and rowOf finds one row by an id field. Its helpers and ENTITY are imported by other
 * tests in this package.
 */
package kd.hr.hdm.opplugin.web.reg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.example.OperationExample;

public class RegAppBillOpTest {

    static final String ENTITY = "hdm_regbasebill";

    @Before
    public void load() throws Exception {
        OperationExample.loadData("example/regbill.json");
    }

    /**
     * Each variable is split at '=', taking part 0 as key and part 1 as value, so
     * "batchimport=true" gives key batchimport and value true; a string without '=' throws
     * ArrayIndexOutOfBoundsException.
     */
    static OperationExample.Result run(Object plugin, String key, List<Long> ids, String... variables) {
        Map<String, String> options = new HashMap<>();
        for (String variable : variables) {
            options.put(variable.split("=")[0], variable.split("=")[1]);
        }
        return OperationExample.run(ENTITY, plugin, key, ids, options);
    }

    static DynamicObject row(String entity, long id) {
        return MemoryStore.get().loadById(entity, id);
    }

    /**
     * Filters one long field for equality; returns null when no row matches, which the refused
     * save relies on.
     */
    static DynamicObject rowOf(String entity, String field, long id) {
        return MemoryStore.get().queryOne(entity, new QFilter(field, "=", id));
    }

    @Test
    public void saveMovesTheProcessRecordTo1010AndRefusesAPersonWithABillInProcess() {
        // Saving bill 602 moves process record 702 to 1010.
        assertTrue(run(new RegAppBillOp(), "save", Collections.singletonList(602L)).success);
        assertEquals("1010", row("hdm_regprocess", 702L).getString("regstatus"));

        // The person of bill 604 already has a bill in process, so the save throws with the
        // generic contact-admin message and creates no process record for employment 24.
        OperationExample.Result refused = run(new RegAppBillOp(), "save", Collections.singletonList(604L));
        assertEquals("勾选的数据存在异常，请联系管理员处理", refused.exception.getMessage());
        assertNull(rowOf("hdm_regprocess", "bemployee", 24L));
        // the person lock was released: the bill of another person still saves
        assertTrue(run(new RegAppBillOp(), "save", Collections.singletonList(601L)).success);
    }

    @Test
    public void submitSubmitsAndUpdatesEffectAndCrossData() {
        // Submit sets bill status B on both the bill and its process record, cross data to 1010,
        // and the trace to 1010.
        assertTrue(run(new RegAppBillOp(), "submit", Collections.singletonList(601L)).success);
        assertEquals("B", row(ENTITY, 601L).getString("billstatus"));
        assertEquals("B", row("hdm_regprocess", 701L).getString("billstatus"));
        assertEquals("1010", rowOf("hrpi_crossdata", "bizbill", 601L).getString("bizstatus"));
        assertEquals("1010", rowOf("hdm_regtrace", "regbill", 601L).getString("tracestatus"));
    }

    @Test
    public void regApplyListRefusesEachFindingWithItsTitle() {
        // With the regApplyList variable each finding comes back as a message ending in CRLF, and
        // only 601 is saved.
        OperationExample.Result result = run(new RegAppBillOp(), "submit", Arrays.asList(601L, 604L, 606L),
                "regApplyList=regApplyList");
        assertEquals(Collections.singletonList("员工已有在途的转正单REG605，不能重复发起。\r\n"), result.messagesOf(604L));
        assertEquals(Collections.singletonList("员工不在试用期，不能发起转正。\r\n"), result.messagesOf(606L));
        assertEquals(Collections.singletonList(601L), result.savedIds);
    }

    @Test
    public void submitEffectTakesEffectWaitsOrIsPostponedByItsStatus() {
        // Bill 601 takes effect: status 1040, sync status 1 and labour relation 3120 on its file.
        run(new RegAppBillOp(), "submiteffect", Collections.singletonList(601L));
        assertEquals("1040", row(ENTITY, 601L).getString("regstatus"));
        assertEquals("1", row(ENTITY, 601L).getString("syncstatus"));
        assertEquals(3120L, row("hspm_ermanfile", 41L).getLong("laborrelstatus.id"));

        // Bill 602 waits for its date: the process goes to 1020 and the file keeps labour relation
        // 3110.
        run(new RegAppBillOp(), "submiteffect", Collections.singletonList(602L));
        assertEquals("1020", row("hdm_regprocess", 702L).getString("billregstatus"));
        assertEquals(3110L, row("hspm_ermanfile", 42L).getLong("laborrelstatus.id"));

        // Bill 603 is postponed: it stays at 1010 and employee 23's probation becomes 5.
        run(new RegAppBillOp(), "submiteffect", Collections.singletonList(603L));
        assertEquals("1010", row(ENTITY, 603L).getString("regstatus"));
        assertEquals(5L, row("hrpi_employee", 23L).getLong("probation"));

        run(new RegAppBillOp(), "submiteffect", Collections.singletonList(606L));
        assertEquals("1050", row(ENTITY, 606L).getString("regstatus"));
    }

    @Test
    public void batchImportEndsAtTheLicenceRefusal() {
        // Under batch import, 601's and 602's messages are checked only by a pattern of the
        // person's name followed by their code, and no bill is saved.
        OperationExample.Result result = run(new RegAppBillOp(), "save", Arrays.asList(601L, 602L, 606L),
                "batchimport=true");
        assertTrue(result.messagesOf(601L).get(0).matches(".*Zhang Wei.*P011.*"));
        assertTrue(result.messagesOf(602L).get(0).matches(".*Li Na.*P012.*"));
        // 606's person is no longer on probation, so it is refused before the licence check (RegAppBillValidator_2)
        assertEquals(Collections.singletonList(
                "\u8be5\u5458\u5de5\u4e0d\u7b26\u5408\u53d1\u8d77\u8f6c\u6b63\u4e1a\u52a1\u7684\u6761\u4ef6\uff0c\u8bf7\u6838\u5b9e\u3002"),
                result.messagesOf(606L));
        assertTrue(result.savedIds.isEmpty());
    }

    @Test
    public void batchImportFlagsABillWithoutStatusOrPrimaryFileAndChecksTheBillsAfterIt() {
        // The expected refusal text, shared by both rounds and both bills.
        List<String> notMet = Collections.singletonList(
                "\u8be5\u5458\u5de5\u4e0d\u7b26\u5408\u53d1\u8d77\u8f6c\u6b63\u4e1a\u52a1\u7684\u6761\u4ef6\uff0c\u8bf7\u6838\u5b9e\u3002");
        DynamicObject file = row("hspm_ermanfile", 41L);
        // 601's person first loses the labour relation status record, then the primary file too
        for (String field : new String[] {"laborrelstatus_id", "isprimary"}) {
            // The file object is not reloaded, so the second round keeps the 3999 status from the
            // first and adds isprimary false.
            file.set(field, field.equals("isprimary") ? Boolean.FALSE : 3999L);
            MemoryStore.get().save("hspm_ermanfile", file);
            OperationExample.Result result = run(new RegAppBillOp(), "save", Arrays.asList(601L, 606L), "batchimport=true");
            assertEquals(notMet, result.messagesOf(601L));
            // Bill 606 gets the same message in both rounds, so flagging 601 does not stop the
            // check of the bill after it.
            assertEquals(notMet, result.messagesOf(606L));
        }
    }

    @Test
    public void batchSubmitEffectDispatchesEachBillByItsStatus() {
        // The batch plugin sends each bill down its own path by status; 604 and 606 are refused,
        // and 604 stays a draft (A).
        OperationExample.Result result = run(new BatchRegAppBillOp(), "submiteffect",
                Arrays.asList(601L, 602L, 603L, 604L, 606L), "regApplyList=regApplyList");
        assertEquals(Arrays.asList(601L, 602L, 603L), result.savedIds);
        assertEquals("1040", row(ENTITY, 601L).getString("regstatus"));
        assertEquals("1020", row(ENTITY, 602L).getString("regstatus"));
        assertEquals(5L, row("hrpi_employee", 23L).getLong("probation"));
        // The postponed bill is marked with bill type "2".
        assertEquals("2", row(ENTITY, 602L).getString("regbilltype"));
        assertEquals("A", row(ENTITY, 604L).getString("billstatus"));
    }
}
