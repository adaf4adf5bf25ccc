/*
 * Customizes the batch import of basic data so that only the number and name columns can be chosen
 * for overwriting, and hides the duplicate-handling and import-mode controls before the import
 * starts. The controls are hidden through a private view field read from the import context by
 * reflection. The parent setContext call always comes last, even when that reflection fails and is
 * only logged.
 */
package kd.hr.hdm.opplugin.secondment.basedata;

import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.util.ReflectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 基础数据导入
 *
 */
public class BaseDataImportOp extends BatchImportPlugin {
    private static final Log LOGGER = LogFactory.getLog(BaseDataImportOp.class);

    private static final String IMPORT_TYPE_NEW = "new";
    /**
     * 覆盖已存在
     * */
    private static final String LAB_IMPORT_TYPE_OVERRIDE = "radiofield1";
    /**
     * 已存在则覆盖；不存在则新增
     * */
    private static final String LAB_IMPORT_TYPE_OVERRIDE_NEW = "radiofield2";

    // 设置可覆盖的字段：仅编码和名称
    @Override
    public List<ComboItem> getOverrideFieldsConfig(){
        // Filters the parent's combo list by item value and keeps the parent's order; every item
        // whose value is neither number nor name is dropped, so the result is empty if the parent
        // offers neither.
        List<ComboItem> overrideFieldsConfig = super.getOverrideFieldsConfig();
        List<ComboItem> overrideValue = Lists.newArrayListWithExpectedSize(2);
        for (ComboItem comboItem : overrideFieldsConfig) {
            String value = comboItem.getValue();
            if (HRStringUtils.equals("number", value) || HRStringUtils.equals("name", value)) {
                overrideValue.add(comboItem);
            }
        }

        return overrideValue;
    }

    // 隐藏重复数据处理方式与导入方式
    @Override
    public BatchImportPlugin setContext(RequestContext rc, ImportContext ctx, List<String> startArgs){

        try {
            // getDeclaredField looks only at the runtime class of ctx, not its superclasses; if no
            // view field is found there, the exception is logged and the import goes on with the
            // controls still visible.
            Field view = ctx.getClass().getDeclaredField("view");
            ReflectionUtils.makeAccessible(view);
            try {
                FormView formView = (FormView)view.get(ctx);
                formView.setVisible(Boolean.FALSE, "radiofield1", "radiofield2", "flexpanelap9");
            } catch (IllegalAccessException exception) {
                LOGGER.error("==BaseDataImportOp.BatchImportPlugin==", exception);

            }
        } catch (NoSuchFieldException exception) {
            LOGGER.error("==BaseDataImportOp.BatchImportPlugin==", exception);
        }

        return super.setContext(rc, ctx, startArgs);
    }
}
