/*
 * Gives one shared detail repository bound to the hdm_regaskdetail entity. All reading, saving and
 * retracting comes from the base class.
 */
package kd.hr.hdm.business.repository;

/**
 * 转正问询明细
 */
public class RegAskDetailsRepository extends RegDetailsRepository {

    private static final RegAskDetailsRepository REPOSITORY = new RegAskDetailsRepository();

    /**
     * The constructor is private, so the static field is the only instance.
     */
    private RegAskDetailsRepository() {
        super("hdm_regaskdetail");
    }

    public static RegAskDetailsRepository getRepository() {
        return REPOSITORY;
    }
}
