/*
 * Maps a handle type to one of five shared IViewHandle instances, built once when the class loads;
 * a caller then uses only the calls that handle implements, since the interface's other calls
 * throw.
 */
package kd.swc.hcss.business.handle;

import kd.swc.hcss.business.handle.action.CountryHandle;
import kd.swc.hcss.business.handle.action.EntryHandle;
import kd.swc.hcss.business.handle.action.FieldsHandle;
import kd.swc.hcss.business.handle.action.FormHandle;
import kd.swc.hcss.business.handle.action.IViewHandle;
import kd.swc.hcss.business.handle.action.TreeViewHandle;
import kd.swc.hcss.common.enums.HandleTypeEnum;

/**
 * Gives the view handle of a kind. The handles keep no state, so one of each is shared.
 */
public class ViewHandleFactory {
    private static final IViewHandle FIELDS = new FieldsHandle();
    private static final IViewHandle FORM = new FormHandle();
    private static final IViewHandle ENTRY = new EntryHandle();
    private static final IViewHandle COUNTRY = new CountryHandle();
    private static final IViewHandle TREE_VIEW = new TreeViewHandle();

    /**
     * Any type without its own case falls to the default and gets the tree view handle. A null
     * type throws a NullPointerException at the switch.
     */
    public static IViewHandle getHandle(HandleTypeEnum type) {
        switch (type) {
            case FIELDS_HANDLE:
                return FIELDS;
            case FORM_HANDLE:
                return FORM;
            case ENTRY_HANDLE:
                return ENTRY;
            case COUNTRY_HANDLE:
                return COUNTRY;
            default:
                return TREE_VIEW;
        }
    }
}
