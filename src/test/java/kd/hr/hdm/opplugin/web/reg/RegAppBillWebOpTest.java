/*
 * Tests the self-service and mobile paths of RegAppBillWebOp: saving copies data from the HR file
 * and sets the category, self submit records a remark, and the mobile save skips the validator but
 * not the in-process check. It reuses ENTITY and the run, row and rowOf helpers of
 * RegAppBillOpTest on the regbill example, reloaded before each test.
 */
package kd.hr.hdm.opplugin.web.reg;

import static kd.hr.hdm.opplugin.web.reg.RegAppBillOpTest.ENTITY;
import static kd.hr.hdm.opplugin.web.reg.RegAppBillOpTest.row;
import static kd.hr.hdm.opplugin.web.reg.RegAppBillOpTest.rowOf;
import static kd.hr.hdm.opplugin.web.reg.RegAppBillOpTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hdm.example.OperationExample;

public class RegAppBillWebOpTest {

    @Before
    public void load() throws Exception {
        OperationExample.loadData("example/regbill.json");
    }

    @Test
    public void selfSaveCopiesTheHrFileSetsTheCategoryAndUpdatesTheProcess() {
        // Bill 613 is refused for its approved status while 612 in the same call is saved.
        OperationExample.Result result = run(new RegAppBillWebOp(), "save_self_pc", Arrays.asList(612L, 613L));
        assertEquals(Collections.singletonList("单据状态为“审批通过”，不能再保存或提交。"), result.messagesOf(613L));
        DynamicObject bill = row(ENTITY, 612L);
        // Position, admin org and employment come from the employee's HR file, and the category
        // becomes 2010.
        assertEquals(61L, bill.getLong("bposition.id"));
        assertEquals(52L, bill.getLong("badminorg.id"));
        assertEquals(51L, bill.getLong("cmpemp.id"));
        assertEquals(2010L, bill.getLong("regcategory.id"));
        assertEquals("A", bill.getString("billstatus"));
        assertEquals("1010", rowOf("hdm_regprocess", "bemployee", 23L).getString("regstatus"));

        // The mobile save of 611 gives category 2020 and links process record 702 to that bill.
        run(new RegAppBillWebOp(), "save_mobile", Collections.singletonList(611L));
        assertEquals(2020L, row(ENTITY, 611L).getLong("regcategory.id"));
        assertEquals(611L, row("hdm_regprocess", 702L).getLong("regbill.id"));
    }

    @Test
    public void selfServiceLoadsTheExpectedDateThatTheCategoryIsWorkedOutFrom() {
        PreparePropertysEventArgs args = new PreparePropertysEventArgs();
        // Called directly, without an operation run; the loaded field keys must include
        // preactualdate.
        new RegAppBillWebOp().onPreparePropertys(args);
        assertTrue(args.getFieldKeys().contains("preactualdate"));
    }

    @Test
    public void selfSubmitSubmitsAndRecordsASubmitRemark() {
        assertTrue(run(new RegAppBillWebOp(), "selfsubmit", Collections.singletonList(611L)).success);
        DynamicObject bill = row(ENTITY, 611L);
        assertEquals("B", bill.getString("billstatus"));
        // The remark records the employee submit and the six-month probation.
        assertEquals("员工提交：试用期6个月", bill.getString("probationremark"));
        assertEquals("1010", rowOf("hrpi_crossdata", "bizbill", 611L).getString("bizstatus"));

        // Bill 614 has no actual regularisation date and is refused with the prompt to fill it in.
        OperationExample.Result refused = run(new RegAppBillWebOp(), "selfsubmit", Collections.singletonList(614L));
        assertEquals(Collections.singletonList("请填写实际转正日期。"), refused.messagesOf(614L));
    }

    @Test
    public void mobileSaveSkipsTheValidatorButNotTheInProcessCheck() {
        OperationExample.Result result = run(new RegAppBillWebOp(), "save_mobile", Collections.singletonList(613L));
        // No validator messages arise, yet the run ends in an exception carrying the in-process
        // text that names bill REG607.
        assertTrue(result.messages.isEmpty());
        assertEquals("员工已有在途的转正单REG607，不能重复发起。", result.exception.getMessage());
    }
}
