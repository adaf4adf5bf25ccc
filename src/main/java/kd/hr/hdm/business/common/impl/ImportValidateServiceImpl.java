/*
 * Checks an imported row's position type code against the reference that code requires.
 */
package kd.hr.hdm.business.common.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

/**
 * 导入数据校验
 */
public class ImportValidateServiceImpl {

    /**
     * 任职类型与所选任职一致：0 须填标准岗位，1 须填岗位，2 须填职位
     *
     * @return 错误提示，通过时为空
     */
    public String validatePositionType(String aPositionType, DynamicObject aStdPosition, DynamicObject aPosition,
                                       DynamicObject bJob) {
        DynamicObject post;
        // Only the reference the code selects is checked. For example, "1" with aPosition set
        // passes even if the others are empty, while "1" with aPosition null gives the second
        // message. Any other code, null included, gives the first message.
        if ("0".equals(aPositionType)) {
            post = aStdPosition;
        } else if ("1".equals(aPositionType)) {
            post = aPosition;
        } else if ("2".equals(aPositionType)) {
            post = bJob;
        } else {
            return ResManager.loadKDString("任职类型须为标准岗位、岗位或职位。", "ImportValidateServiceImpl_0",
                    "hr-hdm-business");
        }
        return post == null ? ResManager.loadKDString("所选任职类型的任职不能为空。", "ImportValidateServiceImpl_1",
                "hr-hdm-business") : "";
    }
}
