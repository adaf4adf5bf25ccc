// Stand-in for the host platform's kd.bos.mvc.form.FormView: a form, here only the visibility of its controls.
package kd.bos.mvc.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class FormView {

    private final Map<String, Boolean> visible = new LinkedHashMap<>();

    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    /** The controls whose visibility was set, and to what. */
    public Map<String, Boolean> getVisibility() {
        return visible;
    }
}
