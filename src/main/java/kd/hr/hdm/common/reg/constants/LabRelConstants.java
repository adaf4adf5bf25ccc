package kd.hr.hdm.common.reg.constants;

/**
 * 用工关系状态分类（labrelstatuscls）的 id
 *
 */
public class LabRelConstants {

    /**
     * 试用
     */
    public static final Long PROBATION = 3010L;

    /**
     * 离职
     */
    public static final Long QUIT = 3030L;
}
