/*
 * Rules and data access for the income proof bill and its handling form. Handling operations are
 * gated by the bill's handling status through DEAL_OPS, with changes for an uploaded proof, and
 * are built by decorator, which hands this service to each operation. The field control graphs
 * link each field to the fields it drives. walk visits them in topological order and fills a
 * result map with values and states, using billRule for the application bill and dealRule for the
 * handling form. calIncomeInfo values each revenue field from the salary file or from its
 * expression over other fields, converting currencies through exchange-rate tables and recording
 * the rates and errors per field.
 */
package kd.swc.hcss.business.service.income;

import static kd.swc.hcss.common.common.IncomeProofTplCommon.ISSUETYPE_ELEC;
import static kd.swc.hcss.common.common.IncomeProofTplCommon.ISSUETYPE_PAPER;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.graph.GraphBuilder;
import com.google.common.graph.MutableGraph;
import com.google.common.graph.Traverser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.svc.util.print.PrtTaskResult;
import kd.swc.hcss.business.helper.FormulaHelper;
import kd.swc.hcss.business.model.income.IncomeBillControlDTO;
import kd.swc.hcss.business.model.income.IncomeBillIssueTypeDTO;
import kd.swc.hcss.business.model.income.IncomeDealCalResultDTO;
import kd.swc.hcss.business.web.income.billop.BaseOperation;
import kd.swc.hcss.business.web.income.billop.CheckApproveOperation;
import kd.swc.hcss.business.web.income.billop.DownCustomAttOperation;
import kd.swc.hcss.business.web.income.billop.FirmCommitOperation;
import kd.swc.hcss.business.web.income.billop.IssuedOperation;
import kd.swc.hcss.business.web.income.billop.ResignOperation;
import kd.swc.hcss.business.web.income.billop.SaveIncomeInfoOperation;
import kd.swc.hcss.business.web.income.billop.SaveOperation;
import kd.swc.hcss.business.web.income.billop.SubmitOperation;
import kd.swc.hcss.business.web.income.billop.ViewFlowchartOperation;
import kd.swc.hcss.business.web.income.billop.ViewIssueLogOperation;
import kd.swc.hcss.common.common.IncomeProofCommon;
import kd.swc.hcss.common.entity.ExchangeRateDetailDTO;
import kd.swc.hcss.common.entity.ExpressionDTO;
import kd.swc.hcss.common.enums.IncomeValueSourceEnum;
import kd.swc.hcss.common.util.BaseResult;

/**
 * The income proof bill: who applies, which fields the bill shows, the income it proves, who may
 * handle it, and the handling operations.
 */
public class IncomeProofBillService {
    public static final String PROJECT = "swc-hcss-business";
    public static final String HANDLE_FORM = "hcss_incomeproofhandle";
    public static final String ISSUE_LOG = "hcss_issueprooflog";
    /** Attachment panel of a form: the uploaded proof on the bill, the signed proof on the handling. */
    public static final String ATTACHMENT_PANEL = "attachmentpanel";
    private static final String AGENT_FORM = "hcss_agentincomeproofbill";
    private static final String PERM_VIEW = "47150e89000000ac";

    /**
     * Handling status -> the handling operations it allows. A to check the income, B to confirm it,
     * C to issue, I issued on paper, K signed electronically, F signing failed; an empty status is not
     * in handling (a draft or a withdrawn bill). At B the income is checked again only while the bill
     * is modified on the handling form (CheckApproveOperation refuses it from the list).
     */
    private static final Map<String, List<String>> DEAL_OPS = ImmutableMap.<String, List<String>>builder()
            .put("A", Arrays.asList("checkapprove", "saveincomeinfo", "viewflowchart"))
            .put("B", Arrays.asList("modify", "checkapprove", "firmcommit", "viewflowchart"))
            .put("C", Arrays.asList("issued", "viewflowchart"))
            .put("I", Arrays.asList("issued", "viewissuelog", "viewflowchart"))
            .put("K", Arrays.asList("viewissuelog", "viewflowchart"))
            .put("F", Arrays.asList("resign", "viewissuelog", "viewflowchart"))
            .build();
    private static final Map<String, String> DEAL_STATUS_NAMES = ImmutableMap.<String, String>builder()
            .put("", "not in handling").put("A", "to check").put("B", "to confirm").put("C", "to issue")
            .put("I", "issued").put("K", "signed").put("F", "signing failed").build();
    /** Operations on the calculated income, which a bill with an uploaded proof has not. */
    private static final List<String> INCOME_OPS = Arrays.asList("checkapprove", "saveincomeinfo", "modify");
    private static final List<String> DEAL_BUTTONS = Arrays.asList("checkapprove", "saveincomeinfo", "modify",
            "save", "firmcommit", "issued", "resign", "downcustomatt", "viewissuelog", "viewflowchart");
    /**
     * getDealStatus uses this list; any other bill status maps to the empty handling status.
     */
    private static final List<String> IN_HANDLING = Arrays.asList("B", "C", "D");
    /**
     * An atomic counter shared by every instance, so concurrent calls get distinct ids; it starts
     * again from 0 whenever the class is loaded.
     */
    private static final AtomicLong PRINT_TASKS = new AtomicLong();

    /**
     * Loads the localized text under resId for this project and fills its placeholders with
     * String.format.
     */
    public static String msg(String text, String resId, Object... args) {
        return String.format(ResManager.loadKDString(text, resId, PROJECT), args);
    }

    /**
     * Each call builds a new operation bound to this service. modify has no class of its own and
     * uses a plain BaseOperation with a localized name; an unknown key throws
     * IllegalArgumentException.
     */
    public BaseOperation decorator(String operationKey) {
        switch (operationKey) {
            case "checkapprove":
                return new CheckApproveOperation(this);
            case "saveincomeinfo":
                return new SaveIncomeInfoOperation(this);
            case "firmcommit":
                return new FirmCommitOperation(this);
            case "issued":
                return new IssuedOperation(this);
            case "resign":
                return new ResignOperation(this);
            case "downcustomatt":
                return new DownCustomAttOperation(this);
            case "viewissuelog":
                return new ViewIssueLogOperation(this);
            case "viewflowchart":
                return new ViewFlowchartOperation(this);
            case "save":
                return new SaveOperation(this);
            case "submit":
                return new SubmitOperation(this);
            case "modify":
                return new BaseOperation("modify", ResManager.loadKDString("Modify", "IncomeProofBillService_0", PROJECT), this);
            default:
                throw new IllegalArgumentException("No income proof bill operation " + operationKey);
        }
    }

