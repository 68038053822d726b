/*
 * Runs the modal expression editor opened from the revenue field form. On new data it lists
 * standard-source revenue fields matching the filter passed in, caches an id-to-name BiMap in the
 * page cache, and preloads the display expression. Clicking a tree node inserts "[name]" into
 * valueexp, and operator buttons insert their characters. On save, the text is parsed with the
 * cached name-to-id map and any errors are shown. A valid expression is returned to the parent in
 * id form and name form, and the editor then closes.
 */
package kd.swc.hcss.formplugin.web.income;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.botp.FormulaEditHelper;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcss.business.helper.FilterHelper;
import kd.swc.hcss.business.helper.FormulaHelper;
import kd.swc.hcss.business.service.income.RevenueFieldService;
import kd.swc.hcss.common.common.RevenueFieldCommon;
import kd.swc.hcss.common.entity.ExpressionDTO;
import kd.swc.hcss.common.enums.HandleTypeEnum;
import kd.swc.hcss.common.enums.IncomeValueSourceEnum;
import kd.swc.hcss.common.util.BaseResult;
import kd.swc.hcss.formplugin.web.AbstractHcssDyFormPlugin;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * @description：预览并校验字段计算模板
 */
public class ValueExpPlugin extends AbstractHcssDyFormPlugin implements RevenueFieldCommon, TreeNodeClickListener {

    /**
     * Key of the tree control listing selectable fields.
     */
    private static final String KEY_TREEVIEW = "treeviewap";
    /**
     * Page cache key for the serialized id-to-name BiMap, written by buildFieldNodes and read by
     * treeNodeClick and validateFormula.
     */
    private static final String KEY_TREE_MAP = "treeMap";

    private RevenueFieldService revenueFieldService = DomainFactory.getInstance(RevenueFieldService.class);

    /**************************************** 添加事件监听器 ****************************************/

    @Override
    public void initialize() {
        TreeView tree = this.getView().getControl(KEY_TREEVIEW);
        tree.addTreeNodeClickListener(this);
        // Every key in OPERATIONCHARACTER is registered as a clickable button, and click() looks
        // up the text to insert.
        this.addClickListeners(FormulaHelper.OPERATIONCHARACTER.keySet().toArray(new String[0]));
    }

    /**************************************** 表单插件相关生命周期事件监听 ****************************************/

    @Override
    public void afterCreateNewData(EventObject e) {
        // 查询薪酬字段名称
        List<TreeNode> treeNodes = new ArrayList<>(10);
        // This must run before any tree click or save, because both rely on the cache it writes.
        buildFieldNodes(treeNodes);
        TreeView treeView = this.getView().getControl(KEY_TREEVIEW);
        // The tree view handle turns the flat node list into the nodes to add. If it fails, the
        // tree stays empty.
        BaseResult<?> baseResult = this.getViewHandle(HandleTypeEnum.TREE_VIEW_HANDLE).getTreeView(treeNodes);
        if (baseResult.isSuccess()) {
            List<TreeNode> nodeList = (List<TreeNode>) baseResult.getData();
            treeView.addNodes(nodeList);
        }
        // The parent passes the name form of the expression, so this editor's valueexp field
        // always holds names, not ids.
        String valueExp = (String) this.getView().getFormShowParameter().getCustomParam("valueexpshow");
        this.getViewHandle(HandleTypeEnum.FIELDS_HANDLE).setValueNotChanged(getView(), "valueexp", valueExp);
    }

    /**************************************** 控件事件监听 ****************************************/

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        String nodeId = (String) evt.getNodeId();
        // 无缓存的树节点映射时不处理
        String treeNodeString = this.getView().getPageCache().get(KEY_TREE_MAP);
        // Without the cached map no name can be resolved, so the click is ignored.
        if (SWCStringUtils.isEmpty(treeNodeString)) {
            return;
        }
        BiMap<String, String> idNameMap = (BiMap<String, String>) SerializationUtils.deSerializeFromBase64(treeNodeString);
        // The name is wrapped in brackets. For example, a node mapped to "Base pay" inserts "[Base
        // pay]".
        String name = "[" + idNameMap.get(nodeId) + "]";
        FormulaEditHelper.insertExpression(this.getView(), KEY_TREEVIEW, "valueexp", name);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Keys with no entry in OPERATIONCHARACTER give null and insert nothing.
        String character = FormulaHelper.OPERATIONCHARACTER.get(key);
        if (SWCStringUtils.isNotEmpty(character)) {
            FormulaEditHelper.insertExpression(this.getView(), key, "valueexp", character);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // A cancellation by the parent class or an earlier listener is respected.
        if (args.isCancel()) {
            return;
        }
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (StringUtils.equals(operateKey, "save")) {
            String operateName = operate.getOperateName().getLocaleValue();
            // validateFormula returns true only after it has returned data to the parent and
            // closed the view. In that case the save operation itself is cancelled.
            if (validateFormula(operateName)) {
                args.setCancel(true);
            }
        }
    }

