/*
 * Save operation for basic data that loads id, name, number and issyspreset and registers
 * BasedataSaveValidator.
 */
package kd.hr.hdm.opplugin.secondment.basedata;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * 基础数据保存
 *
 */
public class BaseDataSaveOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        List<String> fieldKeys = evt.getFieldKeys();

        // issyspreset has to be loaded here because the validator reads it to stop preset records
        // from being overwritten.
        fieldKeys.addAll(Lists.newArrayList("id", "name", "number", "issyspreset"));
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        //添加校验器
        args.addValidator(new BasedataSaveValidator());
    }

}