    // ---------------------------------------------------------------- handling states

    public List<String> getAllowedOperations(String dealStatus, boolean isUpload) {
        // A null status is looked up as "". A status missing from DEAL_OPS, the empty one
        // included, gives no operations, and the list is copied so the edits below leave the
        // immutable map alone.
        List<String> ops = new ArrayList<>(DEAL_OPS.getOrDefault(dealStatus == null ? "" : dealStatus,
                Collections.emptyList()));
        // Example: status A with an uploaded proof drops checkapprove and saveincomeinfo, keeps
        // viewflowchart, and adds firmcommit and downcustomatt. An empty list stays empty, so a
        // bill not in handling gains nothing.
        if (isUpload && !ops.isEmpty()) {
            // An uploaded proof is not calculated: it is confirmed as it is and its files downloaded.
            ops.removeAll(INCOME_OPS);
            if ("A".equals(dealStatus)) {
                ops.add("firmcommit");
            }
            ops.add("downcustomatt");
        }
        return ops;
    }

    public List<String> getAllowedOperations(DynamicObject bill) {
        // getDealStatus may give "" or a status missing from DEAL_OPS; both yield no operations.
        return getAllowedOperations(getDealStatus(bill), bill.getBoolean("isuploadtpl"));
    }

    /**
     * The bill's handling status. Only a submitted bill is in handling (bill status B submitted,
     * D in approval, C audited); a draft, a withdrawn, a rejected or an abandoned one is not. An
     * audited bill with no handling status yet is to check (A).
     */
    public String getDealStatus(DynamicObject bill) {
        String dealStatus = bill.getString("dealstatus");
        // Example: bill status C with an empty dealstatus gives "A", bill status B with dealstatus
        // "B" gives "B", and bill status A gives "" whatever dealstatus holds.
        if ("C".equals(bill.getString("billstatus")) && (dealStatus == null || dealStatus.isEmpty())) {
            return "A";
        }
        return IN_HANDLING.contains(bill.getString("billstatus")) ? dealStatus : "";
    }

    /** Only a draft (bill status A saved, G returned, or none yet) may change. */
    public boolean isDraft(DynamicObject bill) {
        String billStatus = bill.getString("billstatus");
        // A null or empty status counts as a draft, so a bill that was never saved may change.
        return billStatus == null || billStatus.isEmpty() || "A".equals(billStatus) || "G".equals(billStatus);
    }

    public String getDealStatusName(String dealStatus) {
        // An unknown status is used as its own text, and the resource id ends with the status, so
        // "A" is looked up as IncomeProofBillService_dsA.
        String name = DEAL_STATUS_NAMES.get(dealStatus == null ? "" : dealStatus);
        return ResManager.loadKDString(name == null ? dealStatus : name, "IncomeProofBillService_ds" + dealStatus, PROJECT);
    }

    /** state = {dealstatus, isuploadtpl ("true"/"false"), issuetype}: the handling buttons to show and hide. */
    public Map<String, List<String>> showHideButtons(String[] state) {
        // "true" in any case and "1" both count as uploaded; anything else, null included, counts
        // as not uploaded.
        boolean isUpload = "true".equalsIgnoreCase(state[1]) || "1".equals(state[1]);
        // The form opens an approved bill with no handling status yet as one to check.
        List<String> show = getAllowedOperations(state[0] == null || state[0].isEmpty() ? "A" : state[0], isUpload);
        // hide holds every known handling button that is not in show. Example: status C without
        // upload shows issued and viewflowchart and hides the other eight.
        List<String> hide = new ArrayList<>(DEAL_BUTTONS);
        hide.removeAll(show);
        Map<String, List<String>> map = new HashMap<>(4);
        map.put("showButtons", show);
        map.put("hideButtons", hide);
        return map;
    }

    /** Checks that each bill may be modified on the handling form. */
    public BaseResult<?> beforeSscOperation(DynamicObject[] bills) {
        return decorator("modify").checkState(bills);
    }

    // ---------------------------------------------------------------- bills

    public DynamicObject[] loadBills(Collection<?> ids) {
        // Null or empty ids give an empty array without a query.
        if (ids == null || ids.isEmpty()) {
            return new DynamicObject[0];
        }
        return BusinessDataServiceHelper.load(IncomeProofCommon.BILL_ENTITY, "",
                new QFilter[]{new QFilter("id", "in", new ArrayList<>(ids))});
    }

    public DynamicObject queryIncomeProofBill(String selectProperties, Long billId) {
        return BusinessDataServiceHelper.loadSingle(IncomeProofCommon.BILL_ENTITY, selectProperties,
                new QFilter[]{new QFilter("id", "=", billId)});
    }

    public boolean isExistIncomeProofBillByFilter(QFilter filter) {
        return QueryServiceHelper.exists(IncomeProofCommon.BILL_ENTITY, new QFilter[]{filter});
    }

    /** The application form of a bill: "1" the employee's own, "2" an agent's. */
    public String getBillNameByDataSource(String dataSource) {
        // Any data source other than "2" gives the employee's own form.
        return "2".equals(dataSource) ? AGENT_FORM : IncomeProofCommon.BILL_ENTITY;
    }

    public String getDataSourceByFormId(String formId) {
        // The reverse mapping: any form other than the agent form gives "1".
        return AGENT_FORM.equals(formId) ? "2" : "1";
    }

