// Stand-in for the host platform's kd.bos.form.plugin.impt.BatchImportPlugin: the base of an import plug-in. The
// fields that an import may override are the fields of the entity's stored rows, one ComboItem each.
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.MemoryStore;

public class BatchImportPlugin {

    private ImportContext ctx;

    public BatchImportPlugin setContext(RequestContext rc, ImportContext ctx, List<String> startArgs) {
        this.ctx = ctx;
        return this;
    }

    public List<ComboItem> getOverrideFieldsConfig() {
        Set<String> fields = new LinkedHashSet<>();
        if (ctx != null) {
            for (DynamicObject row : MemoryStore.get().query(ctx.getBillFormId())) {
                fields.addAll(row.getValues().keySet());
            }
        }
        fields.remove("id");
        List<ComboItem> items = new ArrayList<>();
        for (String field : fields) {
            items.add(new ComboItem(field));
        }
        return items;
    }
}
