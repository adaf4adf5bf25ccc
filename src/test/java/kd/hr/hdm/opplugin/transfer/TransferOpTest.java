/*
 * Tests the single transfer bill plugins, both the general ones and the mytransfer self-service
 * ones, against the transfer fixture reloaded before every test. Its static helpers are shared
 * with BatchTransferOpTest. bill and row read stored rows, and change finds a bill's
 * hpfs_chgrecord person change. seats lists its haos_staffoccupy head count rows, and messages
 * counts mq_message rows. Tests that run two plugins in turn call load again inside their loop so
 * each plugin starts from the same bill states.
 */
package kd.hr.hdm.opplugin.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.example.OperationExample;
import kd.hr.hdm.opplugin.transfer.mytransfer.MyTransferAgreeOp;
import kd.hr.hdm.opplugin.transfer.mytransfer.MyTransferAgreeValidateOp;
import kd.hr.hdm.opplugin.transfer.mytransfer.MyTransferApplySaveOp;
import kd.hr.hdm.opplugin.transfer.mytransfer.MyTransferApplySubmitOp;
import kd.hr.hdm.opplugin.transfer.mytransfer.MyTransferPassOp;
import kd.hr.hdm.opplugin.transfer.mytransfer.MyTransferRejectOp;
import kd.hr.hdm.opplugin.transfer.mytransfer.MyTransferRejectToSubmitOp;
import kd.hr.hdm.opplugin.transfer.mytransfer.MyTransferTerminalOp;
import kd.hr.hdm.opplugin.transfer.mytransfer.MyTransferUnSubmitAffactionOp;
import kd.hr.hdm.opplugin.transfer.mytransfer.MyTransferUnSubmitOp;

public class TransferOpTest {

    /**
     * Entity key of the single transfer bill.
     */
    static final String ENTITY = "hdm_transferbill";

    @Before
    public void load() throws Exception {
        OperationExample.loadData("example/transfer.json");
    }

    /**
     * Runs the plugin on the listed transfer bills without variables.
     */
    static OperationExample.Result run(AbstractOperationServicePlugIn plugin, String opKey, Long... ids) {
        return OperationExample.run(ENTITY, plugin, opKey, Arrays.asList(ids), Collections.emptyMap());
    }

    static DynamicObject row(String entity, long id) {
        return MemoryStore.get().loadById(entity, id);
    }

    static DynamicObject bill(long id) {
        return row(ENTITY, id);
    }

    static DynamicObject change(long billId) {
        // Looks up the change record by bill id; tests assert null here for bills that must get no
        // change.
        return MemoryStore.get().queryOne("hpfs_chgrecord", new QFilter("billid", "=", billId));
    }

    static DynamicObject[] seats(long billId) {
        return MemoryStore.get().query("haos_staffoccupy", new QFilter("billid", "=", billId));
    }

    static int messages() {
        // Counts every queued message in the store; tests compare it with the number of notices an
        // operation should send.
        return MemoryStore.get().query("mq_message").length;
    }

    @Test
    public void saveSetsTheMainOrgByOriginatorAndHrFile() {
        // 5001 takes main org 2001, while 5002 and 5003 both take 2002.
        assertTrue(run(new TransferSaveOp(), "save", 5001L, 5002L, 5003L).success);
        assertEquals(2001L, bill(5001).getLong("bmainorg.id"));
        assertEquals(2002L, bill(5002).getLong("bmainorg.id"));
        assertEquals(2002L, bill(5003).getLong("bmainorg.id"));
    }

    @Test
    public void applySaveRefusesBillsWithoutHrFileOrWithAWrongAction() {
        // 5004 has no HR file and 5005 a wrong cross-company choice, so only 5001 is saved.
        OperationExample.Result result = run(new MyTransferApplySaveOp(), "save", 5001L, 5004L, 5005L);
        assertEquals(Collections.singletonList("调动人员没有人事档案，不能保存。"), result.messagesOf(5004L));
        assertEquals(Collections.singletonList("跨公司调动时，调入公司应与调出公司不同。"), result.messagesOf(5005L));
        assertEquals(Collections.singletonList(5001L), result.savedIds);
        assertEquals(2001L, bill(5001).getLong("bmainorg.id"));
    }

