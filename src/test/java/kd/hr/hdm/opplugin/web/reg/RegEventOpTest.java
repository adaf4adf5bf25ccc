package kd.hr.hdm.opplugin.web.reg;

import static kd.hr.hdm.opplugin.web.reg.RegAppBillOpTest.ENTITY;
import static kd.hr.hdm.opplugin.web.reg.RegAppBillOpTest.row;
import static kd.hr.hdm.opplugin.web.reg.RegAppBillOpTest.rowOf;
import static kd.hr.hdm.opplugin.web.reg.RegAppBillOpTest.run;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.hr.hdm.example.OperationExample;

public class RegEventOpTest {

    @Before
    public void load() throws Exception {
        OperationExample.loadData("example/regbill.json");
    }

    @Test
    public void auditPassSetsEachRegStatusAndItsFollowUp() {
        OperationExample.Result result = run(new RegEventOp(), "wfauditpass", Arrays.asList(601L, 605L, 606L, 607L, 608L));
        assertEquals(Collections.singletonList("单据状态为“暂存”，不在审批中。"), result.messagesOf(601L));
        assertEquals("1030", row(ENTITY, 605L).getString("regstatus"));
        assertEquals(3120L, row("hspm_ermanfile", 44L).getLong("laborrelstatus.id"));
        assertEquals("1040", row(ENTITY, 606L).getString("regstatus"));
        assertEquals("1040", rowOf("hrpi_crossdata", "bizbill", 606L).getString("bizstatus"));
        assertEquals("1020", rowOf("hrpi_crossdata", "bizbill", 607L).getString("bizstatus"));
        assertEquals(8L, row("hrpi_employee", 27L).getLong("probation"));
        assertEquals("C", row(ENTITY, 608L).getString("billstatus"));
    }

    @Test
    public void auditNotPassRejectsAndReleasesTheCrossData() {
        run(new RegEventOp(), "wfauditnotpass", Collections.singletonList(607L));
        assertEquals("E", row(ENTITY, 607L).getString("billstatus"));
        assertEquals("1040", rowOf("hrpi_crossdata", "bizbill", 607L).getString("bizstatus"));
    }

    @Test
    public void unsubmitResetsTheProcessAndRefusesABillInApproval() {
        OperationExample.Result result = run(new RegEventOp(), "unsubmit", Arrays.asList(605L, 607L));
        assertEquals(Collections.singletonList("单据状态为“审批中”，只有已提交的单据可以撤销提交。"), result.messagesOf(607L));
        assertEquals("1010", rowOf("hdm_regprocess", "bemployee", 24L).getString("regstatus"));
        assertEquals("1040", rowOf("hdm_regtrace", "regbill", 605L).getString("tracestatus"));
        assertEquals("1040", rowOf("hrpi_crossdata", "bizbill", 605L).getString("bizstatus"));
    }

    @Test
    public void rejectToSubmitWaitsForResubmitAndRejectToEditGoesBackToDraft() {
        run(new RegRejectToSubmitEventOp(), "wfrejecttosubmit", Collections.singletonList(605L));
        assertEquals("G", row(ENTITY, 605L).getString("billstatus"));
        assertEquals("1040", rowOf("hrpi_crossdata", "bizbill", 605L).getString("bizstatus"));
        run(new RegRejectToSubmitEventOp(), "wfrejecttoedit", Collections.singletonList(607L));
        assertEquals("A", row(ENTITY, 607L).getString("billstatus"));
    }
}
