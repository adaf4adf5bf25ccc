/*
 * Drives the batch transfer plugins over the transferbatch fixture: save, submit,
 * submit-and-effect, approval agree and terminate. A batch bill keeps its rows in entryentity, and
 * each entry id also serves as the id for TransferOpTest.bill, change and seats. Those helpers are
 * what check per-entry status, person change records and head count seats. runOnBothDrafts first
 * enlarges staff row 4003, then runs the operation over both drafts and checks that the entries of
 * 6100 were handled. Without the larger staff count, 6100 fails on head count, as the submit test
 * without head count shows.
 */
package kd.hr.hdm.opplugin.transfer;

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
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.MemoryStore;
import kd.bos.threads.ThreadPools;
import kd.hr.hdm.example.OperationExample;

public class BatchTransferOpTest {

    /**
     * Entity key of the batch bill used by every run here.
     */
    static final String BATCH = "hdm_transferbatchbill";

    @Before
    public void load() throws Exception {
        OperationExample.loadData("example/transferbatch.json");
    }

    /**
     * Runs the plugin on the listed batch bills with no operation variables.
     */
    static OperationExample.Result run(AbstractOperationServicePlugIn plugin, String opKey, Long... ids) {
        return OperationExample.run(BATCH, plugin, opKey, Arrays.asList(ids), Collections.emptyMap());
    }

    /**
     * Returns the entry with the given id inside one batch bill, or null when that bill holds no
     * such row.
     */
    static DynamicObject entry(long batchId, long entryId) {
        return TransferOpTest.row(BATCH, batchId).getDynamicObjectCollection("entryentity").stream()
                .filter(row -> row.getLong("id") == entryId).findFirst().orElse(null);
    }

    /** The orgs of the head count seats a bill holds. */
    static List<Long> seatOrgs(long billId) {
        // Seats are found by bill id, so passing an entry id lists the seats of that entry's
        // transfer bill.
        return Arrays.stream(TransferOpTest.seats(billId))
                .map(seat -> seat.getLong("org.id")).collect(Collectors.toList());
    }

    /** Runs the operation on the drafts 6000 and 6100 (Dept A3 one seat larger): the entries of 6100 are handled too. */
    static void runOnBothDrafts(AbstractOperationServicePlugIn plugin, String opKey) {
        // Staff 4003 gets a count of 3 so the extra entry of draft 6100 finds a free seat;
        // otherwise 6100 fails for lack of head count.
        DynamicObject staff = TransferOpTest.row("haos_staff", 4003L);
        staff.set("staffcount", 3L);
        MemoryStore.get().save("haos_staff", staff);
        assertTrue(run(plugin, opKey, 6000L, 6100L).success);
        // Proof that 6100 was handled too: entry 6102 holds a seat in org 2021 and 6101 has a
        // pending change.
        assertEquals(Collections.singletonList(2021L), seatOrgs(6102));
        assertEquals("pending", TransferOpTest.change(6101).getString("status"));
    }

    static long superior(long entryId) {
        // Reads the fbasedataid id of the first row of the entry's arealitysuperior collection.
        return entry(6000, entryId).getDynamicObjectCollection("arealitysuperior").get(0).getLong("fbasedataid.id");
    }

    @Test
    public void saveSetsEntryDefaultsAndDirectSuperiors() {
        assertTrue(run(new BatchTransferSaveOp(), "save", 6000L).success);
        DynamicObject row = entry(6000, 6001);
        // Entry defaults on 6001: entry status A, transferstatus 0, main org 2001 and aempgroup
        // 1010.
        assertEquals("A", row.getString("entrybillstatus"));
        assertEquals("0", row.getString("transferstatus"));
        assertEquals(2001L, row.getLong("amainorg.id"));
        assertEquals(1010L, row.getLong("aempgroup"));
        // the head of the target dept, for a leader post the head of its parent org
        assertEquals(1006L, superior(6001));
        assertEquals(1005L, superior(6002));
        assertEquals(1006L, superior(6003));
        // no target org: no superior found, the one given stays
        assertEquals(1005L, superior(6004));
        // The superior already given is kept, not added to: the collection still holds one row.
        assertEquals(1, entry(6000, 6004).getDynamicObjectCollection("arealitysuperior").size());
    }

