/*
 * Tests an exam-detail submit operation on an in-memory store that is reloaded from a JSON example
 * before every test, running it through BatchRegApplyBillOpTest's runner. Each test then reads
 * back rows of the detail entity, its result row and a process row, plus the messages the run
 * sent. The cases cover a submit that averages newest detail scores into the result and moves the
 * process status to 1030, and a submit that leaves the result unset while detail 8104 is still
 * marked newest. They also cover an empty detail that throws ArithmeticException and keeps status
 * 1020, a batch submit, and which change flags the sent message carries.
 */
package kd.hr.hdm.opplugin.web.reg;

import static kd.hr.hdm.opplugin.web.reg.BatchRegApplyBillOpTest.messages;
import static kd.hr.hdm.opplugin.web.reg.BatchRegApplyBillOpTest.row;
import static kd.hr.hdm.opplugin.web.reg.BatchRegApplyBillOpTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hr.hdm.example.OperationExample;

public class RegExamSubmitOpTest {

    private static final String ENTITY = "hdm_regexamdetail";

    @Before
    public void load() throws Exception {
        // Reloading before each test matters because the tests change rows, both through set and
        // through the submit itself, and those changes would otherwise carry into the next test.
        OperationExample.loadData("example/regbatch.json");
    }

    private static OperationExample.Result submit(long id) {
        // Every single-id submit goes through the shared runner with the operation key "submit";
        // the batch test calls OperationExample.run directly so it can pass two ids.
        return BatchRegApplyBillOpTest.run(ENTITY, new RegExamSubmitOp(), "submit", id);
    }

    @Test
    public void lastEvaluationWritesTheAverageScoreAndResult() {
        set(ENTITY, 8102L, "score", new BigDecimal("90.25"));
        assertTrue(submit(8101L).success);
        assertEquals(new BigDecimal("85.00"), row(ENTITY, 8101L).getBigDecimal("score"));
        // Submitting 8101 clears isnewest on the earlier detail 8100.
        assertFalse(row(ENTITY, 8100L).getBoolean("isnewest"));
        // the superseded 60 is left out of the overall score: (85.00 + 90.25) / 2, rounded half up
        assertEquals(new BigDecimal("87.63"), row("hdm_regexamresult", 8001L).getBigDecimal("score"));
        assertEquals("1", row("hdm_regexamresult", 8001L).getString("examresult"));
        // Process 9001 moves to 1030, so the message reports ischangestatus true;
        // messageSaysWhichOfStatusAndScoreChanged presets 1030 and gets false.
        assertEquals("1030", row("hdm_regprocess", 9001L).getString("regstatus"));
        assertEquals(Collections.singletonList("{\"ermanfile\":3001,\"ischangestatus\":true,\"ischangescore\":true}"),
                messages());
    }

    @Test
    public void resultWaitsForEveryExaminerAndAnEmptyEvaluationFails() {
        submit(8103L);
        assertEquals(new BigDecimal("72.50"), row(ENTITY, 8103L).getBigDecimal("score"));
        // Detail 8103 gets its own 72.50, but result 8002 stays without a score and no message is
        // sent; batchSubmitHandlesEveryDetail shows the result is filled once 8104 is no longer
        // marked newest.
        assertNull(row("hdm_regexamresult", 8002L).get("score"));
        assertTrue(messages().isEmpty());
        OperationExample.Result empty = submit(8104L);
        // The failure comes back in the result object rather than being thrown into the test, and
        // detail 8104 keeps status 1020.
        assertTrue(empty.exception instanceof ArithmeticException);
        assertEquals("1020", row(ENTITY, 8104L).getString("status"));
    }

    @Test
    public void batchSubmitHandlesEveryDetail() {
        set(ENTITY, 8104L, "isnewest", false);
        assertTrue(OperationExample.run(ENTITY, new RegExamSubmitOp(), "submit", Arrays.asList(8101L, 8103L),
                Collections.emptyMap()).success);
        assertEquals("1030", row(ENTITY, 8103L).getString("status"));
        assertEquals(new BigDecimal("72.50"), row("hdm_regexamresult", 8002L).getBigDecimal("score"));
        // One message is sent for each of the two submitted details.
        assertEquals(2, messages().size());
    }

    @Test
    public void fractionalRowScoresCountInTheAverage() {
        DynamicObject detail = row(ENTITY, 8103L);
        detail.getDynamicObjectCollection("entryentity").get(0).set("entryscore", new BigDecimal("70.5"));
        MemoryStore.get().save(ENTITY, detail);
        submit(8103L);
        // The 70.5 row score carries its fraction into the detail score, which comes out as 72.75
        // instead of the 72.50 seen with the unchanged data.
        assertEquals(new BigDecimal("72.75"), row(ENTITY, 8103L).getBigDecimal("score"));
    }

    @Test
    public void messageSaysWhichOfStatusAndScoreChanged() {
        set("hdm_regprocess", 9001L, "regstatus", "1030");
        submit(8101L);
        // The status was already 1030, so only the score flag is true.
        assertEquals(Collections.singletonList("{\"ermanfile\":3001,\"ischangestatus\":false,\"ischangescore\":true}"),
                messages());
    }

    @Test
    public void noMessageWhenNeitherStatusNorScoreChanged() {
        set("hdm_regprocess", 9001L, "regstatus", "1030");
        set("hdm_regexamresult", 8001L, "score", new BigDecimal("87.50"));
        // The preset 87.50 has to equal the score the submit computes from the loaded data: with
        // the status also unchanged, the test expects no message at all.
        submit(8101L);
        assertTrue(messages().isEmpty());
    }
}
