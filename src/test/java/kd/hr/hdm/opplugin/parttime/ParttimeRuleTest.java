/*
 * Calls the part-time validation helpers and service methods directly, without an operation
 * plugin. It pins down the rules for period overlap, repeated bills, which bills can be terminated
 * and how approval splits bills by effect date. Each check wraps bills in DataValidate objects
 * whose contexts collect failures, and passing turns the result back into the ids with no failure.
 */
package kd.hr.hdm.opplugin.parttime;

import static kd.hr.hdm.opplugin.parttime.PartBillOpTest.BILL;
import static kd.hr.hdm.opplugin.parttime.PartBillOpTest.row;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hr.hdm.business.domain.parttime.ParttimeServiceHelper;
import kd.hr.hdm.business.domain.parttime.service.IParttimeBillService;
import kd.hr.hdm.business.domain.parttime.validate.BatchParttimeValidateHelper;
import kd.hr.hdm.business.domain.parttime.validate.ParttimeValidateHelper;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.entity.DataValidateBuilder;
import kd.hr.hdm.example.OperationExample;

public class ParttimeRuleTest {

    @Before
    public void load() throws Exception {
        OperationExample.loadData("example/parttime.json");
    }

    /** the ids of the bills that pass */
    private static List<Long> passing(List<DataValidate<DynamicObject>> checked) {
        // A bill passes when its context holds no result; ids come back in input order.
        return checked.stream().filter(dataValidate -> dataValidate.getValidatorContext().getValidateResult().isEmpty())
                .map(dataValidate -> dataValidate.getData().getLong("id")).collect(Collectors.toList());
    }

    private static List<DataValidate<DynamicObject>> cross(Long... ids) {
        // builderCollection wraps each bill, and listCrossValidate then records failures in those
        // wrappers, so the same list is returned.
        List<DataValidate<DynamicObject>> checked = DataValidateBuilder.builderCollection(
                Arrays.stream(ids).map(id -> row(BILL, id)).collect(Collectors.toList()));
        ParttimeValidateHelper.listCrossValidate.accept(checked);
        return checked;
    }

    private static DynamicObject copy(long id, long newId) {
        // Sets a new id on the loaded row so it can be saved or validated as another bill.
        DynamicObject bill = row(BILL, id);
        bill.set("id", newId);
        return bill;
    }

    @Test
    public void crossRefusesAPartTimeRecordOfTheSamePostStillRunningOnTheEffectDate() {
        // 9004 overlaps part-time record 6101, while 9001 and 9006 do not.
        assertEquals(Arrays.asList(9001L, 9006L), passing(cross(9001L, 9004L, 9006L)));
        DynamicObject record = row("hrpi_depemp", 6101L);
        Date effectDate = row(BILL, 9004L).getDate("effectdate");
        // An end date equal to the effect date still counts as running, so 9004 is refused.
        record.set("enddate", effectDate);
        MemoryStore.get().save("hrpi_depemp", record);
        assertEquals(Collections.emptyList(), passing(cross(9004L)));
        // 86400000 ms is one day, so the record now ends the day before and 9004 passes.
        record.set("enddate", new Date(effectDate.getTime() - 86400000L));
        MemoryStore.get().save("hrpi_depemp", record);
        assertEquals(Arrays.asList(9004L), passing(cross(9004L)));
    }

    @Test
    public void crossRefusesAnotherBillOfTheSamePostUntilItTookEffect() {
        DynamicObject other = copy(9006L, 9099L);
        // Each row gives billstatus, parttimestatus and the expected passing ids joined as text.
        // The other bill blocks 9006 while it is B, G or C with status 0, but not once it has
        // status 1 or is back at A.
        for (String[] state : new String[][]{{"B", "0", ""}, {"G", "0", ""}, {"C", "0", ""}, {"C", "1", "9006"}, {"A", "0", "9006"}}) {
            other.set("billstatus", state[0]);
            other.set("parttimestatus", state[1]);
            MemoryStore.get().save(BILL, other);
            assertEquals(state[0] + state[1], state[2], passing(cross(9006L)).stream().map(String::valueOf).collect(Collectors.joining()));
        }
    }

    @Test
    public void repeatDependsOnTheStrategyDimension() {
        DynamicObject otherPost = copy(9001L, 9099L);
        // Bill 9099 moves to position 5004, so by post it differs from 9001, while 9015 fails.
        otherPost.set("aposition_id", 5004L);
        List<DynamicObject> bills = Arrays.asList(row(BILL, 9001L), otherPost, row(BILL, 9015L));
        List<DataValidate<DynamicObject>> byPost = DataValidateBuilder.builderCollection(bills);
        BatchParttimeValidateHelper.validateRepeatParttimeBill(byPost);
        assertEquals(Arrays.asList(9001L, 9099L), passing(byPost));
        // Saving a strategy with dimension org changes the comparison, so 9099 now fails as well.
        DynamicObject strategy = new DynamicObject("hdm_parttimestrategy");
        strategy.set("dimension", "org");
        MemoryStore.get().save("hdm_parttimestrategy", strategy);
        List<DataValidate<DynamicObject>> byOrg = DataValidateBuilder.builderCollection(bills);
        BatchParttimeValidateHelper.validateRepeatParttimeBill(byOrg);
        assertEquals(Arrays.asList(9001L), passing(byOrg));
    }

    @Test
    public void onlyBillsInFlowNotYetEffectiveCanBeTerminated() {
        // Of the ids given, 9001, 9010 and 9999 are returned, and 9007 and 9008 are left out.
        assertEquals(new HashSet<>(Arrays.asList(9001L, 9010L, 9999L)),
                ParttimeServiceHelper.validateTerminateFlow(new Object[]{9001L, 9007L, 9008L, 9010L, 9999L}));
    }

    @Test
    public void auditPassSplitsByTheDayOfTheEffectDate() {
        Calendar lateToday = Calendar.getInstance();
        // Hour 23 of today must still count as due, which shows the split compares days, not
        // instants.
        lateToday.set(Calendar.HOUR_OF_DAY, 23);
        DynamicObject today = copy(9009L, 9098L);
        today.set("effectdate", lateToday.getTime());
        DynamicObject noDate = copy(9009L, 9099L);
        // A bill with no effect date is not effected and keeps parttimestatus 0.
        noDate.set("effectdate", null);
        DynamicObject[] effected = IParttimeBillService.getInstance().auditPassEvent(
                new DynamicObject[]{row(BILL, 9008L), row(BILL, 9009L), today, noDate});
        assertEquals(Arrays.asList(9008L, 9098L), Arrays.stream(effected).map(bill -> bill.getLong("id")).collect(Collectors.toList()));
        assertEquals("0", row(BILL, 9099L).getString("parttimestatus"));
        assertEquals("1", row(BILL, 9098L).getString("parttimestatus"));
    }
}
