// Stand-in for the host platform's kd.bos.dataentity.OperateOption: the named variables of an operation.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {

    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public Map<String, String> getVariables() {
        return variables;
    }

    public String getVariableValue(String key) {
        String value = variables.get(key);
        if (value == null) {
            throw new IllegalStateException("operation variable " + key + " is not set");
        }
        return value;
    }

    public void setVariableValue(String key, String value) {
        variables.put(key, value);
    }

    public boolean tryGetVariableValue(String key, RefObject<String> value) {
        if (!variables.containsKey(key)) {
            return false;
        }
        value.setValue(variables.get(key));
        return true;
    }

    public boolean containsVariable(String key) {
        return variables.containsKey(key);
    }
}
