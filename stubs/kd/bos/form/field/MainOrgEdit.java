// Stand-in of the host platform's main org edit, written for this project.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.MainOrgChangeListener;

public class MainOrgEdit extends BasedataEdit {
    public final List<MainOrgChangeListener> orgListeners = new ArrayList<>();

    public void addMainOrgChangeListener(MainOrgChangeListener listener) {
        orgListeners.add(listener);
    }
}
