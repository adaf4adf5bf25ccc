/*
 * Contract for probation handling on regularization bills: filling the postpone inquiry result and
 * the probation remark, computing the extended probation while editing, and checking it against
 * the six-month limit. The extended values from getPostponeInfoOfEdit, probationex and
 * probationunitex, are the ones the remark and the limit check read back.
 */
package kd.hr.hdm.business.reg.domain.service.bill;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.reg.domain.service.bill.impl.RegProbationServiceImpl;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.reg.enums.PostponeAskResultUpdateSourceEnum;
import kd.hr.hdm.common.reg.enums.ProbationRemarkUpdateSourceEnum;

/**
 * 试用期与延期
 *
 */
public interface IRegProbationService {

    /**
     * Returns a new implementation object on each call.
     */
    static IRegProbationService getInstance() {
        return new RegProbationServiceImpl();
    }

    /**
     * 写延期协商结果：HR 提交延期转正单时待员工反馈，其余来源清空；来源为空时不处理
     */
    void setPostponeAskResult(DynamicObject[] bills, PostponeAskResultUpdateSourceEnum source);

    /**
     * 写试用期备注：来源名称加试用期（及延长后的试用期）；来源为空时不处理
     */
    void setProbationRemark(DynamicObject[] bills, ProbationRemarkUpdateSourceEnum source);

    /**
     * 按延长的试用期（postponeprobation）重算延长后的试用期 probationex / probationunitex
     */
    Map<String, Object> getPostponeInfoOfEdit(DynamicObject bill);

    /**
     * 转正法规校验：延长后的试用期不得超过六个月。结果按单据 id 归集，不通过的提示键为 title；
     * onlyError 为 true 时只返回不通过的单据
     */
    Map<Long, DataValidate<DynamicObject>> batchValidateProbationPostponeByRuleEngine(List<DynamicObject> bills,
                                                                                     String event, boolean onlyError);
}
