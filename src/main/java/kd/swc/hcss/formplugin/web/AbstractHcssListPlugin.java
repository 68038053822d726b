package kd.swc.hcss.formplugin.web;

import kd.swc.hcss.common.common.HcssCommon;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

/**
 * @desc  : 相关列表基类插件
 */
public abstract class AbstractHcssListPlugin extends SWCDataBaseList implements AbstractHcssFormPlugin, HcssCommon {

}
