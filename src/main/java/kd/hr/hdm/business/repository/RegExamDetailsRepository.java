/*
 * Gives one shared detail repository bound to the hdm_regexamdetail entity. All reading, saving
 * and retracting comes from the base class.
 */
package kd.hr.hdm.business.repository;

/**
 * 转正考评明细
 */
public class RegExamDetailsRepository extends RegDetailsRepository {

    private static final RegExamDetailsRepository REPOSITORY = new RegExamDetailsRepository();

    private RegExamDetailsRepository() {
        super("hdm_regexamdetail");
    }

    public static RegExamDetailsRepository getRepository() {
        return REPOSITORY;
    }
}
