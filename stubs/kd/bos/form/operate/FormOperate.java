// Stand-in of the host platform's operation, written for this project.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;

public class FormOperate {
    private final String key;
    private final OperateOption option;
    private final IFormView view;

    public FormOperate(String key, OperateOption option, IFormView view) {
        this.key = key;
        this.option = option;
        this.view = view;
    }

    public String getOperateKey() {
        return key;
    }

    /**
     * Returns the key as the name; the platform returns the operation's configured name.
     */
    public LocaleString getOperateName() {
        return new LocaleString(key);
    }

    public OperateOption getOption() {
        return option;
    }

    public IFormView getView() {
        return view;
    }
}
