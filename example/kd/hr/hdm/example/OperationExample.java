// The platform's part, played by a small host: loads a data file into the in-memory store and runs one operation
// plug-in on some bills the way the platform does, then prints the messages, the outcome and what the run changed.
//
// mvn -q compile exec:java -Dexec.args="<data.json> <entity> <plug-in class> <operation key> <bill ids> [name=value ...]"
package kd.hr.hdm.example;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPools;

/**
 * The platform's steps for an operation run in platform order against the in-memory store. main
 * parses the command line and loads the data file, run dispatches to the operation or import path,
 * and report diffs store snapshots taken before and after. Every method is static and shares only
 * the MemoryStore singleton, so runs must not overlap.
 */
public class OperationExample {

    /** What one run printed and left behind. */
    public static class Result {
        /**
         * Set false by a refused bill, an empty bill list, a cancel in beginOperationTransaction,
         * a thrown RuntimeException or an unsuccessful OperationResult; the import path always
         * sets it true.
         */
        public boolean success;
        /**
         * Every message from every validator in validator order, warnings included.
         */
        public final List<AbstractValidator.ValidationMessage> messages = new ArrayList<>();
        /**
         * Filled after beginOperationTransaction, then replaced with the OperationResult's errors
         * once the transaction hooks finish.
         */
        public final List<OperateErrorInfo> errors = new ArrayList<>();
        /**
         * Only a RuntimeException from runOperation lands here, and the store is rolled back to
         * its snapshot when it does.
         */
        public Throwable exception;
        /**
         * Set only on the import path, as is view.
         */
        public List<ComboItem> overrideFields;
        public FormView view;
        /**
         * Output printed by main. report inserts its summary at index 0, so background-task
         * failure lines come after it.
         */
        public final List<String> lines = new ArrayList<>();
        /**
         * Primary keys of the array actually saved, which is the one beginOperationTransaction
         * handed back.
         */
        public final List<Object> savedIds = new ArrayList<>();

        /** The validation messages about one bill. */
        public List<String> messagesOf(Object billId) {
            // Both ids go through DynamicObject.toLong before comparing. The texts keep message
            // order, and the list is empty when no message names the bill.
            List<String> texts = new ArrayList<>();
            for (AbstractValidator.ValidationMessage message : messages) {
                if (DynamicObject.toLong(message.getEntity().getBillPkId()) == DynamicObject.toLong(billId)) {
                    texts.add(message.getMessage());
                }
            }
            return texts;
        }
    }

