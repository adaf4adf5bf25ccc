/*
 * Fills probation-related fields on regularization bills and checks the extended probation against
 * a six-month limit. isPostpone decides whether a bill is a postponement. That drives the inquiry
 * result, the extended part of the remark and, in the bill service, the status after approval.
 * Dates come from IRegDateService.calcDate, called with a start date, a count and a unit.
 * getPostponeInfoOfEdit produces probationex and probationunitex, which the remark and the limit
 * check read back.
 */
package kd.hr.hdm.business.reg.domain.service.bill.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.reg.domain.service.bill.IRegProbationService;
import kd.hr.hdm.business.reg.domain.service.common.IRegDateService;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.entity.ValidateContext;
import kd.hr.hdm.common.parttime.enums.ValidateRangeEnum;
import kd.hr.hdm.common.reg.enums.PostponeAskResultEnum;
import kd.hr.hdm.common.reg.enums.PostponeAskResultUpdateSourceEnum;
import kd.hr.hdm.common.reg.enums.ProbationRemarkUpdateSourceEnum;
import kd.hr.hdm.common.reg.enums.RegCategoryEnum;
import kd.hr.hdm.common.reg.enums.RegDateUnitEnum;

/**
 * 试用期延期协商结果、试用期备注与延期计算
 *
 */
public class RegProbationServiceImpl implements IRegProbationService {

    /**
     * 法定试用期上限：六个月
     */
    private static final int MAX_PROBATION_MONTHS = 6;

    /**
     * 延期转正：转正类别为延期转正且转正意见不是同意转正
     */
    public static boolean isPostpone(DynamicObject bill) {
        // Both conditions are needed: a postponement category whose comment is agree counts as a
        // regular approval.
        return RegCategoryEnum.POSTPHONE.getId().equals(bill.getLong("regcategory.id"))
                && bill.getLong("regcomment.id") != RegBillServiceImpl.REG_COMMENT_AGREE;
    }

    @Override
    public void setPostponeAskResult(DynamicObject[] bills, PostponeAskResultUpdateSourceEnum source) {
        // A null source leaves the bills untouched, unlike a non-HR source, which clears the
        // field.
        if (source == null) {
            return;
        }
        for (DynamicObject bill : bills) {
            boolean pending = source == PostponeAskResultUpdateSourceEnum.HR_SUBMIT_BILL && isPostpone(bill);
            // Every bill other than an HR-submitted postponement gets null, so an earlier pending
            // value is cleared.
            bill.set("postponeaskresult", pending ? PostponeAskResultEnum.PENDING_FEEDBACK.getCode() : null);
        }
    }

    @Override
    public void setProbationRemark(DynamicObject[] bills, ProbationRemarkUpdateSourceEnum source) {
        if (source == null) {
            return;
        }
        for (DynamicObject bill : bills) {
            // The remark is the source name, the probation count and the unit's display name
            // looked up from its code.
            String remark = ResManager.loadKDString("%1$s：试用期%2$s%3$s", "RegProbationServiceImpl_0",
                    "hr-hdm-business", source.getName(), bill.getInt("probation"),
                    RegDateUnitEnum.getName(bill.getString("probationunit")));
            // The extension is appended only for postponements with a positive probationex;
            // otherwise the remark shows just the original term.
            if (isPostpone(bill) && bill.getInt("probationex") > 0) {
                remark += ResManager.loadKDString("，延长至%1$s%2$s", "RegProbationServiceImpl_1", "hr-hdm-business",
                        bill.getInt("probationex"), RegDateUnitEnum.getName(bill.getString("probationunitex")));
            }
            bill.set("probationremark", remark);
        }
    }

    @Override
    public Map<String, Object> getPostponeInfoOfEdit(DynamicObject bill) {
        Map<String, Object> result = new HashMap<>(2);
        int probation = bill.getInt("probation");
        String unit = bill.getString("probationunit");
        int postpone = bill.getInt("postponeprobation");
        String postponeUnit = bill.getString("postponeprobationunit");
        // With the same unit the counts add, so 3 months plus 2 months gives 5 months. A null unit
        // falls through to the day count.
        if (unit != null && unit.equals(postponeUnit)) {
            result.put("probationex", probation + postpone);
            result.put("probationunitex", unit);
            return result;
        }
        // 单位不同时按天计：入职日期到延长后的结束日期
        Date entryDate = bill.getDate("entrydate");
        IRegDateService dateService = IRegDateService.getInstance();
        // Chains two steps: first the end of the original probation, then the postponement added
        // to that end.
        Date end = dateService.calcDate(dateService.calcDate(entryDate, probation, unit), postpone, postponeUnit);
        // Truncating division turns milliseconds into whole days, and a missing entry date or end
        // gives 0. For example, an end 120 days after the entry date gives probationex 120 with
        // the day unit.
        long days = entryDate == null || end == null ? 0L : (end.getTime() - entryDate.getTime()) / 86400000L;
        result.put("probationex", (int) days);
        result.put("probationunitex", RegDateUnitEnum.DAY.getCode());
        return result;
    }

    @Override
    public Map<Long, DataValidate<DynamicObject>> batchValidateProbationPostponeByRuleEngine(List<DynamicObject> bills,
                                                                                            String event, boolean onlyError) {
        Map<Long, DataValidate<DynamicObject>> result = new HashMap<>(bills.size());
        IRegDateService dateService = IRegDateService.getInstance();
        for (DynamicObject bill : bills) {
            // Each bill gets its own fresh context, so results do not mix.
            DataValidate<DynamicObject> dataValidate = new DataValidate<>(bill, new ValidateContext());
            Date entryDate = bill.getDate("entrydate");
            Date end = dateService.calcDate(entryDate, bill.getInt("probationex"), bill.getString("probationunitex"));
            // The limit is the entry date plus six months, computed the same way as the end.
            Date limit = dateService.calcDate(entryDate, MAX_PROBATION_MONTHS, RegDateUnitEnum.MONTH.getCode());
            // after is strict, so exactly six months passes: entry plus 6 months equals the limit,
            // while 7 months exceeds it. A null end records no error.
            if (end != null && end.after(limit)) {
                dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "title",
                        ResManager.loadKDString("延长后的试用期不能超过六个月。", "RegProbationServiceImpl_2", "hr-hdm-business"));
            }
            // With onlyError false every bill is returned. In both modes the map is keyed by bill
            // id, so two bills sharing an id keep the later one.
            if (!onlyError || dataValidate.getValidatorContext().getRange() == ValidateRangeEnum.VALIDATE_ERROR) {
                result.put(bill.getLong("id"), dataValidate);
            }
        }
        return result;
    }
}
