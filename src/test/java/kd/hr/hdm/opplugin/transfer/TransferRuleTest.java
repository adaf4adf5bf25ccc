/*
 * Exercises the submit rules of the transfer application operation against an in-memory store that
 * @Before reloads from a JSON example. Each test edits stored rows, runs the submit plugin through
 * TransferOpTest.run and checks which bill ids were saved and which messages each refused bill
 * got. The rules covered are a repeated person within one call, transfer bills and change records
 * already in progress, a missing employee or employment, transfer dates before an org's or
 * position's establishment, and the last seat of an org when two bills of one call want it.
 */
package kd.hr.hdm.opplugin.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.example.OperationExample;
import kd.hr.hdm.opplugin.transfer.mytransfer.MyTransferApplySubmitOp;

public class TransferRuleTest {

    @Before
    public void load() throws Exception {
        OperationExample.loadData("example/transfer.json");
    }

    /**
     * Reads the stored row, applies the edit and saves it back, so the next operation run sees the
     * edit; only a new load() undoes it.
     */
    private static void change(String entity, long id, Consumer<DynamicObject> change) {
        DynamicObject row = TransferOpTest.row(entity, id);
        change.accept(row);
        MemoryStore.get().save(entity, row);
    }

    /** The submit messages of bill 5001, which passes as loaded. */
    private static List<String> submit(Long... ids) {
        // An empty list means bill 5001 passed; messages of the other ids in the call are dropped
        // here.
        return TransferOpTest.run(new MyTransferApplySubmitOp(), "submit", ids).messagesOf(5001L);
    }

    @Test
    public void submitRefusesRepeatedPersons() throws Exception {
        // The copy keeps the person of bill 5001 but gets a new id and another employment, so the
        // same person appears twice in one submit call.
        DynamicObject copy = TransferOpTest.bill(5001);
        copy.set("id", 5091L);
        copy.set("bdepemp_id", 1202L);
        MemoryStore.get().save(TransferOpTest.ENTITY, copy);
        OperationExample.Result result = TransferOpTest.run(new MyTransferApplySubmitOp(), "submit", 5001L, 5091L);
        // Only the first bill of the repeated person is saved, and the copy alone carries the
        // duplicate message.
        assertEquals(Collections.singletonList(5001L), result.savedIds);
        assertEquals(Collections.singletonList("Zhang San在本次提交的单据中重复。"), result.messagesOf(5091L));

        // Resets the store by hand, because @Before runs once per test method and this test checks
        // three separate cases.
        load();
        // Pointing bill 5012 at the person of 5001 gives that person a transfer bill already in
        // progress.
        change(TransferOpTest.ENTITY, 5012, bill -> bill.set("person_id", 1001L));
        assertEquals(Collections.singletonList("Zhang San已有进行中的调动单TB5012。"), submit(5001L));

        load();
        // The same move on a change record gives the in-progress finding from the change side,
        // naming that record's bill.
        change("hpfs_chgrecord", 4201, record -> record.set("person_id", 1001L));
        assertEquals(Collections.singletonList("Zhang San在人员异动中已有进行中的异动（单据TB5011）。"), submit(5001L));
    }

    @Test
    public void submitReportsEachBillOfOneEmploymentOnItsOwn() {
        // The copies get ids 5091 and 5101 (id + 90), so each of the two bills has a twin in the
        // same call.
        for (long id : new long[]{5001L, 5011L}) {
            DynamicObject copy = TransferOpTest.bill(id);
            copy.set("id", id + 90);
            MemoryStore.get().save(TransferOpTest.ENTITY, copy);
        }
        OperationExample.Result result = TransferOpTest.run(new MyTransferApplySubmitOp(), "submit", 5001L, 5091L, 5011L, 5101L);
        assertEquals(Collections.singletonList(5001L), result.savedIds);
        assertEquals(Collections.singletonList("Zhang San在本次提交的单据中重复。"), result.messagesOf(5091L));
        // Bill 5011 is refused for its status rather than as a repeat, and its twin 5101 still
        // gets exactly one message of its own.
        assertEquals(Collections.singletonList("只有暂存或待重新提交的调动单能提交。"), result.messagesOf(5011L));
        assertEquals(1, result.messagesOf(5101L).size());
    }

    @Test
    public void submitRefusesMissingEmployeeOrEmploymentAndDatesBeforeEstablishment() throws Exception {
        // Disabling the employee and deleting the employment row make both findings, which come
        // back joined by a newline in a single message.
        change("hrpi_employee", 1101, employee -> employee.set("enable", "0"));
        MemoryStore.get().delete("hrpi_depemp", new QFilter("id", "=", 1201L));
        assertEquals(Collections.singletonList("人员信息中没有调动人员的有效员工。\n人员信息中没有调动人员的任职经历。"),
                submit(5001L));

        load();
        change(TransferOpTest.ENTITY, 5001, bill -> bill.set("aorg_id", 2024L));
        // Only the start is checked, since the rest of the message depends on the dates in the
        // loaded data.
        String message = submit(5001L).get(0);
        assertTrue(message, message.startsWith("调动日期早于调入部门Dept B4的成立日期"));

        load();
        // An establishment date 60 days after today puts the transfer date before the position's
        // establishment.
        change("hbpm_positionhr", 3002, position -> position.set("establishmentdate", MemoryStore.parseDate("today+60")));
        assertTrue(submit(5001L).get(0).startsWith("调动日期早于调入岗位Engineer A2的成立日期"));
        change(TransferOpTest.ENTITY, 5001, bill -> bill.set("postpattern", "2"));
        // With postpattern "2" the same bill passes, so the position establishment check depends
        // on postpattern.
        assertTrue(submit(5001L).isEmpty());
    }

    @Test
    public void submitGivesTheLastSeatOfAnOrgToOneBillOfTheCall() {
        // With usecount 2 on staff 4001 and bill 5002 moved to org 2012, both bills compete for
        // one remaining seat; 5001, first in the call, takes it.
        change("haos_staff", 4001, staff -> staff.set("usecount", 2L));
        change(TransferOpTest.ENTITY, 5002, bill -> bill.set("arealityorg_id", 2012L));
        OperationExample.Result result = TransferOpTest.run(new MyTransferApplySubmitOp(), "submit", 5001L, 5002L);
        assertEquals(Collections.singletonList(5001L), result.savedIds);
        assertTrue(result.messagesOf(5002L).get(0).contains("no seat left"));
        // seats() returns the occupancy rows of a bill: one for the saved 5001, none for the
        // refused 5002.
        assertEquals(1, TransferOpTest.seats(5001).length);
        assertEquals(0, TransferOpTest.seats(5002).length);
    }
}
