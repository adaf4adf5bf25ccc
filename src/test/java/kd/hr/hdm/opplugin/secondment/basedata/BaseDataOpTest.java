/*
 * Checks how the secondment base-data save plugin treats preset rows under each import mode, and
 * what the import plugin sets up on its view. Every save runs over the four ids in ALL, with at
 * most one variable, importtype. Under the override modes, rows 101 and 104 are refused as preset
 * data while the rest are saved.
 */
package kd.hr.hdm.opplugin.secondment.basedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.hr.hdm.example.OperationExample;

public class BaseDataOpTest {

    private static final String ENTITY = "hdm_secondmentbasedata";

    /**
     * Fixed id order: savedIds is compared against this list or a sublist of it, so the order
     * matters.
     */
    private static final List<Long> ALL = Arrays.asList(101L, 102L, 103L, 104L);

    @Before
    public void load() throws Exception {
        OperationExample.loadData("example/secondment.json");
    }

    /**
     * A null importType leaves the variable out entirely, which is how the plain save case is
     * exercised.
     */
    private static OperationExample.Result save(String importType) {
        Map<String, String> variables = new HashMap<>();
        if (importType != null) {
            variables.put("importtype", importType);
        }
        return OperationExample.run(ENTITY, new BaseDataSaveOp(), "save", ALL, variables);
    }

    @Test
    public void overrideImportRefusesPresetRowsAndSavesTheOthers() {
        OperationExample.Result result = save("override");
        assertEquals(Collections.singletonList("系统预置数据不允许更新。"), result.messagesOf(101L));
        assertEquals(Collections.singletonList("系统预置数据不允许更新。"), result.messagesOf(104L));
        assertEquals(Arrays.asList(102L, 103L), result.savedIds);
        assertFalse(result.success);
    }

    @Test
    public void onlyOverrideModesCheckPresetRows() {
        // overridenew drops the same two preset rows as override, while new and a plain save keep
        // all four with no messages.
        assertEquals(Arrays.asList(102L, 103L), save("overridenew").savedIds);
        OperationExample.Result newImport = save("new");
        assertTrue(newImport.messages.isEmpty());
        assertEquals(ALL, newImport.savedIds);
        OperationExample.Result plainSave = save(null);
        assertTrue(plainSave.success);
        assertEquals(ALL, plainSave.savedIds);
    }

    @Test
    public void importKeepsNumberAndNameAndHidesTheImportModes() {
        OperationExample.Result result = OperationExample.run(ENTITY, new BaseDataImportOp(), "import",
                Collections.emptyList(), Collections.emptyMap());
        // The kept fields are compared through toString, so their order, number then name, is part
        // of the expectation.
        assertEquals("[number, name]", result.overrideFields.toString());
        // Both import-mode radio fields and the panel flexpanelap9 must be hidden.
        assertEquals(Boolean.FALSE, result.view.getVisibility().get("radiofield1"));
        assertEquals(Boolean.FALSE, result.view.getVisibility().get("radiofield2"));
        assertEquals(Boolean.FALSE, result.view.getVisibility().get("flexpanelap9"));
    }
}
