/*
 * Checks whether each probation bill may be submitted and groups the failures by bill id and then
 * by category. First one batch query fetches every person's primary personnel file, and each bill
 * whose file or labour-relation status is missing, or not in the probation class, gets a person
 * finding. When asked, the bill service then fills a fresh ValidateContext for each bill, and
 * every message it leaves becomes an in-process finding. The private add helper builds the nested
 * maps only when needed, so a bill with no findings never appears in the result.
 */
package kd.hr.hdm.business.reg.validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.business.repository.LaborrelstatusRepository;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.entity.ValidateContext;
import kd.hr.hdm.common.parttime.enums.ValidateRangeEnum;
import kd.hr.hdm.common.parttime.model.ValidateContentDTO;
import kd.hr.hdm.common.reg.constants.LabRelConstants;
import kd.hr.hdm.common.util.HRServiceUtil;

/**
 * 发起转正申请的校验：员工须有主人事档案且用工关系状态为试用；checkProcessIn 为 true 时还校验员工没有在途的转正单
 *
 */
public class RegApplyValidatorHelper {

    private static final Log LOGGER = LogFactory.getLog(RegApplyValidatorHelper.class);

    /**
     * 校验结论的分类：员工状态、在途单据
     */
    private static final String CATEGORY_PERSON = "person";

    /**
     * Key under which the bill service's in-process messages are grouped.
     */
    private static final String CATEGORY_PROCESS_IN = "processin";

    /**
     * 结果按单据 id 归集，再按分类归集结论；没有结论的单据不在结果中。isImport、isSelf 标明调用渠道，规则相同
     */
    public static Map<Long, Map<String, List<ValidateContentDTO>>> regApplyValidate(List<DynamicObject> regBills,
            String event, boolean isImport, boolean isSelf, boolean checkProcessIn) {
        LOGGER.info("regApplyValidate event:{}, size:{}", event, regBills.size());
        Map<Long, Map<String, List<ValidateContentDTO>>> result = new HashMap<>(regBills.size());
        // The ids keep the order of the bills, and a repeated person appears more than once.
        List<Long> personIds = regBills.stream().map(bill -> bill.getLong("person_id")).collect(Collectors.toList());
        // One query covers all persons; a person who has no primary file is simply absent from the
        // map.
        Map<Long, DynamicObject> fileMap = HRServiceUtil.listPrimaryErmanFile(personIds);
        for (DynamicObject bill : regBills) {
            DynamicObject file = fileMap.get(bill.getLong("person_id"));
            // The status is queried once per bill that has a file. A file with no status id makes
            // the repository return null, so that bill is rejected as well.
            DynamicObject labRelStatus = file == null ? null
                    : LaborrelstatusRepository.getInstance().queryOne("labrelstatuscls", file.getLong("laborrelstatus.id"));
            // Any of three cases gives the same message: no primary file, no status record, or a
            // status class other than probation.
            if (labRelStatus == null || !LabRelConstants.PROBATION.equals(labRelStatus.getLong("labrelstatuscls.id"))) {
                add(result, bill, CATEGORY_PERSON, ResManager.loadKDString("员工不在试用期，不能发起转正。",
                        "RegApplyValidatorHelper_0", "hr-hdm-business"));
            }
        }
        // When this is false, only the person check runs.
        if (checkProcessIn) {
            List<DataValidate<DynamicObject>> dataValidates = regBills.stream()
                    .map(bill -> new DataValidate<>(bill, new ValidateContext())).collect(Collectors.toList());
            // The service writes its messages into each bill's own context, and the loop below
            // reads them back in the same order as the bills.
            IRegBillService.getInstance().doBatchValidateBillInProcess(dataValidates);
            for (DataValidate<DynamicObject> dataValidate : dataValidates) {
                // Every message, whatever its key, becomes a separate finding under the in-process
                // category of that bill.
                dataValidate.getValidatorContext().getValidateResult().values()
                        .forEach(message -> add(result, dataValidate.getData(), CATEGORY_PROCESS_IN, message));
            }
        }
        return result;
    }

    private static void add(Map<Long, Map<String, List<ValidateContentDTO>>> result, DynamicObject bill,
                            String category, String title) {
        // Missing levels are created on demand. For example, if bill 7 fails both checks, the
        // result holds 7 with both person and processin, each listing one entry.
        result.computeIfAbsent(bill.getLong("id"), key -> new HashMap<>(2))
                .computeIfAbsent(category, key -> new ArrayList<>()).add(new ValidateContentDTO(title));
    }
}