    @Test
    public void applySubmitSetsActionStatusSeatAndChange() {
        // Of four bills only 5001 and 5002 are submitted: 5003 finds no seat, and 5011 is neither
        // a draft nor awaiting resubmission.
        OperationExample.Result result = run(new MyTransferApplySubmitOp(), "submit", 5001L, 5002L, 5003L, 5011L);
        assertEquals(Arrays.asList(5001L, 5002L), result.savedIds);
        assertTrue(result.messagesOf(5003L).get(0).contains("no seat left"));
        assertEquals(Collections.singletonList("只有暂存或待重新提交的调动单能提交。"), result.messagesOf(5011L));
        // Default actions are 1050 for 5001 and 1060 for 5002.
        assertEquals(1050L, bill(5001).getLong("affaction.id"));
        assertEquals(1060L, bill(5002).getLong("affaction.id"));
        assertEquals("1", bill(5001).getString("transferstatus"));
        assertEquals("B", bill(5002).getString("auditstatus"));
        // 5001 gets a seat in org 2012 but no change record, while 5002 gets a pending change.
        assertEquals(2012L, seats(5001)[0].getLong("org.id"));
        assertEquals(0, seats(5003).length);
        assertNull(change(5001));
        assertEquals("pending", change(5002).getString("status"));
    }

    @Test
    public void applySubmitTakesTheNewActionRangeWhenSwitchedOn() {
        // Turning setting 4302 on makes submit pick actions from the other range: 201050 and
        // 201060 instead of 1050 and 1060.
        DynamicObject setting = row("hbp_devparamconfig", 4302);
        setting.set("businessvalue", "true");
        MemoryStore.get().save("hbp_devparamconfig", setting);
        run(new MyTransferApplySubmitOp(), "submit", 5001L, 5002L);
        assertEquals(201050L, bill(5001).getLong("affaction.id"));
        assertEquals(201060L, bill(5002).getLong("affaction.id"));
    }

    @Test
    public void agreeValidateChecksRequiredFieldsActionAndServices() {
        // 5011 passes. 5012 lacks its required fields, 5013 has an in-company transfer into
        // another company, and 5014 targets a disabled dept.
        assertTrue(run(new MyTransferAgreeValidateOp(), "agree", 5011L).success);
        assertEquals(Collections.singletonList("请按要求填写“调动原因”、“所属管理范围”、“常驻工作地”。"),
                run(new MyTransferAgreeValidateOp(), "agree", 5012L).messagesOf(5012L));
        assertEquals(Collections.singletonList("公司内调动时，调入公司应与调出公司相同，请重新选择调入部门。"),
                run(new MyTransferAgreeValidateOp(), "agree", 5013L).messagesOf(5013L));
        assertEquals(Collections.singletonList("“Dept B3”已禁用，不能提交。"),
                run(new MyTransferAgreeValidateOp(), "agree", 5014L).messagesOf(5014L));
        // 公司内调动：调入公司与调出公司相同（不同的引用对象）时通过
        DynamicObject inCompany = bill(5012);
        // Filling the three required fields of 5012 with 7001 and removing 5013 from the store
        // lets 5012 pass.
        for (String field : new String[]{"transferreason_id", "amanagescope_id", "abaselocation_id"}) {
            inCompany.set(field, 7001L);
        }
        MemoryStore.get().save(ENTITY, inCompany);
        MemoryStore.get().delete(ENTITY, new QFilter("id", "=", 5013L));
        assertTrue(run(new MyTransferAgreeValidateOp(), "agree", 5012L).success);
    }

    @Test
    public void agreeMovesTheSeatAndModifiesTheChangeButSwallowsAStaffingRefusal() {
        // 5011 moves to bill status D, its seat becomes a single UPDATE row and its change is
        // modified.
        run(new MyTransferAgreeOp(), "agree", 5011L);
        assertEquals("D", bill(5011).getString("billstatus"));
        DynamicObject[] seats = seats(5011);
        assertEquals(1, seats.length);
        assertEquals("UPDATE", seats[0].getString("occupytype"));
        assertEquals("modify", change(5011).getString("operatetype"));

        // For 5013 the staffing refusal is swallowed: the run succeeds and the audit status
        // becomes D, but no seat or change is made.
        assertTrue(run(new MyTransferAgreeOp(), "agree", 5013L).success);
        assertEquals("D", bill(5013).getString("auditstatus"));
        assertEquals(0, seats(5013).length);
        assertNull(change(5013));
    }

    @Test
    public void passApprovesAndTakesEffect() {
        run(new MyTransferPassOp(), "pass", 5011L);
        DynamicObject bill = bill(5011);
        // Pass moves the bill to C, transferstatus 4 and effect status 1, and makes its change
        // effective.
        assertEquals("C", bill.getString("billstatus"));
        assertEquals("4", bill.getString("transferstatus"));
        assertEquals("1", bill.getString("transfereffectstatus"));
        assertEquals("effective", change(5011).getString("status"));
        DynamicObject depemp = row("hrpi_depemp", 1205);
        // The effect moves depemp 1205 into org 2021 and position 3003.
        assertEquals(2021L, depemp.getLong("adminorg.id"));
        assertEquals(3003L, depemp.getLong("position.id"));
    }

