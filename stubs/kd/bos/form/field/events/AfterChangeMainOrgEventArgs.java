// Stand-in of the host platform's main org change event, written for this project.
package kd.bos.form.field.events;

public class AfterChangeMainOrgEventArgs {
}
