/*
 * Each case makes a fresh Optional element in the test document's "options" context and writes
 * guard text into it with BooleanGuardConverter.toXML. It then reads back the BooleanExp under the
 * new Guard and prints it with VariantInterface.convertBooleanExpression. The first test requires
 * the printed text to match the input, or the canonical parenthesised form of it. The second
 * requires every malformed text to throw and to leave the Guard that was set beforehand on the
 * Optional.
 */
package Menage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import Menage.Boolguard.BooleanGuardConverter;

import edu.uci.ics.xarchutils.ObjRef;

import org.junit.Test;

/** Guard text to the document and back through the displays' printer, and malformed guards. */
public class BooleanGuardConverterTest extends MenageTestSupport {
    /**
     * A new, unattached Optional is made for every call, so no case can see a guard left by
     * another.
     */
    ObjRef optional() {
        return xArch.create(xArch.createContext(doc, "options"), "Optional");
    }

    ObjRef expression(String text) throws Exception {
        ObjRef optional = optional();
        BooleanGuardConverter.toXML(text, optional, menage);
        return (ObjRef) xArch.get((ObjRef) xArch.get(optional, "Guard"), "BooleanExp");
    }

    @Test
    public void everyKindOfExpressionPrintsBackAsWritten() throws Exception {
        // Each pair is the document element name and the operator that the printer writes for it.
        String[][] kinds = {{"Equals", "=="}, {"NotEquals", "!="}, {"GreaterThan", ">"},
            {"GreaterThanOrEquals", ">="}, {"LessThan", "<"}, {"LessThanOrEquals", "<="}};
        for (String[] kind : kinds) {
            // The right operand picks the child that is checked: a name must be stored under
            // Symbol2 and a number under Value. For example, "os >= -2.5" must give a
            // GreaterThanOrEquals element with a Value.
            for (String[] operand : new String[][] {{"mode", "Symbol2"}, {"-2.5", "Value"}}) {
                String text = "os " + kind[1] + " " + operand[0];
                ObjRef exp = expression(text);
                assertNotNull(text, xArch.get((ObjRef) xArch.get(exp, kind[0]), operand[1]));
                assertEquals(text, VariantInterface.convertBooleanExpression(xArch, exp));
            }
        }
        String[] texts = {"(a == 1 && b != c)", "(a > 1 || b <= \"x\")", "!(a < 3)", "os @ {linux, mac, 3}", "mem @ [1, 8]",
            "!(((a == 1 || b @ {x}) && (c @ [0, 9] || !(d >= e))))", "((a == 1 && b == 2) && c == 3)"};
        for (String text : texts) {
            assertEquals(text, VariantInterface.convertBooleanExpression(xArch, expression(text)));
        }
        // Without parentheses, && binds tighter than || and chains of it group from the left,
        // while ! takes only the next comparison. a==1&&b==2 becomes (a == 1 && b == 2), adding
        // &&c==3 wraps it again, and ||!d==4 adds || !(d == 4).
        assertEquals("(((a == 1 && b == 2) && c == 3) || !(d == 4))",
            VariantInterface.convertBooleanExpression(xArch, expression("a==1&&b==2&&c==3||!d==4")));
    }

    @Test
    public void aMalformedGuardThrowsAndLeavesTheOptionalAlone() {
        String[] bad = {"", "  ", "os", "os ==", "os == linux &&", "(os == linux", "os == linux)", "os @ [1]",
            "os @ {}", "os @ (1, 2)", "os == linux mac", "1 == os", "os = linux", "os == linux & a == 1", "os == 'x'"};
        for (String text : bad) {
            ObjRef optional = optional();
            // The Guard is set beforehand so that assertSame can tell whether a failed call
            // replaced or cleared it.
            ObjRef guard = xArch.create(xArch.createContext(doc, "options"), "Guard");
            xArch.set(optional, "Guard", guard);
            try {
                BooleanGuardConverter.toXML(text, optional, menage);
                fail("accepted " + text);
            } catch (Exception expected) {
                assertSame(text, guard, xArch.get(optional, "Guard"));
            }
        }
    }
}
