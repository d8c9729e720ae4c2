// Stand-in of the platform API (kd.bos): receiver of data model value changes (form plug-ins)
package kd.bos.entity.datamodel.events;

public interface IDataModelChangeListener {

    void propertyChanged(PropertyChangedArgs e);
}
