/*
 * Parses a guard's text in two stages: the constructor splits it into tokens, then
 * recursive-descent methods, one per grammar rule, consume them through the shared index next and
 * build xArch elements bottom-up. Each rule returns a BooleanExp wrapper around one And, Or, Not,
 * comparison, InSet or InRange element, so parents nest them through BooleanExp1, BooleanExp2 or
 * BooleanExp. Every element stays detached until toXML attaches the finished tree, which is why a
 * syntax error leaves the Optional untouched.
 */
package Menage.Boolguard;

import Menage.Menage_2;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the text of a boolean guard into the guard elements of an Optional, in the form that the
 * displays print back:
 * <pre>
 *   guard   := or
 *   or      := and ( "||" and )*
 *   and     := unary ( "&&" unary )*
 *   unary   := "!" unary | "(" or ")" | symbol relop operand
 *              | symbol "@" "{" value ( "," value )* "}" | symbol "@" "[" value "," value "]"
 *   relop   := "==" | "!=" | ">" | ">=" | "<" | "<="
 * </pre>
 * A name is a symbol; a number or a quoted string is a value. A second symbol on the right of a
 * comparison is stored as Symbol2, a value as Value.
 */
public class BooleanGuardConverter {
    /**
     * Group 1 is a token without its leading blanks. Two-character operators come before the
     * single-character class, so ">=" is read as one token, not ">" then "="; a number may carry a
     * minus sign and one decimal part, so "-2.5" is one token.
     */
    private static final Pattern TOKEN = Pattern.compile(
        "\\s*(\\|\\||&&|==|!=|>=|<=|[!()<>@{}\\[\\],]|[A-Za-z_][A-Za-z0-9_.]*|-?[0-9]+(\\.[0-9]+)?|\"[^\"]*\")");
    /**
     * RELOPS and RELATIONS are parallel: the element made for RELOPS[i] is of kind RELATIONS[i],
     * so the two must be reordered together.
     */
    private static final String[] RELOPS = {"==", "!=", ">=", "<=", ">", "<"};
    private static final String[] RELATIONS = {"Equals", "NotEquals", "GreaterThanOrEquals", "LessThanOrEquals", "GreaterThan", "LessThan"};

    private final XArchFlatInterface xArch;
    private final ObjRef context;
    private final ArrayList tokens = new ArrayList();
    private int next;

    private BooleanGuardConverter(String guard, Menage_2 menage) throws Exception {
        xArch = menage.getXArch();
        context = xArch.createContext(xArch.getOpenXArch(menage.getURL()), "boolguard");
        String text = guard.trim();
        Matcher m = TOKEN.matcher(text);
        // Each match must start exactly where the last one ended; a character no alternative
        // accepts, such as "#", stops the scan with an exception instead of being skipped.
        for (int at = 0; at < text.length(); at = m.end()) {
            if (!m.region(at, text.length()).lookingAt()) {
                throw new Exception("Unexpected text in guard: " + text.substring(at));
            }
            tokens.add(m.group(1));
        }
    }

    /**
     * Parses the guard and sets it as the Guard of optional, replacing any Guard it had. Throws on
     * a guard that is empty or does not follow the syntax, leaving optional unchanged.
     */
    public static void toXML(String guard, ObjRef optional, Menage_2 menage) throws Exception {
        BooleanGuardConverter converter = new BooleanGuardConverter(guard, menage);
        // An empty guard has no tokens, so the first take() throws "Guard ends too early".
        ObjRef exp = converter.or();
        // or() stops at the first token it cannot use, so leftovers such as the ")" in "a==1)" are
        // caught here.
        if (converter.next != converter.tokens.size()) {
            throw new Exception("Unexpected " + converter.peek() + " in guard");
        }
        XArchFlatInterface xArch = converter.xArch;
        ObjRef booleanGuard = xArch.create(converter.context, "BooleanGuard");
        xArch.set(booleanGuard, "BooleanExp", exp);
        xArch.set(optional, "Guard", booleanGuard);
    }

    private String peek() {
        return next < tokens.size() ? (String) tokens.get(next) : "end of guard";
    }

    private String take() throws Exception {
        if (next == tokens.size()) {
            throw new Exception("Guard ends too early");
        }
        return (String) tokens.get(next++);
    }

    private void expect(String token) throws Exception {
        if (!take().equals(token)) {
            throw new Exception("Expected " + token + " in guard");
        }
    }

