/*
 * Tokenises revenue field expressions, checks their syntax, and renders them with field references
 * swapped through a mapping. parse scans the characters into tokens and records lexical errors as
 * it goes, then checkSyntax walks the tokens once for value/operator alternation and bracket
 * balance. The tokens are returned even when errors were found, and the errors are localized
 * strings appended to the caller's list.
 */
package kd.swc.hcss.business.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.swc.hcss.common.entity.ExpressionDTO;

/**
 * Revenue field expressions: numbers, + - * /, brackets and [field] references.
 */
public class FormulaHelper {
    private static final String PROJECT = "swc-hcss-business";

    /** Operator button key of the expression dialog -> the text it inserts. */
    public static final Map<String, String> OPERATIONCHARACTER = new LinkedHashMap<>();

    static {
        OPERATIONCHARACTER.put("btnadd", "+");
        OPERATIONCHARACTER.put("btnsub", "-");
        OPERATIONCHARACTER.put("btnmul", "*");
        OPERATIONCHARACTER.put("btndiv", "/");
        OPERATIONCHARACTER.put("btnleft", "(");
        OPERATIONCHARACTER.put("btnright", ")");
    }

    /**
     * Renders the tokens, each field through the mapping (looked up by its text, else by its id).
     */
    public static String transformExpression(List<ExpressionDTO> tokens, Map<String, String> mapping) {
        StringBuilder result = new StringBuilder();
        for (ExpressionDTO token : tokens) {
            if (token.isField()) {
                // With mapping {"Base": "1001"}, the field token Base renders as [1001]; on a miss
                // by text, the token's id is looked up instead.
                String value = mapping.get(token.getText());
                result.append('[').append(value != null ? value : mapping.get(token.getId())).append(']');
            } else {
                result.append(token.getText());
            }
        }
        return result.toString();
    }

    /**
     * Splits the expression into tokens and adds every lexical and syntax error to errors.
     */
    public static List<ExpressionDTO> parse(String expression, List<String> errors) {
        List<ExpressionDTO> tokens = new ArrayList<>();
        // A null expression is treated as empty, and checkSyntax then reports it as empty.
        String exp = expression == null ? "" : expression;
        int i = 0;
        while (i < exp.length()) {
            char c = exp.charAt(i);
            int end = i + 1;
            String type;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            } else if (c == '[') {
                // indexOf returns -1 when no "]" follows, so end becomes 0. The loop stops there
                // and the rest of the text is not tokenised, but checkSyntax still runs on the
                // tokens found so far.
                end = exp.indexOf(']', i) + 1;
                if (end == 0) {
                    errors.add(msg("The field name at position %s is not closed with \"]\".", "FormulaHelper_0", i + 1));
                    break;
                }
                type = ExpressionDTO.FIELD;
            } else if (Character.isDigit(c) || c == '.') {
                // Digits and dots run together greedily, so "1.2.3" is one token, which isNumber
                // then rejects.
                while (end < exp.length() && (Character.isDigit(exp.charAt(end)) || exp.charAt(end) == '.')) {
                    end++;
                }
                type = ExpressionDTO.NUMBER;
            } else if ("+-*/".indexOf(c) >= 0) {
                type = ExpressionDTO.OPERATOR;
            } else if (c == '(' || c == ')') {
                // A bracket token uses the bracket character itself as its type, and checkSyntax
                // compares it with ExpressionDTO.LEFT and RIGHT.
                type = String.valueOf(c);
            } else {
                // An unknown character is reported with its 1-based position and skipped, and
                // scanning goes on.
                errors.add(msg("Unexpected character \"%s\" at position %s.", "FormulaHelper_1", c, i + 1));
                i++;
                continue;
            }
            String text = exp.substring(i, end);
            if (ExpressionDTO.FIELD.equals(type)) {
                // The brackets are stripped and the name trimmed, so "[ Base ]" becomes the field
                // token "Base".
                text = text.substring(1, text.length() - 1).trim();
                if (text.isEmpty()) {
                    errors.add(msg("The brackets at position %s hold no field name.", "FormulaHelper_2", i + 1));
                }
            } else if (ExpressionDTO.NUMBER.equals(type) && !isNumber(text)) {
                errors.add(msg("\"%s\" is not a number.", "FormulaHelper_3", text));
            }
            tokens.add(new ExpressionDTO(type, text));
            i = end;
        }
        checkSyntax(tokens, errors);
        return tokens;
    }

    private static void checkSyntax(List<ExpressionDTO> tokens, List<String> errors) {
        if (tokens.isEmpty()) {
            errors.add(msg("The expression is empty.", "FormulaHelper_4"));
            return;
        }
        // Values and operators must alternate; a value is expected at the start and after "(" or
        // an operator.
        boolean expectValue = true;
        int depth = 0;
        for (ExpressionDTO token : tokens) {
            String type = token.getType();
            // After an operator a value is expected again; after ")" an operator or the end is
            // expected.
            if (ExpressionDTO.OPERATOR.equals(type) || ExpressionDTO.RIGHT.equals(type)) {
                if (expectValue) {
                    errors.add(msg("\"%s\" must follow a value.", "FormulaHelper_5", token.getText()));
                }
                // depth is reset to 0 after an unmatched ")", so one stray bracket is reported
                // once and does not also count against the final balance.
                if (ExpressionDTO.RIGHT.equals(type) && --depth < 0) {
                    errors.add(msg("\")\" has no matching \"(\".", "FormulaHelper_6"));
                    depth = 0;
                }
                expectValue = ExpressionDTO.OPERATOR.equals(type);
            } else {
                if (!expectValue) {
                    // Field tokens are shown back in brackets, so the message reads as the user
                    // typed it.
                    String text = token.isField() ? "[" + token.getText() + "]" : token.getText();
                    errors.add(msg("\"%s\" must follow an operator or \"(\".", "FormulaHelper_7", text));
                }
                if (ExpressionDTO.LEFT.equals(type)) {
                    depth++;
                }
                expectValue = ExpressionDTO.LEFT.equals(type);
            }
        }
        // Example: "1 +" ends while a value is expected and gets this error; "(1" ends at depth 1
        // and gets the unclosed-bracket error with the count 1.
        if (expectValue) {
            errors.add(msg("The expression must end with a value.", "FormulaHelper_8"));
        }
        if (depth > 0) {
            errors.add(msg("%s \"(\" not closed.", "FormulaHelper_9", depth));
        }
    }

    private static boolean isNumber(String text) {
        try {
            // BigDecimal rejects forms such as "." or "1.2.3" that the digit scan lets through.
            new BigDecimal(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String msg(String text, String resId, Object... args) {
        // The localized text is loaded under resId for this project, and the arguments are filled
        // in with String.format.
        return String.format(ResManager.loadKDString(text, resId, PROJECT), args);
    }
}
