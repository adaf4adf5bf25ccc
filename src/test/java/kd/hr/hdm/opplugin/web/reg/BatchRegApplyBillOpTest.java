/*
 * Tests the batch regularisation bill operations on save, submit and submit-and-effect, reading
 * results straight from the in-memory store that @Before reloads from the regbatch example. The
 * static helpers run one bill with no options, read and write single rows and collect sent queue
 * messages; RegAskSubmitOpTest reuses them.
 */
package kd.hr.hdm.opplugin.web.reg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.example.OperationExample;

public class BatchRegApplyBillOpTest {

    @Before
    public void load() throws Exception {
        OperationExample.loadData("example/regbatch.json");
    }

    /**
     * Runs the plugin's operation on one id with an empty option map and returns the result
     * holding success, saved ids, messages and any exception.
     */
    static OperationExample.Result run(String entity, Object plugin, String opKey, long id) {
        return OperationExample.run(entity, plugin, opKey, Collections.singletonList(id), Collections.emptyMap());
    }

    static DynamicObject row(String entity, long id) {
        return MemoryStore.get().loadById(entity, id);
    }

    /**
     * Read, change and save back, so the next operation run sees the new value.
     */
    static void set(String entity, long id, String field, Object value) {
        DynamicObject stored = row(entity, id);
        stored.set(field, value);
        MemoryStore.get().save(entity, stored);
    }

    /**
     * Bodies of every mq_message row in query order; an empty list means nothing was sent.
     */
    static List<String> messages() {
        return Arrays.stream(MemoryStore.get().query("mq_message")).map(message -> message.getString("body"))
                .collect(Collectors.toList());
    }

    @Test
    public void saveFillsEachRowAndMovesTheProcessRecordsTo1010() {
        assertTrue(run("hdm_regbatchbill", new BatchRegApplyBillSaveOp(), "save", 5002L).success);
        // Entry row index 1, the second one, is filled with person 1005 and status 1010.
        DynamicObject row = row("hdm_regbatchbill", 5002L).getDynamicObjectCollection("entryentity").get(1);
        assertEquals(1005L, row.getLong("person.id"));
        assertEquals("1010", row.getString("regstatus"));
        assertEquals("1010", row("hdm_regprocess", 9004L).getString("regstatus"));
        // The save also creates a process record for employment 2005, with person 1005 and
        // ishrstart set.
        DynamicObject created = MemoryStore.get().queryOne("hdm_regprocess", new QFilter("bemployee", "=", 2005L));
        assertEquals(1005L, created.getLong("person_id"));
        assertTrue(created.getBoolean("ishrstart"));
    }

    @Test
    public void saveOfAnEmptyBatchFailsAndChangesNothing() {
        // Batch 5003 is the empty one: the save fails with IndexOutOfBoundsException and process
        // record 9004 keeps status 1040.
        OperationExample.Result result = run("hdm_regbatchbill", new BatchRegApplyBillSaveOp(), "save", 5003L);
        assertFalse(result.success);
        assertTrue(result.exception instanceof IndexOutOfBoundsException);
        assertEquals("1040", row("hdm_regprocess", 9004L).getString("regstatus"));
    }

    @Test
    public void submitMarksTheBatchAndSubmitsEachSingleBill() {
        assertTrue(run("hdm_regbatchbill", new BatchRegApplyBillSubmitOp(), "submit", 5001L).success);
        assertEquals("1", row("hdm_regbatchbill", 5001L).getString("issubmit"));
        // Each single bill 6001 to 6003 must be submitted (status B) with its cross data at 1010.
        for (long id = 6001L; id <= 6003L; id++) {
            assertEquals("B", row("hdm_regbasebill", id).getString("billstatus"));
            DynamicObject cross = MemoryStore.get().queryOne("hrpi_crossdata", new QFilter("bizbill", "=", id));
            assertEquals("1010", cross.getString("bizstatus"));
        }
        assertEquals("B", row("hdm_regprocess", 9002L).getString("billstatus"));
    }

    @Test
    public void submitAndEffectTakesEffectWaitsOrPostponesByRegStatus() {
        // The three single bills of batch 5001 take three paths by their reg status, checked in
        // turn below.
        assertTrue(run("hdm_regbatchbill", new BatchRegApplyBillSubmitEffectOp(), "submiteffect", 5001L).success);
        // effect date passed: regularised and in effect
        assertEquals("1040", row("hdm_regbasebill", 6001L).getString("regstatus"));
        assertEquals("1", row("hdm_regbasebill", 6001L).getString("syncstatus"));
        // The employee file of the bill in effect gets labour relation status 3120.
        assertEquals(3120L, row("hspm_ermanfile", 3001L).getLong("laborrelstatus_id"));
        // effect date to come: waits for it
        assertEquals("1020", row("hdm_regprocess", 9002L).getString("billregstatus"));
        assertEquals("-2", row("hdm_regbasebill", 6002L).getString("syncstatus"));
        assertNull(row("hspm_ermanfile", 3002L).getDate("regulardate"));
        // postponed: the probation is extended
        assertEquals("1010", row("hdm_regbasebill", 6003L).getString("regstatus"));
        assertEquals(8L, row("hrpi_employee", 2003L).getLong("probation"));
        DynamicObject row = row("hdm_regbatchbill", 5001L).getDynamicObjectCollection("entryentity").get(2);
        // The third entry row records the postponement as bill type "2" with entry status C.
        assertEquals("2", row.getString("regbilltype"));
        assertEquals("C", row.getString("entrybillstatus"));
    }
}
