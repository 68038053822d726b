// Stand-in of the host platform's formula editor, written for this project.
package kd.bos.designer.botp;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public class FormulaEditHelper {
    // appends the text at the end of the expression field (the stand-in has no cursor)
    public static void insertExpression(IFormView view, String controlKey, String fieldKey, String text) {
        IDataModel model = view.getModel();
        Object old = model.getValue(fieldKey);
        model.setValue(fieldKey, (old == null ? "" : old) + text);
    }
}
