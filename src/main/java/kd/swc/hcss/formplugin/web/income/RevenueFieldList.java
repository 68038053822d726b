/*
 * A list plugin that, just before list columns are built, asks the fields handle to pin the
 * creating-organization name column as fixed.
 */
package kd.swc.hcss.formplugin.web.income;

import java.util.Collections;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.swc.hcss.common.common.RevenueFieldCommon;
import kd.swc.hcss.common.enums.HandleTypeEnum;
import kd.swc.hcss.formplugin.web.AbstractHcssListPlugin;

public class RevenueFieldList extends AbstractHcssListPlugin implements RevenueFieldCommon {

    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // 固定创建组织列
        this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE).setFixed(this.getView(), args.getListColumns(), Collections.singletonList("createorg.name"));
    }


}
