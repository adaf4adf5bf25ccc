/*
 * Tests the submit of regularisation ask details: each reply writes its opinion, and once every
 * asker of a round has answered, the ask result, the process status and one queue message follow.
 * It reuses the store reload and the row, set and messages helpers of BatchRegApplyBillOpTest on
 * the regbatch example.
 */
package kd.hr.hdm.opplugin.web.reg;

import static kd.hr.hdm.opplugin.web.reg.BatchRegApplyBillOpTest.messages;
import static kd.hr.hdm.opplugin.web.reg.BatchRegApplyBillOpTest.row;
import static kd.hr.hdm.opplugin.web.reg.BatchRegApplyBillOpTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.example.OperationExample;

public class RegAskSubmitOpTest {

    private static final String ENTITY = "hdm_regaskdetail";

    @Before
    public void load() throws Exception {
        OperationExample.loadData("example/regbatch.json");
    }

    /**
     * Asserts success here, so a failed submit stops the test at the call.
     */
    private static void submit(long id) {
        assertTrue(BatchRegApplyBillOpTest.run(ENTITY, new RegAskSubmitOp(), "submit", id).success);
    }

    @Test
    public void lastReplyWritesTheResultMovesTheProcessAndSendsAMessage() {
        // Detail 7101 is the last open reply of its round.
        submit(7101L);
        DynamicObject detail = row(ENTITY, 7101L);
        assertEquals("1", detail.getString("opinion"));
        assertEquals("1030", detail.getString("status"));
        assertEquals("Ready for the role", detail.getString("comment"));
        assertNotNull(detail.getDate("finshtime"));
        // the asker's earlier disagreement is superseded: no longer newest, and not counted
        assertFalse(row(ENTITY, 7100L).getBoolean("isnewest"));
        assertEquals("1", row("hdm_regaskresult", 7001L).getString("askresult"));
        assertEquals("1030", row("hdm_regprocess", 9001L).getString("regstatus"));
        // One message names file 3001, with the status change flagged and the score change not.
        assertEquals(Collections.singletonList("{\"ermanfile\":3001,\"ischangestatus\":true,\"ischangescore\":false}"),
                messages());
    }

    @Test
    public void resultWaitsForEveryAskerAndThenCountsADisagreement() {
        // Detail 7103 is the first of two askers: the result stays empty, process 9002 stays at
        // 1020 and nothing is sent.
        submit(7103L);
        assertNull(row("hdm_regaskresult", 7002L).getString("askresult"));
        assertEquals("1020", row("hdm_regprocess", 9002L).getString("regstatus"));
        assertTrue(messages().isEmpty());
        // Once 7104 answers, the round is complete, the result becomes the disagreement "0" and
        // the process moves to 1030.
        submit(7104L);
        assertEquals("0", row("hdm_regaskresult", 7002L).getString("askresult"));
        assertEquals("1030", row("hdm_regprocess", 9002L).getString("regstatus"));
    }

    @Test
    public void batchSubmitAnswersEveryDetail() {
        // Both details in one call give the same outcome, with a single message for file 3002
        // rather than one per detail.
        assertTrue(OperationExample.run(ENTITY, new RegAskSubmitOp(), "submit", Arrays.asList(7103L, 7104L),
                Collections.emptyMap()).success);
        assertEquals("1030", row(ENTITY, 7104L).getString("status"));
        assertEquals("0", row("hdm_regaskresult", 7002L).getString("askresult"));
        assertEquals(Collections.singletonList("{\"ermanfile\":3002,\"ischangestatus\":true,\"ischangescore\":false}"),
                messages());
    }

    @Test
    public void noMessageWhenTheProcessStatusDoesNotChange() {
        set("hdm_regprocess", 9001L, "regstatus", "1030");
        submit(7101L);
        assertEquals("1", row("hdm_regaskresult", 7001L).getString("askresult"));
        assertTrue(messages().isEmpty());
    }
}
