package kd.hr.hdm.opplugin.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.entity.ValidateContext;
import kd.hr.hdm.business.domain.transfer.service.ITransferValidatorService;
import kd.hr.hdm.business.domain.transfer.service.external.TransferStaffService;
import kd.hr.hdm.example.OperationExample;
import kd.hr.hdm.opplugin.transfer.mytransfer.MyTransferApplySubmitOp;

public class TransferRuleTest {

    @Before
    public void load() throws Exception {
        OperationExample.loadData("example/transfer.json");
    }

    private static void change(String entity, long id, Consumer<DynamicObject> change) {
        DynamicObject row = TransferOpTest.row(entity, id);
        change.accept(row);
        MemoryStore.get().save(entity, row);
    }

    /** The submit messages of bill 5001, which passes as loaded. */
    private static List<String> submit(Long... ids) {
        return TransferOpTest.run(new MyTransferApplySubmitOp(), ids).messagesOf(5001L);
    }

    @Test
    public void submitRefusesRepeatedPersons() throws Exception {
        DynamicObject copy = TransferOpTest.bill(5001);
        copy.set("id", 5091L);
        copy.set("bdepemp_id", 1202L);
        MemoryStore.get().save(TransferOpTest.ENTITY, copy);
        OperationExample.Result result = TransferOpTest.run(new MyTransferApplySubmitOp(), 5001L, 5091L);
        assertEquals(Collections.singletonList(5001L), result.savedIds);
        assertEquals(Collections.singletonList("Zhang San在本次提交的单据中重复。"), result.messagesOf(5091L));

        load();
        change(TransferOpTest.ENTITY, 5012, bill -> bill.set("person_id", 1001L));
        assertEquals(Collections.singletonList("Zhang San已有进行中的调动单TB5012。"), submit(5001L));

        load();
        change("hpfs_chgrecord", 4201, record -> record.set("person_id", 1001L));
        assertEquals(Collections.singletonList("Zhang San在人员异动中已有进行中的异动（单据TB5011）。"), submit(5001L));
    }

    @Test
    public void submitRefusesMissingEmployeeOrEmploymentAndDatesBeforeEstablishment() throws Exception {
        change("hrpi_employee", 1101, employee -> employee.set("enable", "0"));
        MemoryStore.get().delete("hrpi_depemp", new QFilter("id", "=", 1201L));
        assertEquals(Collections.singletonList("人员信息中没有调动人员的有效员工。\n人员信息中没有调动人员的任职经历。"),
                submit(5001L));

        load();
        change(TransferOpTest.ENTITY, 5001, bill -> bill.set("aorg_id", 2024L));
        String message = submit(5001L).get(0);
        assertTrue(message, message.startsWith("调动日期早于调入部门Dept B4的成立日期"));

        load();
        change("hbpm_positionhr", 3002, position -> position.set("establishmentdate", MemoryStore.parseDate("today+60")));
        assertTrue(submit(5001L).get(0).startsWith("调动日期早于调入岗位Engineer A2的成立日期"));
        change(TransferOpTest.ENTITY, 5001, bill -> bill.set("postpattern", "2"));
        assertTrue(submit(5001L).isEmpty());
    }

    @Test
    public void batchTerminateRefusesDraftsAndEntriesEffectiveOrTerminated() {
        DynamicObject batch = new DynamicObject("hdm_transferbatchbill");
        batch.set("billstatus", "A");
        for (long id : new long[]{5011L, 5016L, 5017L}) {
            batch.getDynamicObjectCollection("entryentity").add(TransferOpTest.bill(id));
        }
        DataDiv dataDiv = new DataDiv(batch, new ValidateContext());
        assertFalse(ITransferValidatorService.getInstance().batchTransferTerminalValidate().test(dataDiv));
        assertEquals("暂存的调动单不能终止。\n第2行：调动单已终止。\n第3行：调动单已生效，不能终止。",
                dataDiv.getValidatorContext().map2String());

        batch.set("billstatus", "B");
        batch.getDynamicObjectCollection("entryentity").subList(1, 3).clear();
        DataDiv passing = new DataDiv(batch, new ValidateContext());
        assertTrue(ITransferValidatorService.getInstance().batchTransferTerminalValidate().test(passing));
    }

    @Test
    public void staffingAnswersEveryBillAndOccupiesAllOrNothing() {
        List<DynamicObject> bills = Arrays.asList(TransferOpTest.bill(5001), TransferOpTest.bill(5003),
                TransferOpTest.bill(5014));
        StaffQueryOutParamMap answer = TransferStaffService.getInstance().getStaffUseInfoDetail("NEW", bills).getData();
        assertTrue(answer.get("5001").isAllow());
        assertFalse(answer.get("5003").isAllow());
        assertTrue(answer.get("5014").isAllow());
        try {
            TransferStaffService.getInstance().occupyStaff(bills, false);
            fail();
        } catch (KDBizException e) {
            assertTrue(e.getMessage().contains("Dept B2"));
        }
        assertEquals(0, TransferOpTest.seats(5001).length);

        // 单据已占的编制：新占时计入，改占时不重复计算
        change("haos_staff", 4002, staff -> staff.set("staffcount", 2L));
        List<DynamicObject> holder = Collections.singletonList(TransferOpTest.bill(5011));
        assertFalse(TransferStaffService.getInstance().getStaffUseInfoDetail("NEW", holder).getData().get("5011").isAllow());
        assertTrue(TransferStaffService.getInstance().getStaffUseInfoDetail("UPDATE", holder).getData().get("5011").isAllow());
    }
}
