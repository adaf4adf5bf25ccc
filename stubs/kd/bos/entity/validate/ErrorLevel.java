// Stand-in for the host platform's kd.bos.entity.validate.ErrorLevel.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Warning, Error, FatalError
}
