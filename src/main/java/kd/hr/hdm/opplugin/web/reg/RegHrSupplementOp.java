/*
 * Registers HrSupplementValidator for the operation and lists the bill fields that must be loaded
 * for it, so the validator and later steps can read them from the data entities.
 */
package kd.hr.hdm.opplugin.web.reg;

import java.util.Arrays;
import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hdm.opplugin.validator.reg.HrSupplementValidator;

/**
 * HDM-HR后补登记
 */
public class RegHrSupplementOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // The validator runs before the operation's transaction.
        e.addValidator(new HrSupplementValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // These keys are added to any already requested. A field that is not listed here is not
        // loaded onto the entities passed to the operation.
        fieldKeys.addAll(Arrays.asList("bemployee", "person", "billno", "ermanfile", "effectdate", "cmpemp",
            "preactualdate", "laborrelstatus", "laborreltype", "affaction", "entrydate", "regbilltype", "probationunitex",
            "submittime", "regcategory", "regcomment", "probationex", "org", "ismobile", "postponedate", "probation", "probationunit",
            "preactualdate", "regstatus", "syncstatus", "termreason", "termdate", "termuser", "isexistsworkflow", "modifytime",
            "billstatus", "auditstatus", "postponeprobation", "postponeprobationunit"));
    }

}
