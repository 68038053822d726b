package kd.swc.hcss.common.enums;

/**
 * The kinds of view handle that ViewHandleFactory gives.
 */
public enum HandleTypeEnum {
    FIELDS_HANDLE, FORM_HANDLE, ENTRY_HANDLE, COUNTRY_HANDLE, TREE_VIEW_HANDLE
}
