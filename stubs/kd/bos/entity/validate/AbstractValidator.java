// Stand-in for the host platform's kd.bos.entity.validate.AbstractValidator: checks the bills of an operation and
// keeps its messages per bill. A bill with an error or fatal error is taken out of the operation.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];

    private OperateOption option = OperateOption.create();

    private String operateKey;

    private boolean addBillNoForContent;

    /**
     * This stub collects messages in a plain list read through getMessages, whereas the platform
     * validator gathers them into a validation result object.
     */
    private final List<ValidationMessage> messages = new ArrayList<>();

    /** Called by the platform before validate(). */
    public void initialize(ExtendedDataEntity[] dataEntities, OperateOption option, String operateKey) {
        this.dataEntities = dataEntities;
        this.option = option;
        this.operateKey = operateKey;
    }

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public OperateOption getOption() {
        return option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setAddBillNoForContent(boolean addBillNoForContent) {
        this.addBillNoForContent = addBillNoForContent;
    }

    public boolean isAddBillNoForContent() {
        return addBillNoForContent;
    }

    protected void addFatalErrorMessage(ExtendedDataEntity entity, String message) {
        addMessage(entity, message, ErrorLevel.FatalError);
    }

    protected void addErrorMessage(ExtendedDataEntity entity, String message) {
        addMessage(entity, message, ErrorLevel.Error);
    }

    protected void addWarningMessage(ExtendedDataEntity entity, String message) {
        addMessage(entity, message, ErrorLevel.Warning);
    }

    protected void addMessage(ExtendedDataEntity entity, String message, ErrorLevel level) {
        String text = isAddBillNoForContent() && entity.getBillNo() != null ? entity.getBillNo() + "：" + message : message;
        messages.add(new ValidationMessage(entity, text, level));
    }

    public List<ValidationMessage> getMessages() {
        return messages;
    }

    /** One message of a validator about one bill. */
    public static class ValidationMessage {

        private final ExtendedDataEntity entity;

        private final String message;

        private final ErrorLevel level;

        public ValidationMessage(ExtendedDataEntity entity, String message, ErrorLevel level) {
            this.entity = entity;
            this.message = message;
            this.level = level;
        }

        public ExtendedDataEntity getEntity() {
            return entity;
        }

        public String getMessage() {
            return message;
        }

        public ErrorLevel getLevel() {
            return level;
        }

        @Override
        public String toString() {
            return level + " " + entity.getBillPkId() + ": " + message;
        }
    }
}