    /**************************************** 私有方法 ****************************************/

    /**
     * 查询对应规则下的所有配置字段，并重组为字典表(k,v)=(id,name)
     *
     * @return
     */
    private Map<String, String> getData() {
        String filterString = (String) this.getView().getFormShowParameter().getCustomParam("filter");
        // With no filter parameter the tree is empty, and every bracketed name stays unknown to
        // the parser.
        if (SWCStringUtils.isEmpty(filterString)) {
            return Collections.emptyMap();
        }
        QFilter filter = (QFilter) SerializationUtils.deSerializeFromBase64(filterString);
        // Only fields whose value source is standard can be referenced, further limited by the
        // enable and audit filter.
        filter.and("valuesource", "=", IncomeValueSourceEnum.STANDARD.getCode());
        return this.revenueFieldService.queryRevenueFieldNameMap(new QFilter[]{filter, FilterHelper.getEnableAuditFilter()});
    }

    /**
     * 将查询的薪酬字段名称重组为树节点，并缓存(k,v)=(id,name)
     *
     * @param treeNodes
     */
    private void buildFieldNodes(List<TreeNode> treeNodes) {
        Map<String, String> fieldDataMap = getData();
        // id-name
        BiMap<String, String> idNameMap = HashBiMap.create(fieldDataMap);
        fieldDataMap.forEach((id, name) -> {
            // An empty parent id puts each field at the top level of the tree.
            TreeNode node = new TreeNode("", id, name);
            treeNodes.add(node);
            idNameMap.put(id, name);
        });
        // Stored as Base64 in the page cache so later events can map between ids and names.
        this.getView().getPageCache().put(KEY_TREE_MAP, SerializationUtils.serializeToBase64(idNameMap));
    }

    /**
     * 校验公式
     */
    private boolean validateFormula(String operateName) {
        String valueExp = this.getModel().getDataEntity().getString("valueexp");
        BiMap<String, String> nameIdMap;
        BiMap<String, String> idNameMap;
        // id-name
        String treeNodeString = this.getView().getPageCache().get(KEY_TREE_MAP);
        if (SWCStringUtils.isEmpty(treeNodeString)) {
            // Without the cache both maps are empty, and the expression is parsed with no known
            // names.
            nameIdMap = HashBiMap.create();
            idNameMap = HashBiMap.create();
        } else {
            idNameMap = (BiMap<String, String>) SerializationUtils.deSerializeFromBase64(treeNodeString);
            // The inverse view maps each bracketed name back to its id for parsing.
            nameIdMap = idNameMap.inverse();
        }
        Tuple<List<ExpressionDTO>, List<String>> tuple = this.revenueFieldService.analysis(valueExp, nameIdMap);
        // item2 holds the parse error messages. Any error shows the result form, and returns false
        // without closing.
        if (!tuple.item2.isEmpty()) {
            showErrorForm(operateName, tuple.item2);
            return false;
        }
        // 校验通过
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Clears the model's changed flag before the view is closed.
        model.setDataChanged(Boolean.FALSE);
        // 返回父页面
        Map<String, Object> returnData = Maps.newHashMapWithExpectedSize(16);
        returnData.put("isOk", Boolean.TRUE);
        // The same parsed tokens are rendered twice: with ids for storage and with names for
        // display. The parent's closedCallBack writes both.
        returnData.put("valueexp", FormulaHelper.transformExpression(tuple.item1, nameIdMap));
        returnData.put("valueexpshow", FormulaHelper.transformExpression(tuple.item1, idNameMap));
        this.getView().returnDataToParent(returnData);
        this.getView().close();
        return true;
    }

    private void showErrorForm(String operateName, List<String> failList) {
        // Shows the messages at error level under the operation's name, with a fixed "save failed"
        // title.
        this.getViewHandle(HandleTypeEnum.FORM_HANDLE).showOperationResultForm(this.getView(), ErrorLevel.Error, operateName,
                ResManager.loadKDString("保存失败", "ValueExpPlugin_0", "swc-hcss-formplugin"), failList);
    }
}
