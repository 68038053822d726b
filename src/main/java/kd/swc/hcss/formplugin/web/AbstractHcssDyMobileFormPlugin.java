package kd.swc.hcss.formplugin.web;

import kd.bos.form.plugin.AbstractMobFormPlugin;

/**
 * 移动相关表单基类
 */
public abstract class AbstractHcssDyMobileFormPlugin extends AbstractMobFormPlugin implements AbstractHcssFormPlugin {
}