    @Test
    public void rejectOnlyMovesTheAuditStatus() {
        run(new MyTransferRejectOp(), "reject", 5012L);
        assertEquals("B", bill(5012).getString("auditstatus"));
        assertEquals("D", bill(5012).getString("billstatus"));
    }

    @Test
    public void rejectsBringTheBillBackForResubmit() throws Exception {
        // Both reject plugins are checked, each after a fresh load, and each must send exactly one
        // message.
        for (AbstractOperationServicePlugIn op : Arrays.asList(new MyTransferRejectToSubmitOp(), new TransferRejectOp())) {
            load();
            assertTrue(run(op, "reject", 5011L).success);
            DynamicObject bill = bill(5011);
            assertEquals("G", bill.getString("billstatus"));
            assertEquals("1", bill.getString("transferstatus"));
            assertEquals("0", bill.getString("transferstage"));
            assertEquals("terminated", change(5011).getString("status"));
            assertEquals(1, messages());
        }
        // After the loop this reads the state left by TransferRejectOp only.
        assertEquals("G", bill(5011).getString("transferinstatus"));
    }

    @Test
    public void rejectsBringEveryBillOfTheCallBack() throws Exception {
        for (AbstractOperationServicePlugIn op : Arrays.asList(new MyTransferRejectToSubmitOp(), new TransferRejectOp())) {
            load();
            assertTrue(run(op, "reject", 5011L, 5012L).success);
            assertEquals("G", bill(5012).getString("billstatus"));
            assertEquals("0", bill(5012).getString("transferstage"));
        }
        // As above, this reflects only the second plugin in the loop.
        assertEquals("G", bill(5012).getString("transferoutstatus"));
    }

    @Test
    public void terminalEndsTheTransfer() {
        run(new MyTransferTerminalOp(), "terminate", 5011L);
        assertEquals("3", bill(5011).getString("transferstatus"));
        assertEquals("E", bill(5011).getString("auditstatus"));
        assertEquals("terminated", change(5011).getString("status"));
        assertEquals(1, messages());
    }

    @Test
    public void unSubmitResetsAndNotifiesOnlyWhereDateOrOrgIsSet() {
        DynamicObject noOrg = bill(5012);
        // Removing the aorg of 5012 leaves 5011 as the bill that notifies, so one message is sent
        // while 5012 is still reset to A.
        noOrg.set("aorg", null);
        MemoryStore.get().save(ENTITY, noOrg);
        run(new MyTransferUnSubmitOp(), "unsubmit", 5011L, 5012L);
        assertEquals("A", bill(5012).getString("billstatus"));
        assertEquals("0", bill(5011).getString("workflowflag"));
        assertEquals("terminated", change(5011).getString("status"));
        assertEquals(1, messages());
    }

    @Test
    public void unSubmitAffactionClearsTheAction() {
        run(new MyTransferUnSubmitAffactionOp(), "unsubmit", 5011L, 5012L);
        assertNull(bill(5011).get("affaction"));
        assertNull(bill(5012).get("affaction"));
    }

    @Test
    public void transferUnSubmitRollsBackOnlyBillsInTransfer() {
        // 5016 is not in transfer, so the whole call fails with an exception naming TB5016, and
        // 5011 keeps transferstatus 1.
        OperationExample.Result refused = run(new TransferUnSubmitOp(), "unsubmit", 5011L, 5016L);
        assertEquals("调动单TB5016不在调动中，不能取消提交。", refused.exception.getMessage());
        assertEquals("1", bill(5011).getString("transferstatus"));

        // 5011 and 5012 both roll back, and two messages are sent.
        assertTrue(run(new TransferUnSubmitOp(), "unsubmit", 5011L, 5012L).success);
        assertEquals("0", bill(5011).getString("transferstatus"));
        assertEquals("A", bill(5011).getString("transferinstatus"));
        assertEquals("A", bill(5012).getString("transferoutstatus"));
        assertEquals("terminated", change(5011).getString("status"));
        assertEquals(2, messages());
    }

    @Test
    public void terminateRefusesDraftTerminatedAndEffectiveBills() {
        // Only 5011 is terminated. 5001 is a draft, 5016 is already terminated and 5017 is
        // effective, and these refusals leave the call unsuccessful.
        OperationExample.Result result = run(new TransferTerminateOp(), "terminate", 5011L, 5001L, 5016L, 5017L);
        assertEquals(Collections.singletonList(5011L), result.savedIds);
        assertEquals(Collections.singletonList("暂存的调动单不能终止。"), result.messagesOf(5001L));
        assertEquals(Collections.singletonList("调动单已终止。"), result.messagesOf(5016L));
        assertEquals(Collections.singletonList("调动单已生效，不能终止。"), result.messagesOf(5017L));
        assertFalse(result.success);
    }
}
