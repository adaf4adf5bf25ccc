// Stand-in for the host platform's kd.bos.form.plugin.impt.ImportContext: what an import runs on, with the import
// form's view in the private field "view".
package kd.bos.form.plugin.impt;

import kd.bos.mvc.form.FormView;

public class ImportContext {

    private final FormView view;

    private final String billFormId;

    public ImportContext(FormView view, String billFormId) {
        this.view = view;
        this.billFormId = billFormId;
    }

    public String getBillFormId() {
        return billFormId;
    }
}
