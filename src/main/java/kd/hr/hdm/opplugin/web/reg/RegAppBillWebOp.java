/*
 * Attaches RegAppBillMobileValidator to a self-service application operation, but only when the
 * key is save_self_pc or selfsubmit.
 */
package kd.hr.hdm.opplugin.web.reg;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hdm.opplugin.validator.reg.RegAppBillMobileValidator;

import org.apache.commons.lang.StringUtils;

public class RegAppBillWebOp extends RegSelfAppBaseOp {
    //注册校验器
    public void onAddValidators(AddValidatorsEventArgs e) {
        // The key is read from operateMeta, the operation metadata held by the plugin base.
        String operateKey = (String)operateMeta.get("key");
        //仅自助保存和自助提交时校验
        if (StringUtils.equals(operateKey, "save_self_pc") || StringUtils.equals(operateKey, "selfsubmit")) {
            e.addValidator(new RegAppBillMobileValidator());
        }
    }
}
