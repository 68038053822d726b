/*
 * Mixin that gives every implementing plugin a default way to look up a view handle by handle
 * type, passing the type to ViewHandleFactory.
 */
package kd.swc.hcss.formplugin.web;

import kd.swc.hcss.business.handle.ViewHandleFactory;
import kd.swc.hcss.business.handle.action.IViewHandle;
import kd.swc.hcss.common.common.HcssCommon;
import kd.swc.hcss.common.enums.HandleTypeEnum;

/**
 * @desc  : 插件基类，处理横切点
 */
public interface AbstractHcssFormPlugin extends HcssCommon {

    /**
     * @desc : 获取处理类
     * @param: [typeEnum]
     * @return: kd.swc.hcss.business.handle.action.IViewHandle
     */
    default IViewHandle getViewHandle(HandleTypeEnum typeEnum) {
        return ViewHandleFactory.getHandle(typeEnum);
    }
}
