/*
 * Holds one immutable finding, whose title is the text shown to the user.
 */
package kd.hr.hdm.common.parttime.model;

/**
 * 一条校验结论，标题即展示给用户的提示
 *
 */
public class ValidateContentDTO {

    private final String title;

    public ValidateContentDTO(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