    @Test
    public void saveSetsTheEntryDefaultsOfEveryBatchBillOfTheCall() {
        // Both bills of the call get defaults, and 6101 still ends with a single superior.
        assertTrue(run(new BatchTransferSaveOp(), "save", 6000L, 6100L).success);
        assertEquals("A", entry(6100, 6102).getString("entrybillstatus"));
        assertEquals(2001L, entry(6100, 6102).getLong("amainorg.id"));
        assertEquals(1, entry(6100, 6101).getDynamicObjectCollection("arealitysuperior").size());
    }

    @Test
    public void submitSubmitsTheBillsOccupiesHeadCountAndCreatesPersonChanges() {
        assertTrue(run(new BatchTransferSubmitOp(), "submit", 6000L).success);
        assertEquals("B", TransferOpTest.row(BATCH, 6000L).getString("billstatus"));
        // Each of entries 6001 to 6004 reaches status B, transferstatus 1 and a pending change.
        for (long id = 6001; id <= 6004; id++) {
            assertEquals("B", TransferOpTest.bill(id).getString("billstatus"));
            assertEquals("1", TransferOpTest.bill(id).getString("transferstatus"));
            assertEquals("pending", TransferOpTest.change(id).getString("status"));
        }
        // Of these, seats are checked for 6001 and 6003, both in org 2012.
        assertEquals(Collections.singletonList(2012L), seatOrgs(6001));
        assertEquals(Collections.singletonList(2012L), seatOrgs(6003));
    }

    @Test
    public void submitWithoutHeadCountLeftFailsAndChangesNothing() {
        // Dept A3 has no seat left, so the submit fails with an exception naming the dept. Entry
        // 6101 keeps status A, holds no seat and gets no change.
        OperationExample.Result result = run(new BatchTransferSubmitOp(), "submit", 6100L);
        assertFalse(result.success);
        assertTrue(result.exception.getMessage().contains("Dept A3"));
        assertEquals("A", TransferOpTest.bill(6101).getString("billstatus"));
        assertTrue(seatOrgs(6101).isEmpty());
        assertNull(TransferOpTest.change(6101));
    }

    @Test
    public void submitHandlesEveryBatchBillOfTheCall() {
        runOnBothDrafts(new BatchTransferSubmitOp(), "submit");
        assertEquals("1", TransferOpTest.row(BATCH, 6100L).getString("issubmit"));
        assertEquals("1", TransferOpTest.bill(6102).getString("transferstatus"));
    }

    @Test
    public void submitEffectApprovesAndEffectsOnlyBillsDatedBeforeToday() {
        assertTrue(run(new BatchTransferSubmitEffectOp(), "submiteffect", 6000L).success);
        assertEquals("C", TransferOpTest.row(BATCH, 6000L).getString("billstatus"));
        assertEquals("2", TransferOpTest.bill(6002).getString("transferstatus"));
        // 6001 is dated before today and takes effect: depemp 1201 moves to org 2012 and its
        // change becomes effective.
        assertEquals("1", TransferOpTest.bill(6001).getString("transfereffectstatus"));
        assertEquals(2012L, TransferOpTest.row("hrpi_depemp", 1201L).getLong("adminorg.id"));
        assertEquals("effective", TransferOpTest.change(6001).getString("status"));
        // dated today or later: a person change only
        assertEquals("0", TransferOpTest.bill(6002).getString("transfereffectstatus"));
        assertEquals("pending", TransferOpTest.change(6002).getString("status"));
        assertEquals(2011L, TransferOpTest.row("hrpi_depemp", 1202L).getLong("adminorg.id"));
        // Entry 6003 keeps its seat in org 2012 after the effect run.
        assertEquals(Collections.singletonList(2012L), seatOrgs(6003));
    }

