/*
 * Base operation plugin for part-time bills that asks the platform to load a fixed set of bill
 * fields for every operation. This lets subclasses read statuses, people, organisations,
 * positions, effect dates and similar values from the data entities.
 */
package kd.hr.hdm.opplugin.parttime;

import java.util.List;

import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * 兼职异动 操作插件基类
 */
public class PartBaseOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs event) {
        // The list belongs to the event, so every key appended to it becomes a field the operation
        // loads.
        List<String> fieldKeys = event.getFieldKeys();
        addCommonFields(fieldKeys);
    }

    /**
     * Static and protected so that subclasses extending the list in their own onPreparePropertys
     * can reuse it; it only appends, so a key added again appears twice in the list.
     */
    protected static void addCommonFields(List<String> fieldKeys) {
        fieldKeys.add("auditstatus");
        fieldKeys.add("billstatus");
        fieldKeys.add("person");
        fieldKeys.add("partperson");
        fieldKeys.add("aadminorg");
        fieldKeys.add("aposition");
        fieldKeys.add("acity");
        fieldKeys.add("bjob");
        fieldKeys.add("bjobscm");
        fieldKeys.add("adepemp");
        fieldKeys.add("primarydepemp");
        fieldKeys.add("acompany");
        fieldKeys.add("affiliateadminorg");
        fieldKeys.add("primaryemployee");
        fieldKeys.add("pcmpemp");
        fieldKeys.add("acmpemp");
        fieldKeys.add("company");
        fieldKeys.add("adminorg");
        fieldKeys.add("position");
        fieldKeys.add("job");
        fieldKeys.add("primarycity");
        fieldKeys.add("blaborreltype");
        fieldKeys.add("blaborrelstatus");
        fieldKeys.add("primaryhrbu");
        fieldKeys.add("primaryaftadminorg");
        fieldKeys.add("primaryempgroup");
        fieldKeys.add("roletype");
        fieldKeys.add("mainpeoincharge");
        fieldKeys.add("effectdate");
        fieldKeys.add("empgroup");
        fieldKeys.add("dependency");
        fieldKeys.add("dependencytype");
        fieldKeys.add("hrbu");
        fieldKeys.add("workrole");
        fieldKeys.add("astdposition");
        //兼职状态
        fieldKeys.add("parttimestatus");
        fieldKeys.add("primarycmpemp");
        //是否前置
        fieldKeys.add("isconpos");
        //事项生效日期
        fieldKeys.add("eventeffectdate");
        //异动类型
        fieldKeys.add("affaction");
        fieldKeys.add("applysource");
    }
}
