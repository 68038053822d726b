// Stand-in of the host platform's entity property, written for this project.
package kd.bos.entity.property;

public interface IDataEntityProperty {
    String getName();
}
