/*
 * Checks the regularisation bill validators through the operations that run them, and the import
 * path by calling RegAppBillValidator directly. The store is reloaded from the regbill example
 * before each test; runWith moves one date field of a stored bill and runs an operation on it, and
 * the import test wraps stored bills itself and sets the batchimport option by hand.
 */
package kd.hr.hdm.opplugin.validator.reg;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.MemoryStore;
import kd.hr.hdm.example.OperationExample;
import kd.hr.hdm.opplugin.web.reg.RegAppBillWebOp;
import kd.hr.hdm.opplugin.web.reg.RegHrSupplementOp;

public class RegBillValidatorsTest {

    private static final String ENTITY = "hdm_regbasebill";

    @Before
    public void load() throws Exception {
        OperationExample.loadData("example/regbill.json");
    }

    /**
     * The date is a MemoryStore expression such as "today+6"; the bill is saved before the run so
     * the operation loads the new value, and it runs with no option variables.
     */
    private static OperationExample.Result runWith(Object plugin, String key, long billId, String field, String date) {
        DynamicObject bill = MemoryStore.get().loadById(ENTITY, billId);
        bill.set(field, MemoryStore.parseDate(date));
        MemoryStore.get().save(ENTITY, bill);
        return OperationExample.run(ENTITY, plugin, key, Collections.singletonList(billId), Collections.emptyMap());
    }

    @Test
    public void selfServiceRefusesAnEffectDateAfterTheExpectedDate() {
        // Moving the effect date of bill 611 six days past today makes it later than its expected
        // date.
        OperationExample.Result result = runWith(new RegAppBillWebOp(), "save_self_pc", 611L, "effectdate", "today+6");
        assertEquals(Collections.singletonList("实际转正日期不能晚于预计转正日期。"), result.messagesOf(611L));
    }

    @Test
    public void importGivesEveryEmployeeOfASharedTutorTheTutorsPost() {
        // Employees 21 and 22 both get tutor 13, so one tutor is shared by the two bills checked
        // below.
        for (long employee : new long[] {21L, 22L}) {
            DynamicObject tutor = new DynamicObject("hrpi_emptutor");
            tutor.set("employee_id", employee);
            tutor.set("tutor_id", 13L);
            MemoryStore.get().save("hrpi_emptutor", tutor);
        }
        // The bills are wrapped directly, so no operation or save runs; only the validator touches
        // them.
        ExtendedDataEntity[] bills = {new ExtendedDataEntity(MemoryStore.get().loadById(ENTITY, 601L)),
                new ExtendedDataEntity(MemoryStore.get().loadById(ENTITY, 602L))};
        OperateOption option = OperateOption.create();
        // The "batchimport" variable set to "true" selects the import handling of the validator.
        option.setVariableValue("batchimport", "true");
        RegAppBillValidator validator = new RegAppBillValidator();
        // initialize has to come before validate, since it hands over the bills and the option
        // read during validation.
        validator.initialize(bills, option, "save");
        validator.validate();
        for (ExtendedDataEntity bill : bills) {
            // Both bills get the same enterprise and position, taken from the one shared tutor.
            assertEquals("Head company", bill.getDataEntity().getString("tutorenterprise"));
            assertEquals("Clerk", bill.getDataEntity().getString("tutorposition"));
        }
    }

    @Test
    public void hrSupplementRefusesAnEffectDateBeforeTheEntryDate() {
        // An effect date 200 days before today falls before the entry date of bill 620.
        OperationExample.Result result = runWith(new RegHrSupplementOp(), "save", 620L, "effectdate", "today-200");
        assertEquals(Collections.singletonList("实际转正日期不能早于入职日期。"), result.messagesOf(620L));
    }
}
