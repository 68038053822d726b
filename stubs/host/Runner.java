// Stand-in of the host platform's runtime, written for this project: plays the host over a script of user actions.
package host;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.EffectLog;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.FieldMeta;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.mvc.FormMeta;
import kd.bos.mvc.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;
import kd.bos.servicehelper.MemoryStore;

// java host.Runner DATA.json SCRIPT: loads the store, runs one user action a line and prints what the user sees.
public class Runner {
    /**
     * A token runs to the next space outside double quotes, so a quoted part may hold spaces. The
     * quotes stay in the token until unquote drops them.
     */
    private static final Pattern TOKEN = Pattern.compile("(?:[^\\s\"]+|\"[^\"]*\")+");

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java host.Runner DATA.json SCRIPT");
            System.exit(2);
        }
        try (Reader data = Files.newBufferedReader(Path.of(args[0]), StandardCharsets.UTF_8)) {
            play(data, Files.readAllLines(Path.of(args[1]), StandardCharsets.UTF_8)).forEach(System.out::println);
        }
    }

    // loads a fresh store, runs the script's lines and returns what the user saw, one effect a line
    public static List<String> play(Reader data, List<String> lines) {
        // The store and the current form are static, so both are reset here. Otherwise a second
        // play in the same JVM would see the records and form left by the first.
        MemoryStore.clear();
        MemoryStore.load(data);
        FormView.current = null;
        List<String> out = new ArrayList<>();
        for (int n = 1; n <= lines.size(); n++) {
            String line = lines.get(n - 1).strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.add("> " + line);
            List<String> words = new ArrayList<>();
            for (Matcher m = TOKEN.matcher(line); m.find(); ) {
                words.add(m.group());
            }
            try {
                run(words);
            } catch (RuntimeException e) {
                // A failing line is logged with its script line number and play goes on, so one
                // script can check several errors in turn.
                EffectLog.add("! line " + n + ": " + describe(e));
            }
            out.addAll(EffectLog.drain());
        }
        return out;
    }

    // the message of an expected error; the place in the project's code of an unexpected one
    private static String describe(RuntimeException e) {
        // These two are shown by message alone. Any other exception also names the first stack
        // frame in a kd.swc.hcss class, or the top frame when there is none.
        if (e instanceof IllegalArgumentException || e instanceof IllegalStateException) {
            return e.getMessage();
        }
        StackTraceElement at = Arrays.stream(e.getStackTrace()).filter(s -> s.getClassName().startsWith("kd.swc.hcss"))
                .findFirst().orElse(e.getStackTrace().length > 0 ? e.getStackTrace()[0] : null);
        return e + (at == null ? "" : " at " + at);
    }

    private static void run(List<String> words) {
        switch (words.get(0)) {
            case "user":
                RequestContext.get().setCurrUserId(Long.parseLong(words.get(1)));
                break;
            case "open":
                open(words);
                break;
            case "list":
                boolean mobile = words.size() > 2 && "mobile".equals(words.get(2));
                ListShowParameter list = mobile ? new MobileListShowParameter() : new ListShowParameter();
                list.setFormId(words.get(1));
                params(list, words, mobile ? 3 : 2);
                FormView.open(list, null);
                break;
            case "print":
                print(words.get(1), words.get(2), Long.valueOf(words.get(3)));
                break;
            case "set":
                set(words);
                break;
            case "addrow":
                FieldMeta entry = form().field(words.get(1));
                if (entry == null || !"entry".equals(entry.getType())) {
                    throw new IllegalArgumentException(form().meta.id + " has no entry " + words.get(1));
                }
                EffectLog.add("row " + form().getModel().createNewEntryRow(words.get(1)) + " added to " + words.get(1));
                break;
            case "f7":
                form().f7(words.get(1));
                break;
            case "filterf7":
                list().filterF7(words.get(1));
                break;
            case "click":
                view().click(words.get(1));
                break;
            case "node":
                view().node(words.get(1));
                break;
            case "select":
                list().select(words.subList(1, words.size()).stream().map(Long::valueOf).collect(Collectors.toList()));
                break;
            case "link":
                list().link(words.get(1), Long.valueOf(words.get(2)));
                break;
            case "op":
                OperateOption option = OperateOption.create();
                for (String pair : words.subList(2, words.size())) {
                    int eq = pair.indexOf('=');
                    option.setVariableValue(pair.substring(0, eq), unquote(pair.substring(eq + 1)));
                }
                view().invokeOperation(words.get(1), option);
                break;
            case "answer":
                FormView.answer("yes".equals(words.get(1)));
                break;
            case "close":
                view().close();
                break;
            case "show":
                FormView view = view();
                words.subList(1, words.size()).forEach(key -> EffectLog.add(view.describe(key)));
                break;
            default:
                throw new IllegalArgumentException("unknown verb " + words.get(0));
        }
    }

    private static void open(List<String> words) {
        FormMeta meta = FormMeta.get(words.get(1));
        boolean bill = Arrays.asList("bill", "base", "mobile").contains(meta.kind);
        FormShowParameter param = bill ? new BillShowParameter() : new FormShowParameter();
        param.setFormId(words.get(1));
        int next = 2;
        // A mode needs its id too: open F edit with no id skips this branch, and edit then fails
        // in params as not a KEY=VALUE pair. The copy mode opens an add-new form that still
        // carries the id.
        if (words.size() > 3 && Arrays.asList("edit", "view", "copy").contains(words.get(2))) {
            if (!bill) {
                throw new IllegalArgumentException(meta.id + " shows no stored record");
            }
            ((BillShowParameter) param).setPkId(Long.valueOf(words.get(3)));
            param.setStatus("edit".equals(words.get(2)) ? OperationStatus.EDIT
                    : "view".equals(words.get(2)) ? OperationStatus.VIEW : OperationStatus.ADDNEW);
            next = 4;
        } else if (words.size() > 2 && "new".equals(words.get(2))) {
            next = 3;
        }
        params(param, words, next);
        FormView.open(param, null);
    }

    // KEY=VALUE custom params: true/false are booleans, [a,b] a list of strings, anything else a string
    private static void params(FormShowParameter param, List<String> words, int from) {
        for (String pair : words.subList(from, words.size())) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                throw new IllegalArgumentException("not a KEY=VALUE pair: " + pair);
            }
            String text = pair.substring(eq + 1);
            Object value = text;
            if ("true".equals(text) || "false".equals(text)) {
                value = Boolean.valueOf(text);
            } else if (text.startsWith("[") && text.endsWith("]")) {
                value = text.length() == 2 ? new ArrayList<>()
                        : new ArrayList<>(Arrays.asList(text.substring(1, text.length() - 1).split(",")));
            }
            param.setCustomParam(pair.substring(0, eq), value instanceof String ? unquote(text) : value);
        }
    }

    private static String unquote(String text) {
        return text.replace("\"", "");
    }

    private static void set(List<String> words) {
        FormView view = form();
        String key = words.get(1);
        FieldMeta field = view.field(key);
        if (field == null || "entry".equals(field.getType())) {
            throw new IllegalArgumentException(view.meta.id + " has no field " + key);
        }
        int row = words.size() > 3 ? Integer.parseInt(words.get(3)) : 0;
        if (view.getFormShowParameter().getStatus() == OperationStatus.VIEW) {
            throw new IllegalStateException(view.meta.id + " is open for viewing only");
        }
        if (Boolean.FALSE.equals(view.visible.get(key)) || Boolean.FALSE.equals(view.enabled.get(key))
                || Boolean.FALSE.equals(view.enabled.get(key + "#" + row))) {
            throw new IllegalArgumentException(key + " is hidden or disabled");
        }
        String text = unquote(words.get(2));
        // A lone - sets null, and any other text is parsed by the field type in value.
        view.getModel().setValue(key, "-".equals(text) ? null : value(field.getType(), text), row);
    }

    private static Object value(String type, String text) {
        switch (type) {
            case "basedata":
            case "long":
                return Long.valueOf(text);
            case "mulbasedata":
                return Arrays.stream(text.split(",")).map(Long::valueOf).collect(Collectors.toList());
            case "integer":
                return Integer.valueOf(text);
            case "decimal":
                return new BigDecimal(text);
            case "boolean":
                // Only true or 1 give true, so TRUE or yes give false.
                return "true".equals(text) || "1".equals(text);
            case "date":
                return Date.from(LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant());
            default:
                return text;
        }
    }

    private static void print(String formId, String dataSource, Long pk) {
        // the host runs a form's print plug-ins for each custom data source of its print templates
        List<String> plugins = FormMeta.get(formId).printPlugins.values().stream().flatMap(List::stream).distinct()
                .collect(Collectors.toList());
        if (plugins.isEmpty()) {
            throw new IllegalArgumentException(formId + " has no print plug-in");
        }
        CustomDataLoadEvent event = new CustomDataLoadEvent(new CustomDataSource(formId, dataSource, pk));
        plugins.forEach(name -> ((AbstractPrintPlugin) FormView.create(name)).loadCustomData(event));
        EffectLog.add("print data " + dataSource + " of " + formId + " " + pk + ": " + event.getCustomDataRows().size() + " row(s)");
        event.getCustomDataRows().forEach(row -> EffectLog.add("  " + row));
    }

    private static FormView view() {
        if (FormView.current == null) {
            throw new IllegalStateException("no form is open");
        }
        return FormView.current;
    }

    private static FormView form() {
        if (view() instanceof ListView) {
            throw new IllegalStateException("the current form is a list");
        }
        return view();
    }

    private static ListView list() {
        if (!(view() instanceof ListView)) {
            throw new IllegalStateException("the current form is not a list");
        }
        return (ListView) view();
    }
}