    public static void main(String[] args) throws Exception {
        // With fewer than five arguments nothing is loaded or run.
        if (args.length < 5) {
            System.out.println("usage: <data.json> <entity> <plug-in class> <operation key> <bill ids> [name=value ...]");
            return;
        }
        loadData(args[0]);
        Map<String, String> variables = new LinkedHashMap<>();
        // Each trailing argument is split at its first '=', so "a=b=c" gives name "a" and value
        // "b=c"; a repeated name keeps its first position in the LinkedHashMap but takes the later
        // value.
        for (int i = 5; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            variables.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        List<Long> ids = new ArrayList<>();
        // Blank pieces are skipped, so "1,,2," yields the ids 1 and 2.
        for (String id : args[4].split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Long.parseLong(id.trim()));
            }
        }
        // The plug-in class needs a no-argument constructor; run then casts it to an import
        // plug-in or an operation plug-in.
        Object plugin = Class.forName(args[2]).getDeclaredConstructor().newInstance();
        Result result = run(args[1], plugin, args[3], ids, variables);
        result.lines.forEach(System.out::println);
        // Exits with 0 whatever the outcome, and ends the JVM even if other threads are still
        // alive.
        System.exit(0);
    }

    public static void loadData(String file) throws IOException {
        // Clearing first means a load replaces whatever an earlier run left in the store.
        MemoryStore.get().clear();
        try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            MemoryStore.get().loadJson(reader);
        }
    }

    /** Runs one operation plug-in (or import plug-in) on the named bills of an entity, as the platform does. */
    public static Result run(String entity, Object plugin, String operationKey, List<Long> billIds, Map<String, String> variables) {
        Result result = new Result();
        // This snapshot serves two purposes: report diffs against it, and the failure path
        // restores it.
        Map<String, List<DynamicObject>> before = MemoryStore.get().snapshot();
        // The import path has no exception handling and does not collect background-task failures.
        if (plugin instanceof BatchImportPlugin) {
            runImport(entity, (BatchImportPlugin) plugin, result);
        } else {
            try {
                runOperation(entity, (AbstractOperationServicePlugIn) plugin, operationKey, billIds, variables, result);
            } catch (RuntimeException e) {
                result.exception = e;
                result.success = false;
                // Rolls back every table to the pre-run snapshot, so a failed run leaves no
                // partial saves.
                MemoryStore.get().restore(before);
            }
            // Runs after any rollback; each Throwable that ThreadPools.awaitAll returns is
            // recorded as its own line.
            for (Throwable failure : ThreadPools.awaitAll()) {
                result.lines.add("background task failed: " + failure);
            }
        }
        report(before, result);
        return result;
    }

    private static void runImport(String entity, BatchImportPlugin plugin, Result result) {
        // Only setContext and getOverrideFieldsConfig are called on an import plug-in; the
        // FormView records what the plug-in set visible.
        FormView view = new FormView();
        plugin.setContext(RequestContext.get(), new ImportContext(view, entity), Collections.emptyList());
        result.overrideFields = plugin.getOverrideFieldsConfig();
        result.view = view;
        result.success = true;
        result.lines.add("override fields: " + result.overrideFields);
        result.lines.add("import form controls: " + view.getVisibility());
    }

    private static void runOperation(String entity, AbstractOperationServicePlugIn plugin, String operationKey,
                                     List<Long> billIds, Map<String, String> variables, Result result) {
        // Command-line variables become option variables; the plug-in and every validator receive
        // this same option.
        OperateOption option = OperateOption.create();
        variables.forEach(option::setVariableValue);
        OperationResult operationResult = new OperationResult();
        plugin.initialize(entity, operationKey, option, operationResult);

        List<DynamicObject> bills = new ArrayList<>();
        // Missing ids are reported and skipped. They do not fail the run by themselves, but if
        // none load, success ends false.
        for (Long id : billIds) {
            DynamicObject bill = MemoryStore.get().loadById(entity, id);
            if (bill == null) {
                result.lines.add("no " + entity + " with id " + id);
            } else {
                bills.add(bill);
            }
        }
        plugin.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
        plugin.onAddValidators(validatorArgs);
        // One ExtendedDataEntity wrapper per loaded bill, in id order; every validator sees all of
        // them, even bills refused by an earlier validator.
        ExtendedDataEntity[] extended = new ExtendedDataEntity[bills.size()];
        for (int i = 0; i < extended.length; i++) {
            extended[i] = new ExtendedDataEntity(bills.get(i));
        }
        // An identity set refuses the exact object the message points at, so two bills that are
        // equal() are still kept apart.
        Set<DynamicObject> refused = Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        for (AbstractValidator validator : validatorArgs.getValidators()) {
            validator.initialize(extended, option, operationKey);
            validator.validate();
            for (AbstractValidator.ValidationMessage message : validator.getMessages()) {
                result.messages.add(message);
                // Any level other than Warning refuses the bill.
                if (message.getLevel() != ErrorLevel.Warning) {
                    refused.add(message.getEntity().getDataEntity());
                }
            }
        }
        // Refused bills drop out, but the rest still go through. With three bills and one error,
        // two are saved and success is false.
        bills.removeIf(refused::contains);
        result.success = refused.isEmpty();
        // With nothing left, no transaction hook runs and nothing is saved.
        if (bills.isEmpty()) {
            result.success = false;
            return;
        }
        DynamicObject[] data = bills.toArray(new DynamicObject[0]);
        plugin.beforeExecuteOperationTransaction(new BeforeOperationArgs(operationKey, data));
        BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(operationKey, data);
        plugin.beginOperationTransaction(begin);
        // Errors are collected before the cancel check, so a cancelled run still reports them.
        result.errors.addAll(operationResult.getAllErrorInfo());
        if (begin.isCancelOperation()) {
            result.success = false;
            return;
        }
        // A plug-in may replace the array in the begin args, and the replacement is what gets
        // saved.
        data = begin.getDataEntities();
        // The save sits between the begin and end hooks, the way a database transaction would.
        MemoryStore.get().save(entity, data);
        for (DynamicObject bill : data) {
            result.savedIds.add(bill.getPkValue());
        }
        plugin.endOperationTransaction(new EndOperationTransactionArgs(operationKey, data));
        plugin.afterExecuteOperationTransaction(new AfterOperationArgs(operationKey, data));
        // The earlier copy is discarded so that errors raised before begin are not listed twice.
        result.errors.clear();
        result.errors.addAll(operationResult.getAllErrorInfo());
        // Success needs both no refused bills and a successful OperationResult.
        result.success = result.success && operationResult.isSuccess();
    }

    private static void report(Map<String, List<DynamicObject>> before, Result result) {
        List<String> lines = new ArrayList<>();
        // Summary order: validation messages, operation errors, exception, saved ids, success,
        // then added, changed and deleted rows.
        for (AbstractValidator.ValidationMessage message : result.messages) {
            lines.add("validation " + message.getLevel() + ", bill " + message.getEntity().getBillPkId() + ": " + message.getMessage());
        }
        for (OperateErrorInfo error : result.errors) {
            lines.add("operation error, bill " + error.getPkValue() + ": " + error.getMessage());
        }
        if (result.exception != null) {
            lines.add("operation failed: " + result.exception.getMessage());
        }
        if (!result.savedIds.isEmpty()) {
            lines.add("saved: " + result.savedIds);
        }
        lines.add("success: " + result.success);
        // Rows are matched by their "id" field within each table, and a table absent from the
        // first snapshot counts every row as added.
        Map<String, List<DynamicObject>> after = MemoryStore.get().snapshot();
        for (Map.Entry<String, List<DynamicObject>> table : after.entrySet()) {
            Map<Long, DynamicObject> old = new LinkedHashMap<>();
            for (DynamicObject row : before.getOrDefault(table.getKey(), Collections.emptyList())) {
                old.put(row.getLong("id"), row);
            }
            for (DynamicObject row : table.getValue()) {
                DynamicObject was = old.get(row.getLong("id"));
                List<String> changed = new ArrayList<>();
                for (Map.Entry<String, Object> field : row.getValues().entrySet()) {
                    String now = render(field.getValue());
                    // A field counts as changed when its rendered text differs, so references
                    // compare by id and Dates to the second.
                    if (was == null || !now.equals(render(was.getValues().get(field.getKey())))) {
                        changed.add(field.getKey() + "=" + now);
                    }
                }
                if (!changed.isEmpty()) {
                    lines.add((was == null ? "added " : "changed ") + table.getKey() + " " + row.getLong("id") + ": "
                            + String.join(", ", changed));
                }
            }
        }
        // Deletions are rows present before the run whose id no longer appears in the same table
        // afterwards.
        for (Map.Entry<String, List<DynamicObject>> table : before.entrySet()) {
            Set<Long> kept = new HashSet<>();
            after.getOrDefault(table.getKey(), Collections.emptyList()).forEach(row -> kept.add(row.getLong("id")));
            for (DynamicObject row : table.getValue()) {
                if (!kept.contains(row.getLong("id"))) {
                    lines.add("deleted " + table.getKey() + " " + row.getLong("id"));
                }
            }
        }
        // The summary goes in front of lines the run itself added.
        result.lines.addAll(0, lines);
    }

    private static String render(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) value;
            // A reference with an id and at most three values, such as {id, number, name}, prints
            // as just its id; anything larger prints every field.
            return object.containsProperty("id") && object.getValues().size() <= 3
                    ? String.valueOf(object.get("id")) : String.valueOf(renderMap(object.getValues()));
        }
        if (value instanceof DynamicObjectCollection) {
            List<String> rows = new ArrayList<>();
            // Each collection row prints as its full field map, so a change in any row marks the
            // whole collection changed.
            for (DynamicObject row : (DynamicObjectCollection) value) {
                rows.add(renderMap(row.getValues()));
            }
            return rows.toString();
        }
        if (value instanceof Date) {
            // Second precision means two dates that differ only in milliseconds render alike and
            // are not reported.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return String.valueOf(value);
    }

    private static String renderMap(Map<String, Object> values) {
        List<String> fields = new ArrayList<>();
        // Values are rendered recursively through render, so nested references and collections use
        // the same rules.
        values.forEach((key, value) -> fields.add(key + "=" + render(value)));
        return "{" + String.join(", ", fields) + "}";
    }
}
