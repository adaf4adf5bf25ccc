package kd.hr.hdm.common.reg.enums;

/**
 * 转正类别（基础资料 regcategory 的 id）
 *
 */
public enum RegCategoryEnum {

    /** 提前转正 */
    INADVANCE(2010L),
    /** 正常转正 */
    NOMAL(2020L),
    /** 延期转正 */
    POSTPHONE(2030L);

    /**
     * These are ids of regcategory records. They are boxed Longs, so compare with equals.
     */
    private final Long id;

    RegCategoryEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
