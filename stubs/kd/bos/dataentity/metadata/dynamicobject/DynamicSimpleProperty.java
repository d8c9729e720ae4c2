// Stand-in of the platform API (kd.bos): a plain (non-reference) property
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicSimpleProperty extends DynamicProperty {

    public DynamicSimpleProperty() {
    }
}