    @Test
    public void submitEffectTakesEffectOnlyAfterTheTransaction() {
        // One-slot array so the anonymous subclass can hand back the value it read.
        String[] atTransactionEnd = new String[1];
        assertTrue(run(new BatchTransferSubmitEffectOp() {
            @Override
            public void endOperationTransaction(EndOperationTransactionArgs args) {
                // awaitAll runs before the read. The status is still 0 at transaction end and only
                // 1 after the run, which shows the effect comes after the transaction.
                ThreadPools.awaitAll();
                atTransactionEnd[0] = TransferOpTest.bill(6001).getString("transfereffectstatus");
            }
        }, "submiteffect", 6000L).success);
        assertEquals("0", atTransactionEnd[0]);
        assertEquals("1", TransferOpTest.bill(6001).getString("transfereffectstatus"));
    }

    @Test
    public void submitEffectHandlesEveryBatchBillOfTheCall() {
        runOnBothDrafts(new BatchTransferSubmitEffectOp(), "submiteffect");
        assertEquals("C", TransferOpTest.row(BATCH, 6100L).getString("billstatus"));
        assertEquals("2", TransferOpTest.bill(6102).getString("transferstatus"));
    }

    @Test
    public void approvalOccupiesForNewRowsAndMovesTheSeatsOfChangedRows() {
        assertTrue(run(new BatchTransferApprovalAgreeOp(), "agree", 6200L).success);
        // Approving 6200 gives seats in org 2012 to 6201 and 6203, and seat 4101 keeps occupytype
        // NEW.
        assertEquals(Collections.singletonList(2012L), seatOrgs(6201));
        assertEquals(Collections.singletonList(2012L), seatOrgs(6203));
        assertEquals("NEW", TransferOpTest.row("haos_staffoccupy", 4101L).getString("occupytype"));
    }

    @Test
    public void approvalRefusesNewOrChangedRowsWithoutHeadCount() {
        // the stored row 6203 now moves into the full dept of the new row 6301
        DynamicObject batch = TransferOpTest.row(BATCH, 6200L);
        // Entry index 2 of 6200 is its stored row 6203; copying the org of 6301 onto it sends both
        // rows into Dept A3.
        batch.getDynamicObjectCollection("entryentity").get(2).set("arealityorg", entry(6300, 6301).get("arealityorg"));
        MemoryStore.get().save(BATCH, batch);
        OperationExample.Result result = run(new BatchTransferApprovalAgreeOp(), "agree", 6200L, 6300L);
        assertFalse(result.success);
        // Both bills report the Dept A3 refusal and nothing is saved. 6301 and 6201 take no seat,
        // and 6203 keeps its old seat in org 2011.
        assertEquals(1, result.messagesOf(6300L).size());
        assertTrue(result.messagesOf(6300L).get(0).contains("Dept A3"));
        assertTrue(result.messagesOf(6200L).get(0).contains("Dept A3"));
        assertTrue(result.savedIds.isEmpty());
        assertTrue(seatOrgs(6301).isEmpty());
        assertTrue(seatOrgs(6201).isEmpty());
        assertEquals(Collections.singletonList(2011L), seatOrgs(6203));
    }

    @Test
    public void terminateRefusesDraftsAndBillsWithEffectiveOrTerminatedEntries() {
        assertEquals(Collections.singletonList("暂存的调动单不能终止。"), run(new BatchTransferTerminateOp(), "terminate", 6000L).messagesOf(6000L));
        List<String> refused = run(new BatchTransferTerminateOp(), "terminate", 6500L).messagesOf(6500L);
        // The refusals of one bill's rows are joined with a newline into one message: row 1 is
        // already effective and row 2 already terminated.
        assertEquals(Collections.singletonList("第1行：调动单已生效，不能终止。\n第2行：调动单已终止。"), refused);
        // Bill 6200 raises neither refusal, so its terminate succeeds.
        assertTrue(run(new BatchTransferTerminateOp(), "terminate", 6200L).success);
    }
}
