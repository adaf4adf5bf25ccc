package kd.hr.hdm.opplugin.web.reg;

import static kd.hr.hdm.opplugin.web.reg.RegAppBillOpTest.ENTITY;
import static kd.hr.hdm.opplugin.web.reg.RegAppBillOpTest.row;
import static kd.hr.hdm.opplugin.web.reg.RegAppBillOpTest.rowOf;
import static kd.hr.hdm.opplugin.web.reg.RegAppBillOpTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.hr.hdm.example.OperationExample;

public class RegSupplementAndTerminateOpTest {

    @Before
    public void load() throws Exception {
        OperationExample.loadData("example/regbill.json");
    }

    @Test
    public void hrSupplementRefusesMissingEffectDateAndPostponeUnit() {
        OperationExample.Result result = run(new RegHrSupplementOp(), "save", Arrays.asList(620L, 621L, 622L));
        assertEquals(Collections.singletonList("请填写实际转正日期。"), result.messagesOf(621L));
        assertEquals(Collections.singletonList("请填写延长试用期的单位。"), result.messagesOf(622L));
        assertEquals(Collections.singletonList(620L), result.savedIds);
    }

    @Test
    public void supplementWritesAskResultAndRemarkAndMarksTheCrossData1030() throws Exception {
        run(new RegHrSupplySubmitOp(), "supplement", Arrays.asList(620L, 603L));
        assertNull(row(ENTITY, 620L).get("postponeaskresult"));
        assertEquals("HR提交：试用期6个月", row(ENTITY, 620L).getString("probationremark"));
        assertEquals("1010", row(ENTITY, 603L).getString("postponeaskresult"));
        assertEquals("HR提交：试用期3个月，延长至5个月", row(ENTITY, 603L).getString("probationremark"));
        assertEquals("1030", rowOf("hrpi_crossdata", "bizbill", 603L).getString("bizstatus"));

        load();
        run(new RegHrSupplySubmitOp(), "submit", Collections.singletonList(620L));
        assertNull(rowOf("hrpi_crossdata", "bizbill", 620L));
    }

    @Test
    public void terminateRefusesDraftFinishedAndSyncingBills() {
        OperationExample.Result result = run(new BatchRegAppBillTerminateOp(), "terminate",
                Arrays.asList(601L, 605L, 630L, 631L, 632L));
        assertEquals(Collections.singletonList("检测到当前单据状态为“暂存”，不可终止流程。"), result.messagesOf(601L));
        assertEquals(Collections.singletonList("检测到当前单据已审批通过且转正状态不是“转正待生效”，不可终止流程。"),
                result.messagesOf(630L));
        assertEquals(Collections.singletonList("检测到当前单据转正待生效且同步人员状态为“同步中”，不可终止流程。"),
                result.messagesOf(631L));
        assertEquals(Arrays.asList(605L, 632L), result.savedIds);
    }
}