    private ObjRef or() throws Exception {
        ObjRef exp = and();
        // Looping and folding into exp makes || left-associative: "a==1 || b==2 || c==3" becomes
        // Or(Or(a, b), c). peek's end sentinel holds spaces, so it can never equal an operator.
        while (peek().equals("||")) {
            next++;
            exp = binary("Or", exp, and());
        }
        return exp;
    }

    private ObjRef and() throws Exception {
        ObjRef exp = unary();
        // Since or() calls and() for each operand, && binds tighter: "a==1 || b==2 && c==3" gives
        // Or(a, And(b, c)).
        while (peek().equals("&&")) {
            next++;
            exp = binary("And", exp, unary());
        }
        return exp;
    }

    private ObjRef binary(String kind, ObjRef left, ObjRef right) {
        ObjRef op = xArch.create(context, kind);
        xArch.set(op, "BooleanExp1", left);
        xArch.set(op, "BooleanExp2", right);
        return expression(kind, op);
    }

    private ObjRef expression(String kind, ObjRef op) {
        ObjRef exp = xArch.create(context, "BooleanExp");
        xArch.set(exp, kind, op);
        return exp;
    }

    private ObjRef unary() throws Exception {
        String token = take();
        // Recursion lets negations stack, "!!a==1" giving Not(Not(a==1)); ! covers only the one
        // unary that follows, not a whole && chain.
        if (token.equals("!")) {
            ObjRef not = xArch.create(context, "Not");
            xArch.set(not, "BooleanExp", unary());
            return expression("Not", not);
        }
        if (token.equals("(")) {
            ObjRef exp = or();
            expect(")");
            return exp;
        }
        if (!isSymbol(token)) {
            throw new Exception("Expected a symbol in guard, found " + token);
        }
        String op = take();
        if (op.equals("@")) {
            String open = take();
            String kind = open.equals("{") ? "InSet" : open.equals("[") ? "InRange" : null;
            if (kind == null) {
                throw new Exception("Expected { or [ after @ in guard");
            }
            ObjRef test = xArch.create(context, kind);
            xArch.set(test, "Symbol", leaf("Symbol", token));
            // Every listed value is kept in order as a Value leaf. count is checked only after the
            // closing bracket, so "x @ [1]" is read fully before being refused, while a set
            // accepts any count from one up.
            xArch.add(test, "Value", leaf("Value", value(take())));
            int count = 1;
            while (peek().equals(",")) {
                next++;
                xArch.add(test, "Value", leaf("Value", value(take())));
                count++;
            }
            expect(kind.equals("InSet") ? "}" : "]");
            if (kind.equals("InRange") && count != 2) {
                throw new Exception("A range needs exactly two values");
            }
            return expression(kind, test);
        }
        for (int i = 0; i < RELOPS.length; i++) {
            if (op.equals(RELOPS[i])) {
                ObjRef test = xArch.create(context, RELATIONS[i]);
                xArch.set(test, "Symbol", leaf("Symbol", token));
                String operand = take();
                // A right operand starting with a letter or underscore is taken as a second
                // symbol, so "a == b" sets Symbol2 while "a == 3" sets Value.
                if (isSymbol(operand)) {
                    xArch.set(test, "Symbol2", leaf("Symbol", operand));
                } else {
                    xArch.set(test, "Value", leaf("Value", value(operand)));
                }
                return expression(RELATIONS[i], test);
            }
        }
        throw new Exception("Expected a comparison after " + token + " in guard");
    }

    private ObjRef leaf(String kind, String text) {
        ObjRef leaf = xArch.create(context, kind);
        // The token text is stored unchanged, so a quoted string keeps its quotes.
        xArch.set(leaf, "Value", text);
        return leaf;
    }

    private static boolean isSymbol(String token) {
        // Every token has at least one character, since each pattern alternative matches one or
        // more, so charAt(0) is always valid.
        return Character.isLetter(token.charAt(0)) || token.charAt(0) == '_';
    }

    private static String value(String token) throws Exception {
        // Accepts a symbol, a number (its last character is a digit) or a quoted string;
        // punctuation such as the "}" in "x @ {}" is refused.
        if (!isSymbol(token) && !Character.isDigit(token.charAt(token.length() - 1)) && !token.startsWith("\"")) {
            throw new Exception("Expected a value in guard, found " + token);
        }
        return token;
    }
}
