// Stand-in of the host platform's page cache, written for this project.
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);
}
