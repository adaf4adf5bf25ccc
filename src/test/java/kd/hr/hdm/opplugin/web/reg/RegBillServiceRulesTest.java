/*
 * Calls the regularisation bill services directly, without an operation: the per-person lock, the
 * postponed probation worked out on edit, and the rule-engine probation check. The store is
 * reloaded from the regbill example before each test.
 */
package kd.hr.hdm.opplugin.web.reg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.MemoryStore;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegProbationService;
import kd.hr.hdm.business.reg.domain.service.common.IRegDateService;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.enums.ValidateRangeEnum;
import kd.hr.hdm.example.OperationExample;

public class RegBillServiceRulesTest {

    @Before
    public void load() throws Exception {
        OperationExample.loadData("example/regbill.json");
    }

    private static DynamicObject bill(long id) {
        return MemoryStore.get().loadById("hdm_regbasebill", id);
    }

    /**
     * Passes only when the call throws KDBizException with the exact lock text; the AssertionError
     * of fail() is not caught by that catch, so a call that does not throw fails the test.
     */
    private static void assertLocked(IRegBillService service, DynamicObject bill) {
        try {
            service.beforeBeginTransactionValidateProcessIn(bill);
            fail();
        } catch (KDBizException e) {
            assertEquals("该员工的转正单正在处理中，请稍后再试。", e.getMessage());
        }
    }

    @Test
    public void aPersonIsLockedByOneBillUntilThatBillReleasesIt() {
        IRegBillService service = IRegBillService.getInstance();
        // Bill 601 takes the lock for its person, so bill 614 is then refused.
        service.beforeBeginTransactionValidateProcessIn(bill(601L));
        assertLocked(service, bill(614L));
        // a bill that does not hold the lock cannot release it
        service.releaseDLock(bill(614L));
        assertLocked(service, bill(614L));
        // Only after the holder releases can bill 614 take the lock, and it releases it again so
        // none stays held.
        service.releaseDLock(bill(601L));
        service.beforeBeginTransactionValidateProcessIn(bill(614L));
        service.releaseDLock(bill(614L));
    }

    @Test
    public void postponeInfoAddsTheSameUnitAndCountsOtherUnitsInDays() {
        DynamicObject bill = bill(603L);
        // A postponement of 2 in the same unit "2" is added to the stored probation, giving 5.
        bill.set("postponeprobation", 2);
        bill.set("postponeprobationunit", "2");
        Map<String, Object> sameUnit = IRegProbationService.getInstance().getPostponeInfoOfEdit(bill);
        assertEquals(5, sameUnit.get("probationex"));
        // With unit "1" differing from the probation's unit, the total for a one-month probation
        // from 2024-01-31 comes back as 31 with unit "1".
        bill.set("postponeprobationunit", "1");
        bill.set("probation", 1);
        bill.set("entrydate", MemoryStore.parseDate("2024-01-31"));
        Map<String, Object> days = IRegProbationService.getInstance().getPostponeInfoOfEdit(bill);
        assertEquals(31, days.get("probationex"));
        assertEquals("1", days.get("probationunitex"));
        // calcDate with unit "9" yields null.
        assertNull(IRegDateService.getInstance().calcDate(bill.getDate("entrydate"), 1, "9"));
    }

    @Test
    public void lawCheckRefusesAProbationLongerThanSixMonths() {
        // With false the map holds an entry for both bills; with true only bill 608, whose
        // probation is over six months, is kept, as VALIDATE_ERROR.
        Map<Long, ?> all = IRegProbationService.getInstance().batchValidateProbationPostponeByRuleEngine(
                Arrays.asList(bill(603L), bill(608L)), "operate_event", false);
        assertEquals(2, all.size());
        Map<Long, DataValidate<DynamicObject>> errors = IRegProbationService
                .getInstance().batchValidateProbationPostponeByRuleEngine(Arrays.asList(bill(603L), bill(608L)),
                        "operate_event", true);
        assertEquals(ValidateRangeEnum.VALIDATE_ERROR, errors.get(608L).getValidatorContext().getRange());
        assertEquals(1, errors.size());
    }
}