    /** Gives a bill number back for reuse when no stored bill carries it. */
    public void recycleIncomeProofBillNumber(String billNo) {
        // The number is stored only when it is not empty, no bill holds it, and the recycle table
        // does not already hold it, so this method adds no duplicates.
        if (billNo == null || billNo.isEmpty()
                || isExistIncomeProofBillByFilter(new QFilter("billno", "=", billNo))
                || QueryServiceHelper.exists("hcss_billnorecycle", new QFilter[]{new QFilter("billno", "=", billNo)})) {
            return;
        }
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("hcss_billnorecycle");
        row.set("billno", billNo);
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    /** Takes the oldest recycled bill number, or null when none is free. */
    public String takeRecycledBillNumber() {
        // With no filter, any one stored row is taken. The row is deleted before its number is
        // returned, so a later call does not hand out the same row.
        DynamicObject row = BusinessDataServiceHelper.loadSingle("hcss_billnorecycle", "", null);
        if (row == null) {
            return null;
        }
        DeleteServiceHelper.delete("hcss_billnorecycle", new QFilter[]{new QFilter("id", "=", row.getPkValue())});
        return row.getString("billno");
    }

    // ---------------------------------------------------------------- person

    /** The current user's person and (enabled) employee ids. */
    public Map<String, Object> getCurPersonInfo() {
        Map<String, Object> map = new HashMap<>(4);
        // The person is found by the current user's id. Without a person the map is empty, and
        // without an enabled employee it holds only the person.
        DynamicObject person = BusinessDataServiceHelper.loadSingle("hr_person", "",
                new QFilter[]{new QFilter("user", "=", RequestContext.get().getCurrUserId())});
        if (person != null) {
            map.put("person", person.getLong("id"));
            DynamicObject employee = employee(person.getLong("id"));
            if (employee != null) {
                map.put("employee", employee.getLong("id"));
            }
        }
        return map;
    }

    /** The org of the person's enabled salary file, 0 when the person has none. */
    public Long getPersonFileOrgId(Long personId) {
        // A null person id is queried as 0, and a missing file gives 0, never null.
        DynamicObject file = salaryFile(personId == null ? 0L : personId);
        return file == null ? 0L : file.getLong("org.id");
    }

    /** The header values of a new bill for the person. */
    public Map<String, Object> getPersonInfoMap(Long personId) {
        Map<String, Object> map = new LinkedHashMap<>(16);
        // Without a person the map stays empty; the employee and contact keys are added only when
        // those records exist.
        DynamicObject person = personId == null ? null : BusinessDataServiceHelper.loadSingle(personId, "hr_person");
        if (person == null) {
            return map;
        }
        map.put("person", personId);
        map.put("name", person.getString("name"));
        map.put("number", person.getString("number"));
        map.put("headsculpture", person.getString("headsculpture"));
        DynamicObject employee = employee(personId);
        if (employee != null) {
            map.put("employee", employee.getLong("id"));
            // idOrNull turns a missing reference, which reads as 0, into null, so the field is
            // left empty rather than set to id 0.
            map.put("position", idOrNull(employee.getLong("position.id")));
            map.put("adminorg", idOrNull(employee.getLong("adminorg.id")));
            map.put("company", idOrNull(employee.getLong("company.id")));
        }
        DynamicObject contact = BusinessDataServiceHelper.loadSingle("hr_percontact", "",
                new QFilter[]{new QFilter("person", "=", personId)});
        if (contact != null) {
            map.put("percontact", contact.getLong("id"));
            map.put("phone", contact.getString("phone"));
        }
        return map;
    }

    private DynamicObject employee(long personId) {
        // Only an enabled employee record of the person matches.
        return BusinessDataServiceHelper.loadSingle("hr_employee", "",
                new QFilter[]{new QFilter("person", "=", personId), new QFilter("enable", "=", "1")});
    }

    private DynamicObject salaryFile(long personId) {
        return BusinessDataServiceHelper.loadSingle("hcss_salaryfile", "",
                new QFilter[]{new QFilter("person", "=", personId), new QFilter("enable", "=", "1")});
    }

    private static Long idOrNull(long id) {
        return id == 0L ? null : id;
    }

    // ---------------------------------------------------------------- permissions

    public OperationResult hasPerm(String permItemId, String operationName) {
        return hasPerm(null, permItemId, operationName);
    }

    /** Function permission of the current user on the handling form. */
    public OperationResult hasPerm(String appId, String permItemId, String operationName) {
        OperationResult result = new OperationResult();
        // A null appId is passed through unchanged to the function permission check on the
        // handling form.
        if (!PermissionServiceHelper.checkFunctionPermission(RequestContext.get().getCurrUserId(), appId,
                HANDLE_FORM, permItemId)) {
            result.setMessage(msg("You have no permission for \"%s\" of the income proof handling.",
                    "IncomeProofBillService_1", operationName));
            // The message is also added as an error, so callers that read the error list see it;
            // with permission the result is returned as it was constructed, with no message.
            result.addErrorMessage(result.getMessage());
            result.setSuccess(false);
        }
        return result;
    }

    public OperationResult hasViewPerm() {
        // View uses the shared view permission item on the handling form.
        return hasPerm(PERM_VIEW, ResManager.loadKDString("View", "IncomeProofBillService_2", PROJECT));
    }

    public List<Long> getHavePermBillIds(List<Long> billIds, String permItemId) {
        return getHavePermBillIds(null, billIds, permItemId);
    }

    /** The bills, of those given, whose org the current user may handle. */
    public List<Long> getHavePermBillIds(String appId, List<Long> billIds, String permItemId) {
        HasPermOrgResult orgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), appId,
                HANDLE_FORM, permItemId);
        // Bills that do not load are dropped. With all-org permission every loaded bill passes;
        // otherwise its org id must be in the permitted list.
        return Arrays.stream(loadBills(billIds)).filter(bill -> orgs.hasAllOrgPerm()
                || orgs.getHasPermOrgs().contains(bill.getLong("org.id")))
                .map(bill -> bill.getLong("id")).collect(Collectors.toList());
    }

    /** item1 TRUE: all orgs; else item2 holds the orgs the current user may see. */
    public Tuple<Boolean, List<Long>> getIncomeProofHandleDataPermOrgList(String entityNumber, String permItemId) {
        HasPermOrgResult orgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), null,
                entityNumber, permItemId);
        return new Tuple<>(orgs.hasAllOrgPerm(), orgs.getHasPermOrgs());
    }

    /** Bills in handling whose org the current user may see the issue records of. */
    public List<Long> getIncomeProofBillIdListByFilter() {
        // Every bill with a non-empty handling status counts, and the org check uses the view
        // permission of the issue-log entity.
        return Arrays.stream(loadViewableBills(new QFilter("dealstatus", "!=", ""), ISSUE_LOG))
                .map(bill -> bill.getLong("id")).collect(Collectors.toList());
    }

    /** Number of bills in those handling statuses that the current user may see. */
    public int getBillStatusNum(List<String> dealStatuses) {
        // The count uses the handling form's view permission, unlike the issue-log list.
        return loadViewableBills(new QFilter("dealstatus", "in", dealStatuses), HANDLE_FORM).length;
    }

    /** The bills that match the filter and whose org the current user may view on the entity. */
    private DynamicObject[] loadViewableBills(QFilter filter, String entityNumber) {
        Tuple<Boolean, List<Long>> orgs = getIncomeProofHandleDataPermOrgList(entityNumber, PERM_VIEW);
        // item1 true means all orgs, so no org filter is added. Otherwise the caller's filter
        // object is extended in place with the org restriction.
        if (!orgs.item1) {
            filter.and("org", "in", orgs.item2);
        }
        // Only the id property is loaded, since callers need just the ids or the count.
        return BusinessDataServiceHelper.load(IncomeProofCommon.BILL_ENTITY, "id", new QFilter[]{filter});
    }

    public Long getBillIdByIssueLogId(Long issueLogId) {
        // A null id or a missing log gives null.
        DynamicObject log = issueLogId == null ? null : BusinessDataServiceHelper.loadSingle(issueLogId, ISSUE_LOG);
        return log == null ? null : log.getLong("incomeproofbill.id");
    }

    // ---------------------------------------------------------------- attachments and print

    /** The uploaded proof files of a bill on its application form. */
    public List<Map<String, Object>> getAttachmentData(String formId, Long billId) {
        return AttachmentServiceHelper.getAttachments(formId, billId, ATTACHMENT_PANEL);
    }

    /** The signed proof files that the handling stored for a bill. */
    public List<Map<String, Object>> getDealAttachmentData(Long billId) {
        // Same panel key as on the bill, but read on the handling form.
        return AttachmentServiceHelper.getAttachments(HANDLE_FORM, billId, ATTACHMENT_PANEL);
    }

    public String previewIncomeProofBillPdf(Long billId, String printTplId) {
        // The URL only names the handling form, the template and the bill; nothing is printed
        // here.
        return "/print/preview?formid=" + HANDLE_FORM + "&tplid=" + printTplId + "&pkid=" + billId;
    }

    public Map<String, Object> getPreviewPrintTpl(String printTplId, String printTplName) {
        Map<String, Object> attachment = new HashMap<>(4);
        attachment.put("name", printTplName + ".pdf");
        // Bill id 0 previews the template without a bill.
        attachment.put("url", previewIncomeProofBillPdf(0L, printTplId));
        return attachment;
    }

    public String getPreviewIncomeProofBillPdfTaskId() {
        // Ids run "PRT-1", "PRT-2", and so on.
        return "PRT-" + PRINT_TASKS.incrementAndGet();
    }

    /** One PDF per print template, holding the bills printed with it. */
    public List<PrtTaskResult.Attach> getPreviewIncomeProofBillPdfAttachList(String taskId,
            Map<String, List<Object>> printBillMap, String pageId) {
        List<PrtTaskResult.Attach> list = new ArrayList<>();
        // Each template id must parse as a long, and its name comes from print_template, or is the
        // id itself when the template is gone. Example: template 5 with bills 7 and 9 gives one
        // attachment whose path ends in tplid=5&pkids=7,9.
        printBillMap.forEach((tplId, billIds) -> {
            DynamicObject tpl = BusinessDataServiceHelper.loadSingle(Long.valueOf(tplId), "print_template");
            String name = tpl == null ? tplId : tpl.getString("name");
            String pks = billIds.stream().map(String::valueOf).collect(Collectors.joining(","));
            list.add(new PrtTaskResult.Attach(name + ".pdf", "/print/task/" + taskId + "?pageid=" + pageId
                    + "&formid=" + HANDLE_FORM + "&tplid=" + tplId + "&pkids=" + pks));
        });
        return list;
    }

    /** Revenue field number -> checked value of the bill, the columns of the print data source. */
    public Map<String, String> getPrintRevenueFieldMap(long billId) {
        Map<String, String> map = new LinkedHashMap<>(16);
        // Id 0 skips the load and gives an empty map. Rows without a revenue field number are
        // skipped, and a later row with the same number overwrites an earlier one.
        DynamicObject bill = billId == 0L ? null : BusinessDataServiceHelper.loadSingle(billId,
                IncomeProofCommon.BILL_ENTITY);
        if (bill != null) {
            bill.getDynamicObjectCollection("entryentity").forEach(row -> {
                String number = row.getString("revenuefield.number");
                if (number != null) {
                    map.put(number, row.getString("checkvalue"));
                }
            });
        }
        return map;
    }

    // ---------------------------------------------------------------- field control graphs

    /** The application bill: a field points to the fields whose state or value it drives. */
    public MutableGraph<IncomeBillControlDTO> getFieldControlGraph() {
        // Each inner array is one field followed by the fields it points to; for example,
        // issuetype drives issuenum, receiveway, econtpl and issueinfotipsflex.
        return graph(new String[][]{
            {"applyreason", "flextips", "isuploadtpl", "printtpl"},
            {"isuploadtpl", "printtpl", "attachmentpanel", "vectorprinttpl"},
            {"printtpl", "vectorprinttpl", "issuetype", "econtpl"},
            {"issuetype", "issuenum", "receiveway", "econtpl", "issueinfotipsflex"},
            {"receiveway", "mailinginfo", "recipient", "recipientphone", "recipientaddress"},
            {"econtpl"}});
    }

    /** The handling form (recognised by its lawentity node): states only, from the stored bill. */
    public MutableGraph<IncomeBillControlDTO> getDealFieldControlGraph() {
        // lawentity appears only in this graph, and walk uses it to tell the two graphs apart.
        return graph(new String[][]{
            {"applyreason", "printtpl", "customtpl", "issuenum", "receiveway"},
            {"receiveway", "mailinginfo"},
            {"lawentity", "econtpl"}});
    }

    private static MutableGraph<IncomeBillControlDTO> graph(String[][] edges) {
        // Nodes are equal by field key, so a key found in several arrays becomes one node holding
        // all its edges; printtpl, for example, is both a target of applyreason and a source.
        MutableGraph<IncomeBillControlDTO> graph = GraphBuilder.directed().build();
        for (String[] edge : edges) {
            IncomeBillControlDTO from = new IncomeBillControlDTO(edge[0]);
            graph.addNode(from);
            for (int i = 1; i < edge.length; i++) {
                graph.putEdge(from, new IncomeBillControlDTO(edge[i]));
            }
        }
        return graph;
    }

    /** Puts, in walk order, the value and states of each field that the changed field drives. */
    public void fieldPropertyChanged(IncomeBillControlDTO changed, DynamicObject bill,
            MutableGraph<IncomeBillControlDTO> graph, Map<String, IncomeBillControlDTO> resultMap) {
        walk(changed, bill, graph, resultMap, false);
    }

    /** Puts the states of the start field and the fields it drives, as the stored bill gives them. */
    public void fieldInitData(IncomeBillControlDTO start, DynamicObject bill,
            MutableGraph<IncomeBillControlDTO> graph, Map<String, IncomeBillControlDTO> resultMap) {
        walk(start, bill, graph, resultMap, true);
    }

    private void walk(IncomeBillControlDTO start, DynamicObject bill, MutableGraph<IncomeBillControlDTO> graph,
            Map<String, IncomeBillControlDTO> resultMap, boolean init) {
        // A field that is not in the graph changes nothing and leaves resultMap as it was.
        if (!graph.nodes().contains(start)) {
            return;
        }
        // The handling graph takes dealRule, which reads only the stored bill, so the values map
        // below is not used there.
        boolean deal = graph.nodes().contains(new IncomeBillControlDTO("lawentity"));
        Map<String, Object> values = new HashMap<>(16);
        // Base data values are held as ids, 0 when empty, so the rules compare longs.
        for (String key : Arrays.asList("applyreason", "printtpl", "receiveway", "econtpl")) {
            values.put(key, bill.getLong(key + ".id"));
        }
        values.put("isuploadtpl", bill.getBoolean("isuploadtpl"));
        // An empty issue type is held as null, so the rules can test for a pick with != null.
        values.put("issuetype", emptyToNull(bill.getString("issuetype")));
        if (!init) {
            // On a change, the start field's new value replaces the stored one before the rules
            // run; normalize brings it into the same form (Boolean, String or id).
            values.put(start.getFieldKey(), normalize(start.getFieldKey(), start.getValue()));
        }
        // Reverse post order is a topological order: a field comes after every field that drives it.
        List<IncomeBillControlDTO> order = Lists.newArrayList(Traverser.forGraph(graph).depthFirstPostOrder(start));
        Collections.reverse(order);
        boolean locked = !isDraft(bill);
        for (IncomeBillControlDTO node : order) {
            // On a change the start field's own node is skipped, so the user's value is not
            // overwritten; on init it is filled too.
            if (!init && node.equals(start)) {
                continue;
            }
            // A new DTO is filled each time instead of the graph node, so the graph carries no
            // state from one walk to the next.
            IncomeBillControlDTO dto = new IncomeBillControlDTO(node.getFieldKey());
            if (deal) {
                dealRule(dto, bill);
            } else {
                billRule(dto, values, bill);
                // On a bill that is no longer a draft, every field whose rule set an enable state
                // becomes disabled; a field whose enable is null stays untouched.
                if (locked && dto.getEnable() != null) {
                    dto.setEnable(false);
                }
                if (locked && ("flextips".equals(dto.getFieldKey()) || "issueinfotipsflex".equals(dto.getFieldKey()))) {
                    // a submitted bill shows no filling tips
                    dto.setVisible(false);
                }
            }
            // A later walk overwrites any earlier entry for the same key in resultMap.
            resultMap.put(dto.getFieldKey(), dto);
        }
    }

    private static Object normalize(String key, Object value) {
        if ("isuploadtpl".equals(key)) {
            // Booleans pass through; "1" or "true" in any case counts as true, and anything else,
            // null included, counts as false.
            return value instanceof Boolean ? value : value != null && ("1".equals(value.toString())
                    || "true".equalsIgnoreCase(value.toString()));
        }
        if ("issuetype".equals(key)) {
            return value == null ? null : emptyToNull(value.toString());
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        // Anything else is an id: null or "" gives 0, and other text is parsed as a long, which
        // throws on text that is not numeric.
        return value == null || "".equals(value) ? 0L : Long.parseLong(value.toString());
    }

    private static String emptyToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    /** The rules of the application bill, from its template and the values picked so far. */
    private void billRule(IncomeBillControlDTO dto, Map<String, Object> values, DynamicObject bill) {
        // Fields run in topological order, and each corrected value is written back into values
        // for the fields after it; for example, printtpl reset to 0 then hides vectorprinttpl and
        // withholds the issue type.
        DynamicObject tpl = bill.getDynamicObject("incometpl");
        long reason = (long) values.get("applyreason");
        boolean upload = (boolean) values.get("isuploadtpl");
        String issueType = (String) values.get("issuetype");
        boolean paper = ISSUETYPE_PAPER.equals(issueType);
        // Mail delivery needs both a paper proof and the mail receive way.
        boolean mail = paper && IncomeProofCommon.RECEIVEWAY_MAIL.equals(values.get("receiveway"));
        String key = dto.getFieldKey();
        switch (key) {
            case "applyreason":
                set(dto, idOrNull(reason), true, true, true);
                break;
            case "flextips":
                // The filling tips show once a reason is picked.
                dto.setVisible(reason != 0L);
                break;
            case "isuploadtpl":
                // Upload is kept only when the template allows it; a bill without a template gets
                // upload false, and the checkbox is disabled and hidden.
                boolean canUpload = tpl != null && tpl.getBoolean("isuploadtpl");
                upload = upload && canUpload;
                values.put(key, upload);
                set(dto, upload, canUpload, canUpload, null);
                break;
            case "printtpl":
                List<Long> printTpls = printTplIds(tpl, reason);
                long printTpl = (long) values.get(key);
                // The pick is kept only when the proof is not an upload and the pick is among the
                // reason's templates. Otherwise a single candidate is picked automatically, else
                // 0: with templates {11} and a pick of 0 it gives 11, and with {11, 12} it gives
                // 0.
                if (upload || !printTpls.contains(printTpl)) {
                    printTpl = !upload && printTpls.size() == 1 ? printTpls.get(0) : 0L;
                }
                values.put(key, printTpl);
                set(dto, idOrNull(printTpl), reason != 0L, !upload, !upload);
                break;
            case "attachmentpanel":
                set(dto, upload, null, upload, null);
                break;
            case "vectorprinttpl":
                dto.setVisible(!upload && (long) values.get("printtpl") != 0L);
                break;
            case "issuetype":
                // The template's issue types are a comma list, and values other than paper and
                // electronic are dropped; a null list becomes the text "null", which matches
                // neither.
                List<String> types = tpl == null ? Collections.emptyList() : Arrays.stream(
                        String.valueOf(tpl.getString("issuetype")).split(",")).filter(type -> ISSUETYPE_PAPER.equals(type)
                        || ISSUETYPE_ELEC.equals(type)).collect(Collectors.toList());
                // Offered once the proof is chosen: a print template or an upload.
                boolean offered = reason != 0L && (upload || (long) values.get("printtpl") != 0L) && !types.isEmpty();
                // The choice works as for the print template: an allowed pick stays, a single
                // offered type is chosen, and anything else becomes null.
                if (!offered || !types.contains(issueType)) {
                    issueType = offered && types.size() == 1 ? types.get(0) : null;
                }
                values.put(key, issueType);
                set(dto, issueType, types.size() > 1, offered, offered);
                // The allowed list feeds the mobile tiles in getIncomeBillMobileIssueType.
                dto.setAllowValues(types);
                break;
            case "issuenum":
                set(dto, paper ? Math.max(1, bill.getInt(key)) : 0, paper, paper, paper);
                break;
            case "receiveway":
                List<Long> ways = tpl == null ? Collections.emptyList() : tpl.getDynamicObjectCollection(
                        "receivewayentry").stream().map(row -> row.getLong("receiveway.id")).collect(Collectors.toList());
                long way = (long) values.get(key);
                // The receive ways come from the template's receivewayentry rows and are chosen as
                // the print template is.
                if (!paper || !ways.contains(way)) {
                    way = paper && ways.size() == 1 ? ways.get(0) : 0L;
                }
                values.put(key, way);
                set(dto, idOrNull(way), paper, paper, paper);
                break;
            case "mailinginfo":
                dto.setVisible(mail);
                break;
            case "recipient":
            case "recipientphone":
                set(dto, mail ? bill.getString(key) : null, mail, mail, mail);
                break;
            case "recipientaddress":
                set(dto, mail ? idOrNull(bill.getLong(key + ".id")) : null, mail, mail, mail);
                break;
            case "econtpl":
                // The electronic template is the first non-zero econtpl of a template row whose
                // print template matches; since it is derived, it is never editable.
                long econTpl = ISSUETYPE_ELEC.equals(issueType) ? econTplId(tpl, (long) values.get("printtpl")) : 0L;
                values.put(key, econTpl);
                set(dto, idOrNull(econTpl), false, ISSUETYPE_ELEC.equals(issueType), null);
                break;
            case "issueinfotipsflex":
                dto.setVisible(issueType != null);
                break;
            default:
                break;
        }
    }

    /** The rules of the handling form: what the stored bill shows, read-only but the legal entity. */
    private void dealRule(IncomeBillControlDTO dto, DynamicObject bill) {
        boolean upload = bill.getBoolean("isuploadtpl");
        boolean paper = ISSUETYPE_PAPER.equals(bill.getString("issuetype"));
        boolean elec = ISSUETYPE_ELEC.equals(bill.getString("issuetype"));
        switch (dto.getFieldKey()) {
            case "printtpl":
                set(dto, null, false, !upload, null);
                break;
            case "customtpl":
                dto.setVisible(upload);
                break;
            case "issuenum":
            case "receiveway":
                set(dto, null, false, paper, null);
                break;
            case "mailinginfo":
                dto.setVisible(paper && bill.getLong("receiveway.id") == IncomeProofCommon.RECEIVEWAY_MAIL);
                break;
            case "lawentity":
                // The legal entity signs an electronic proof; only modify (then save) or the resign dialog changes it.
                set(dto, null, false, elec, elec);
                break;
            case "econtpl":
                set(dto, null, false, elec, null);
                break;
            default:
                // Any field without a case, such as applyreason, is only disabled and keeps its
                // visibility.
                dto.setEnable(false);
                break;
        }
    }

    private static void set(IncomeBillControlDTO dto, Object value, Boolean enable, Boolean visible, Boolean must) {
        dto.setValue(value);
        dto.setEnable(enable);
        dto.setVisible(visible);
        dto.setMust(must);
    }

    /** Print templates of the template's rows that list the reason. */
    private static List<Long> printTplIds(DynamicObject tpl, long reason) {
        if (tpl == null || reason == 0L) {
            return Collections.emptyList();
        }
        // A template row counts when its reason list holds the reason. Rows without a print
        // template are skipped, and duplicate ids are removed.
        return tpl.getDynamicObjectCollection("entryentity").stream()
                .filter(row -> row.getDynamicObjectCollection("mulreasonentry").stream()
                        .anyMatch(r -> r.getLong("fbasedataid.id") == reason))
                .map(row -> row.getLong("printtpl.id")).filter(id -> id != 0L).distinct().collect(Collectors.toList());
    }

    private static long econTplId(DynamicObject tpl, long printTpl) {
        if (tpl == null) {
            return 0L;
        }
        // 0 comes back when the template is missing or no row matches.
        return tpl.getDynamicObjectCollection("entryentity").stream()
                .filter(row -> row.getLong("printtpl.id") == printTpl).mapToLong(row -> row.getLong("econtpl.id"))
                .filter(id -> id != 0L).findFirst().orElse(0L);
    }

    /** The paper and electronic tiles of the mobile bill: shown when allowed, the picked one highlighted. */
    public List<IncomeBillIssueTypeDTO> getIncomeBillMobileIssueType(IncomeBillControlDTO issueTypeControl) {
        // Without an allowed list, both tiles may show.
        List<String> allowed = issueTypeControl.getAllowValues() == null ? Arrays.asList(ISSUETYPE_PAPER, ISSUETYPE_ELEC)
                : issueTypeControl.getAllowValues();
        Object value = issueTypeControl.getValue();
        List<IncomeBillIssueTypeDTO> list = new ArrayList<>(2);
        String[][] tiles = {{ISSUETYPE_PAPER, "labelpage"}, {ISSUETYPE_ELEC, "labelelec"}};
        for (String[] tile : tiles) {
            // The picked tile gets the blue background and border, and the others white with a
            // grey border. A tile shows only when it is allowed and the control is not explicitly
            // hidden.
            boolean picked = tile[0].equals(value == null ? null : value.toString());
            Map<String, Object> css = new HashMap<>(4);
            css.put("background", picked ? "#E8F1FF" : "#FFFFFF");
            css.put("border", picked ? "1px solid #276FF5" : "1px solid #D9D9D9");
            list.add(new IncomeBillIssueTypeDTO(tile[1], allowed.contains(tile[0])
                    && !Boolean.FALSE.equals(issueTypeControl.getVisible()), css));
        }
        return list;
    }

    // ---------------------------------------------------------------- income calculation

    /** The revenue fields of a print template, in its order; empty when the template is gone. */
    public DynamicObjectCollection getRevenueFieldCol(String printTplId) {
        DynamicObjectCollection col = new DynamicObjectCollection(EntityMetadataCache.getDataEntityType("hcss_revenuefield"));
        // A null, empty or "0" id loads nothing and yields an empty collection of the revenue
        // field type.
        DynamicObject tpl = printTplId == null || printTplId.isEmpty() || "0".equals(printTplId) ? null
                : BusinessDataServiceHelper.loadSingle(Long.valueOf(printTplId), "print_template");
        if (tpl != null) {
            tpl.getDynamicObjectCollection("revenuefield").forEach(row -> {
                DynamicObject field = row.getDynamicObject("fbasedataid");
                // Rows whose base data is missing are skipped.
                if (field != null) {
                    col.add(field);
                }
            });
        }
        return col;
    }

    /**
     * Each revenue field's value for the bill's person, in the field's currency, with the rates used
     * and the errors per field; null when the bill's print template is gone.
     */
    public IncomeDealCalResultDTO calIncomeInfo(DynamicObject bill, DynamicObjectCollection revenueFields, Date exrateDate) {
        if (bill.getDynamicObject("printtpl") == null) {
            return null;
        }
        IncomeDealCalResultDTO result = new IncomeDealCalResultDTO();
        // The person's enabled salary file is read once and shared by every field; a missing file
        // makes each standard item fail with an error.
        DynamicObject file = salaryFile(bill.getLong("person.id"));
        for (DynamicObject field : revenueFields) {
            long id = field.getLong("id");
            Set<String> errors = new LinkedHashSet<>();
            // Each top-level field starts with a fresh path set, so cycle checks run per field.
            BigDecimal value = fieldValue(field, file, exrateDate, new Calculation(id, result, errors), new HashSet<>());
            // A value is stored rounded half up to 2 places as plain text, so 1234.565 becomes
            // "1234.57"; a failed field maps to null, with its errors in errorMap.
            result.getResultMap().put(id, value == null ? null
                    : Collections.singletonList(value.setScale(2, RoundingMode.HALF_UP).toPlainString()));
            if (!errors.isEmpty()) {
                result.getErrorMap().put(id, errors);
            }
        }
        return result;
    }

    /** The field being calculated: where its rates and errors go. */
    private static class Calculation {
        final long fieldId;
        final IncomeDealCalResultDTO result;
        final Set<String> errors;

        Calculation(long fieldId, IncomeDealCalResultDTO result, Set<String> errors) {
            this.fieldId = fieldId;
            this.result = result;
            this.errors = errors;
        }
    }

    private BigDecimal fieldValue(DynamicObject field, DynamicObject file, Date date, Calculation cal, Set<Long> path) {
        String name = field.getString("name");
        // path holds the fields on the current chain of references, and meeting one again means a
        // cycle. Example: A = [B] + 1 and B = [A] visits A, then B, then A again, which is
        // reported.
        if (!path.add(field.getLong("id"))) {
            cal.errors.add(msg("Revenue field %s refers to itself.", "IncomeProofBillService_3", name));
            return null;
        }
        String source = field.getString("valuesource");
        // A standard source reads the salary file, a revenue-field source evaluates the
        // expression, and any other source is an error.
        if (IncomeValueSourceEnum.STANDARD.getCode().equals(source)) {
            long itemId = field.getLong("standarditem.id");
            // The value comes from the first salary-file row of that standard item and is
            // converted from that row's currency.
            DynamicObject item = file == null ? null : file.getDynamicObjectCollection("itementry").stream()
                    .filter(row -> row.getLong("standarditem.id") == itemId).findFirst().orElse(null);
            if (item == null) {
                cal.errors.add(msg("%s: the person's salary file has no value of salary item %s.",
                        "IncomeProofBillService_4", name, field.getString("standarditem.name")));
                return null;
            }
            return convert(item.getBigDecimal("itemvalue"), item.getLong("currency.id"), field, date, cal);
        }
        if (!IncomeValueSourceEnum.REVENUE_FIELD.getCode().equals(source)) {
            cal.errors.add(msg("%s has no value source.", "IncomeProofBillService_5", name));
            return null;
        }
        List<String> parseErrors = new ArrayList<>();
        // Any lexical or syntax error fails the field with one general message; the detailed
        // errors are not passed on.
        List<ExpressionDTO> tokens = FormulaHelper.parse(field.getString("valueexp"), parseErrors);
        if (!parseErrors.isEmpty()) {
            cal.errors.add(msg("%s: the expression is not valid.", "IncomeProofBillService_6", name));
            return null;
        }
        Map<String, BigDecimal> refs = new HashMap<>(16);
        for (ExpressionDTO token : tokens) {
            // A field token carries a revenue field id as text, and each distinct id is valued
            // once.
            if (!token.isField() || refs.containsKey(token.getText())) {
                continue;
            }
            // Long.valueOf throws on a field token whose text is not a number.
            DynamicObject ref = BusinessDataServiceHelper.loadSingle(Long.valueOf(token.getText()), "hcss_revenuefield");
            if (ref == null) {
                cal.errors.add(msg("%s: a revenue field of the expression has been deleted.", "IncomeProofBillService_7", name));
                return null;
            }
            // A referenced value is taken in the field's own currency, then into this field's.
            BigDecimal value = fieldValue(ref, file, date, cal, new HashSet<>(path));
            // The reference's value is already in its own currency. It is then converted into this
            // field's currency, and the rate is recorded under the top-level field.
            value = value == null ? null : convert(value, ref.getLong("currency.id"), field, date, cal);
            if (value == null) {
                // A failed reference fails the whole expression; its error is already recorded.
                return null;
            }
            refs.put(token.getText(), value);
        }
        try {
            // The ArithmeticException comes from a BigDecimal division by zero inside Evaluation.
            return new Evaluation(tokens, refs).expression();
        } catch (ArithmeticException e) {
            cal.errors.add(msg("%s: the expression divides by zero.", "IncomeProofBillService_8", name));
            return null;
        }
    }

    /** Converts the value into the field's currency with the field's exchange-rate table. */
    private BigDecimal convert(BigDecimal value, long fromCurrency, DynamicObject field, Date date, Calculation cal) {
        long toCurrency = field.getLong("currency.id");
        // There is no conversion when either currency is unset (0) or both are the same, and no
        // rate is recorded then.
        if (fromCurrency == 0L || toCurrency == 0L || fromCurrency == toCurrency) {
            return value;
        }
        String name = field.getString("name");
        // exratedate "1" means the given date is used; otherwise today's date is used.
        boolean needDate = "1".equals(field.getString("exratedate"));
        if (needDate && date == null) {
            cal.errors.add(msg("%s needs an exchange-rate date.", "IncomeProofBillService_9", name));
            return null;
        }
        LocalDate at = needDate ? toLocalDate(date) : LocalDate.now();
        long tableId = field.getLong("exratetable.id");
        // The rate row must be in effect on the date: the effect date is not after it, and the
        // expiry date is empty or not before it. Of those rows, the latest effect date wins.
        DynamicObject rate = Arrays.stream(BusinessDataServiceHelper.load("bd_exrate", "", new QFilter[]{
            new QFilter("exratetable", "=", tableId), new QFilter("originalcurrency", "=", fromCurrency),
            new QFilter("targetcurrency", "=", toCurrency)}))
                .filter(row -> row.getDate("effectdate") != null && !toLocalDate(row.getDate("effectdate")).isAfter(at)
                        && (row.getDate("expirydate") == null || !toLocalDate(row.getDate("expirydate")).isBefore(at)))
                .max((a, b) -> a.getDate("effectdate").compareTo(b.getDate("effectdate"))).orElse(null);
        if (rate == null) {
            cal.errors.add(msg("%s: exchange-rate table %s has no rate from %s to %s on %s.", "IncomeProofBillService_10",
                    name, field.getString("exratetable.name"), currencyName(fromCurrency),
                    field.getString("currency.name"), at));
            return null;
        }
        ExchangeRateDetailDTO detail = new ExchangeRateDetailDTO();
        // The recorded date is the start of the used day in the server's default time zone.
        detail.setExrateDate(Date.from(at.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        detail.setExrateTableId(tableId);
        detail.setOriginalCurrencyId(fromCurrency);
        detail.setTargetCurrencyId(toCurrency);
        detail.setExchangeRate(rate.getBigDecimal("exchangerate"));
        detail.setQuoteType(rate.getString("quotetype"));
        // Rates are recorded per top-level field and original currency; a second conversion from
        // the same currency replaces the first.
        cal.result.getRevenueFieldRateMap().computeIfAbsent(cal.fieldId, k -> new LinkedHashMap<>(4))
                .put(fromCurrency, detail);
        // Quote type "1" is indirect: one target unit costs the rate in the original currency.
        return "1".equals(detail.getQuoteType()) ? value.divide(detail.getExchangeRate(), 10, RoundingMode.HALF_UP)
                : value.multiply(detail.getExchangeRate());
    }

    private static String currencyName(long currencyId) {
        DynamicObject currency = BusinessDataServiceHelper.loadSingle(currencyId, "bd_currency");
        // The id itself is used when the currency record is gone.
        return currency == null ? String.valueOf(currencyId) : currency.getString("name");
    }

    private static LocalDate toLocalDate(Date date) {
        // Converting through java.sql.Date uses the default time zone and drops the time of day.
        return new java.sql.Date(date.getTime()).toLocalDate();
    }

    /** Evaluates expression tokens: + - over * / over numbers, fields and brackets. */
    private static class Evaluation {
        private final List<ExpressionDTO> tokens;
        private final Map<String, BigDecimal> refs;
        /**
         * pos is the index of the next unread token, and the methods advance it as they consume
         * tokens.
         */
        private int pos;

        Evaluation(List<ExpressionDTO> tokens, Map<String, BigDecimal> refs) {
            this.tokens = tokens;
            this.refs = refs;
        }

        /**
         * This is recursive descent: expression sums terms and term multiplies factors, so * and /
         * bind tighter. Example: 2 + 3 * 4 reads 2, then the term 3 * 4 = 12, giving 14.
         */
        BigDecimal expression() {
            BigDecimal value = term();
            while (is("+") || is("-")) {
                // The operator token is read and pos advanced before term() reads the right
                // operand.
                value = "+".equals(tokens.get(pos++).getText()) ? value.add(term()) : value.subtract(term());
            }
            return value;
        }

        private BigDecimal term() {
            BigDecimal value = factor();
            while (is("*") || is("/")) {
                // Division keeps 10 places, rounded half up.
                value = "*".equals(tokens.get(pos++).getText()) ? value.multiply(factor())
                        : value.divide(factor(), 10, RoundingMode.HALF_UP);
            }
            return value;
        }

        private BigDecimal factor() {
            ExpressionDTO token = tokens.get(pos++);
            if (ExpressionDTO.LEFT.equals(token.getType())) {
                BigDecimal value = expression();
                // This skips the closing bracket, which parse has already checked is there.
                pos++;
                return value;
            }
            // A field reads its computed value from refs; any other token is a number.
            return token.isField() ? refs.get(token.getText()) : new BigDecimal(token.getText());
        }

        /**
         * Looks at the next token without consuming it; returns false at the end of the list.
         */
        private boolean is(String operator) {
            return pos < tokens.size() && ExpressionDTO.OPERATOR.equals(tokens.get(pos).getType())
                    && operator.equals(tokens.get(pos).getText());
        }
    }
}
