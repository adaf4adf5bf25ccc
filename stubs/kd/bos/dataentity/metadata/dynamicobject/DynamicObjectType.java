// Stand-in for the host platform's kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType: only the
// entity (or entry) name that a new DynamicObject of this type belongs to.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicObjectType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
