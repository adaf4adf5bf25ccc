/*
 * Contract for the person-side data that regularization bills need: archive card factors, entry
 * and probation info, and the cross-data rows that record each bill's business status per person.
 * The batch import check pairs its last two methods: one groups cross rows by depemp id, and the
 * other turns rows still in process for another bill into messages.
 */
package kd.hr.hdm.business.reg.domain.service.bill;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.reg.domain.service.bill.impl.PersonAboutServiceImpl;

/**
 * 人员相关数据：档案因素、入职信息与人员交叉业务数据
 *
 */
public interface IPersonAboutService {

    /**
     * Returns a new implementation object on each call.
     */
    static IPersonAboutService getInstance() {
        return new PersonAboutServiceImpl();
    }

    /**
     * 更新人员交叉数据（hrpi_crossdata）：每张单据一行，记下业务状态
     * （1010 已提交，1020 待生效，1030 已完成，1040 已释放）
     */
    void doUpdatePersonCrossData(DynamicObject[] bills, String status);

    /**
     * List form; the array form delegates to it.
     */
    void doUpdatePersonCrossData(List<DynamicObject> bills, String status);

    /**
     * 主人事档案上的卡片因素，每份档案一个 Map
     */
    List<Map<String, Object>> batchBuildPersonChangeParams(List<Long> primaryErManFileIds);

    /**
     * 员工的入职与试用期信息，每个员工一个 Map
     */
    List<Map<String, Object>> batchBuildRegInfo(List<Long> employeeIds);

    /**
     * 查询单据人员（按任职经历 depemp）的交叉数据：success，data 为 depemp id 到交叉数据列表
     */
    Map<String, Object> doPersonCrossValidateBatchForRegAppImport(List<DynamicObject> regBills);

    /**
     * 人员有其他单据的在途业务（1010、1020）时记一条提示；isWarn 为 true 记为警告，否则记为错误
     */
    void doPersonCrossValidateForBatch(DynamicObject regBill, Map<String, List<String>> errorMap,
                                       List<Map<String, Object>> crossList, Boolean isWarn);
}
