package kd.swc.hcss.formplugin.web;

import kd.bos.list.plugin.AbstractMobListPlugin;

/**
 * 相关移动端列表基类
 */
public abstract class AbstractHcssMobListPlugin extends AbstractMobListPlugin implements AbstractHcssFormPlugin{
}
