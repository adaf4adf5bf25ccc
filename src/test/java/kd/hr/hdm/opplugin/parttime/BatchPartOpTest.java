/*
 * Runs the batch part-time operation plugins against in-memory example data and checks the batch
 * bills, their entry sub-bills and the person-change records. The helpers come from
 * PartBillOpTest: run invokes a plugin, row reads a stored record, changes lists change states,
 * and partTimeEmployment finds the part-time record made from a bill. Data is reloaded before
 * every test, so one test's writes never reach another.
 */
package kd.hr.hdm.opplugin.parttime;

import static kd.hr.hdm.opplugin.parttime.PartBillOpTest.BILL;
import static kd.hr.hdm.opplugin.parttime.PartBillOpTest.changes;
import static kd.hr.hdm.opplugin.parttime.PartBillOpTest.partTimeEmployment;
import static kd.hr.hdm.opplugin.parttime.PartBillOpTest.row;
import static kd.hr.hdm.opplugin.parttime.PartBillOpTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hdm.example.OperationExample;

public class BatchPartOpTest {

    /**
     * Entity name of the batch bill; sub-bills are read through BILL.
     */
    private static final String BATCH = "hdm_parttimebatchbill";

    @Before
    public void load() throws Exception {
        OperationExample.loadData("example/parttime.json");
    }

    /**
     * Joins billstatus, auditstatus and parttimestatus of a sub-bill with '|', so "C|C|1" means
     * the statuses C, C and 1.
     */
    private static String statuses(long id) {
        DynamicObject bill = row(BILL, id);
        return bill.getString("billstatus") + "|" + bill.getString("auditstatus") + "|" + bill.getString("parttimestatus");
    }

    @Test
    public void saveFillsTheEntriesFromOrgPositionJobAndLeaders() {
        // Batch 9500 saves, and its three entries must then carry the organisation, role,
        // superior, position and job ids checked below.
        assertTrue(run(BATCH, new BatchPartSaveOp(), "save", null, 9500L).success);
        DynamicObjectCollection entries = row(BATCH, 9500L).getDynamicObjectCollection("entryentity");
        DynamicObject future = entries.get(0);
        assertEquals(3002L, future.getLong("hrbu.id"));
        assertEquals(5903L, future.getLong("aworkrole.id"));
        assertEquals(1007L, future.getLong("asuperior.fbasedataid.id"));
        assertEquals(5003L, future.getLong("aposition.id"));
        assertEquals(3002L, future.getLong("affiliateadminorg.id"));
        // a leader post in 3001 reports to the leader of the parent org; a past date keeps the job version of that day
        DynamicObject leaderPost = entries.get(1);
        assertEquals(3000L, leaderPost.getLong("hrbu.id"));
        assertEquals(1005L, leaderPost.getLong("asuperior.fbasedataid.id"));
        assertEquals(4011L, leaderPost.getLong("bjob.id"));
        // a standard position takes its job
        assertEquals(4001L, entries.get(2).getLong("bjob.id"));
        assertEquals(1004L, entries.get(2).getLong("asuperior.fbasedataid.id"));
    }

    @Test
    public void saveRefusesTheBatchBillOfAnEntryThatFails() {
        // One failing entry refuses the whole batch bill 9600, and the single message is reported
        // under the batch id.
        OperationExample.Result result = run(BATCH, new BatchPartSaveOp(), "save", null, 9600L);
        assertFalse(result.success);
        assertEquals(Collections.singletonList("该员工已离职，不能发起兼职。"), result.messagesOf(9600L));
    }

    @Test
    public void submitSchedulesEveryEntry() {
        run(BATCH, new BatchParttimeSubmitOp(), "submit", null, 9500L, 9600L);
        assertEquals("1", row(BATCH, 9500L).getString("issubmit"));
        assertEquals("1", row(BATCH, 9600L).getString("issubmit"));
        // Each of the six sub-bill ids checked here must have exactly one scheduled change record.
        for (long entry : new long[]{9501L, 9502L, 9503L, 9504L, 9601L, 9602L}) {
            assertEquals("scheduled", changes(entry));
        }
    }

    @Test
    public void submitEffectWritesTheEntryBillsAndEffectsThoseDue() {
        // Due sub-bills take effect with status 1 and an effected change, while later ones stay at
        // 0 with a scheduled change. 9503 gets no part-time record, and 9504 is linked to a dark
        // position.
        run(BATCH, new BatchParttimeSubmitEffectOp(), "submiteffect", null, 9500L, 9600L);
        assertEquals("C", row(BATCH, 9500L).getString("billstatus"));
        assertEquals("C|C|0", statuses(9601L));
        assertEquals("scheduled", changes(9602L));
        assertEquals("C|C|0", statuses(9501L));
        assertEquals("C|C|1", statuses(9502L));
        assertEquals("scheduled", changes(9501L));
        assertEquals("effected", changes(9502L));
        assertNull(partTimeEmployment(9503L));
        DynamicObject darkPosition = row("hbpm_positionhr", row(BILL, 9504L).getLong("aposition.id"));
        assertTrue(darkPosition.getBoolean("isdark"));
        assertEquals(darkPosition.getLong("id"), partTimeEmployment(9504L).getLong("position.id"));
    }

    @Test
    public void eventKeysSetTheSubBillsAndSkipEndedOnes() throws Exception {
        // Each row holds the operation key, the expected batch status, the expected statuses of
        // 9702 and the expected change of 9802. The key is passed as the assertion message.
        String[][] cases = {{"unsubmit", "A", "A|A|0", "discarded"}, {"wfrejecttosubmit", "G", "G|A|0", "discarded"},
                {"wfauditnotpass", "E", "E|C|-1", "discarded"}};
        for (String[] expected : cases) {
            run(BATCH, new BatchParttimeEventOp(), expected[0], null, 9700L, 9800L);
            assertEquals(expected[0], expected[1], row(BATCH, 9700L).getString("billstatus"));
            assertEquals(expected[0], expected[2], statuses(9702L));
            assertEquals(expected[0], expected[3], changes(9802L));
            // Under every key, 9703 keeps B|B|-1 and its scheduled change, which shows it was
            // skipped.
            assertEquals(expected[0], "B|B|-1", statuses(9703L));
            assertEquals(expected[0], "scheduled", changes(9703L));
            // Reloading is needed because each key changes the same bills.
            OperationExample.loadData("example/parttime.json");
        }
    }

    @Test
    public void auditPassEffectsTheSubBillsDueByToday() {
        // Approval effects 9701 and 9801 at once, while 9702 and 9802 stay at status 0 with a
        // scheduled change.
        run(BATCH, new BatchParttimeEventOp(), "wfauditpass", null, 9700L, 9800L);
        assertEquals("C", row(BATCH, 9800L).getString("billstatus"));
        assertEquals("C|C|1", statuses(9701L));
        assertEquals("C|C|0", statuses(9702L));
        assertEquals("effected", changes(9801L));
        assertNotNull(partTimeEmployment(9801L));
        assertEquals("scheduled", changes(9802L));
        assertEquals("B|B|-1", statuses(9703L));
    }
}
