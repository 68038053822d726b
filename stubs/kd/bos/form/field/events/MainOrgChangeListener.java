// Stand-in of the host platform's main org listener, written for this project.
package kd.bos.form.field.events;

public interface MainOrgChangeListener {
    void afterChangeMainOrg(AfterChangeMainOrgEventArgs args);
}
