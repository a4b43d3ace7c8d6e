/*
 * Turns a template string plus the texts of child elements into one rendered text, stored on this
 * node's item and returned as a cloned single-element list. With plural set and a matching plurals
 * resource, a single numeric child picks the quantity string, preferring the custom package over
 * the app's own resources. Otherwise the template is scanned like a java.util format string:
 * FormatParser splits out each specifier and FormatSpec validates it, throwing the standard
 * IllegalFormatException subclasses. Each child's text is then coerced to the type its conversion
 * expects before String.format runs, and caught failures yield the text "Error".
 */
package app.template.property;

import android.util.Log;

import app.resource.ResourceManager;
import support.util.CalendarUtil;
import com.example.app.scene.Node;

import java.util.ArrayList;
import java.util.DuplicateFormatFlagsException;
import java.util.FormatFlagsConversionMismatchException;
import java.util.IllegalFormatException;
import java.util.IllegalFormatFlagsException;
import java.util.IllegalFormatPrecisionException;
import java.util.IllegalFormatWidthException;
import java.util.List;
import java.util.MissingFormatWidthException;
import java.util.UnknownFormatConversionException;
import java.util.UnknownFormatFlagsException;

public class TemplateProperty extends TextNode {
    public final String text;
    public final boolean plural;
    /** The plurals of the watch face's package and of the app; set by whoever builds the node. */
    public CustomResource costomResource;

    /**
     * costomResource is not set here; copyWithItem dereferences it whenever plural is true, so it
     * must be assigned before that call.
     */
    public TemplateProperty(Node parent, String text, boolean plural) {
        super(parent);
        this.text = text;
        this.plural = plural;
        this.item = new TextElement();
    }

    @Override
    public void prepare() {}

    @Override
    public ArrayList<TextElement> copyWithItem(ArrayList<TextElement> elements) {
        // The local copy shadows the field so the plural branch can replace it with the resolved
        // quantity string while the final template stays as it was.
        String text = this.text;
        String result = "";
        // A null template leaves result as the empty string, which is still passed to setText
        // below.
        if(text == null)
            Log.w("Watch:TemplateProperty", "parse: string is null");
        else {
            // Every condition must hold, including exactly one child element to act as the
            // quantity; if any fails, even with plural set, the template is handled as a format
            // string instead.
            if(plural && costomResource.enabled && ResourceManager.isValidName(text)
                    && costomResource.getIdentifier(text, "plurals") != 0 && elements.size() == 1)  {
                String numberStr = elements.get(0).text;
                if(CalendarUtil.isNotEmpty(numberStr) && CalendarUtil.isNumeric(numberStr)) {
                    // Parsing as a float and casting truncates toward zero, so "3.7" gives
                    // quantity 3 and "-2.5" gives -2.
                    int quantity = (int) Float.parseFloat(numberStr);
                    if (costomResource.enabled && ResourceManager.isValidName(text)) {
                        // custom resources take precedence over the default ones
                        int id = costomResource.customResources.getIdentifier(text, "plurals", costomResource.customPackage);
                        // The quantity both selects the plural form and fills the string's format
                        // argument; if neither package has the name, text keeps the resource name
                        // itself.
                        if (id != 0)
                            text = costomResource.customResources.getQuantityString(id, quantity, quantity);
                        else {
                            int fallbackId = costomResource.resources.getIdentifier(text, "plurals", costomResource.packageName);
                            if (fallbackId != 0)
                                text = costomResource.resources.getQuantityString(fallbackId, quantity, quantity);
                        }
                    }
                    result = text;
                }
                else {
                    Log.e("Watch:TemplateProperty", "plural is true, but the element isn't number.");
                    // A non-numeric or empty child makes the whole output the literal "Error"
                    // rather than an unresolved plural.
                    result = "Error";
                }
            }
            else {
                List<Object> params = new ArrayList<>();
                List<Character> specifiers = new ArrayList<>();
                // The scan records one conversion character per specifier that consumes an
                // argument, in template order; for "%d:%02d" that is ['d', 'd'].
                int i = 0, length = text.length();

                while (i < length) {
                    // nextIndex is looked up before the '%' test so a run of plain text is skipped
                    // in one jump; when there is no later '%', i goes to length and the loop ends.
                    int nextIndex = text.indexOf('%', i);
                    if (text.charAt(i) == '%') {
                        ++i;
                        // Parsing starts just after the '%' and fs.position ends just past the
                        // conversion character. A malformed specifier, or a '%' at the very end as
                        // in "50%", makes the parser throw an IllegalFormatException subclass,
                        // which this method does not catch.
                        FormatParser fs = new FormatParser(text, i);
                        // -2 marks specifiers that take no argument (%% and %n)
                        if(fs.spec.argumentIndex == -2) i = fs.position;
                        else {
                            // conversionText is the raw character before FormatSpec lowercases it,
                            // so "%S" is recorded as 'S'; for a date/time specifier such as %tH it
                            // is the letter after the 't'.
                            specifiers.add(fs.conversionText.charAt(0));
                            i = fs.position;
                        }
                        continue;
                    } else if (nextIndex == -1)
                        i = length;
                    else
                        i = nextIndex;
                }

                // Children are matched to specifiers strictly by position, so the counts must be
                // equal; each specifier, including one with an explicit index such as %2$s, counts
                // once toward that total.
                if (elements.size() == specifiers.size()) {
                    for (int index = 0; index < specifiers.size(); ++index) {
                        Character conversion = specifiers.get(index);

                        String element = elements.get(index).text;
                        // A null child text becomes "", which then takes each type's fallback: 0
                        // for integers, 0.0 for floats, false for booleans and "" for strings.
                        if(element == null) {
                            Log.e("Watch:TemplateProperty", "no value of parameter");
                            element = "";
                        }

                        // Conversions that match none of the four groups stay INVALID and add no
                        // parameter.
                        ValueType type = ValueType.INVALID;
                        if (CalendarUtil.isIntegerConversion(conversion))
                            type = ValueType.INTEGER;
                        else if (CalendarUtil.isFloatConversion(conversion))
                            type = ValueType.FLOAT;
                        else if (conversion == 's' || conversion == 'S')
                            type = ValueType.STRING;
                        else if (conversion == 'b' || conversion == 'B')
                            type = ValueType.BOOLEAN;

                        switch (type) {
                            case INTEGER:
                                // Accepts an optional minus, digits and an optional fraction; the
                                // double is cast to int, so "12.9" gives 12 and "99999999999"
                                // saturates to 2147483647. Forms such as "+3", ".5" or "1e3" fail
                                // the pattern and become 0.
                                if(element.matches("-?\\d+(\\.\\d+)?"))
                                    params.add((int) Double.parseDouble(element));
                                else if (element.equalsIgnoreCase("true") || element.equalsIgnoreCase("false"))
                                    params.add(Boolean.parseBoolean(element) ? 1 : 0);
                                else {
                                    Log.w("Watch:TemplateProperty", "int: element isn't number");
                                    params.add(0);
                                }
                                break;
                            case FLOAT:
                                // Same pattern as the integer case but the value stays a Double;
                                // the 0.0f fallback is a Float, which the floating-point
                                // conversions accept as well.
                                if(element.matches("-?\\d+(\\.\\d+)?"))
                                    params.add(Double.parseDouble(element));
                                else {
                                    Log.w("Watch:TemplateProperty", "float: element isn't number");
                                    params.add(0.0f);
                                }
                                break;
                            case BOOLEAN:
                                // parseBoolean yields true only for "true" in any letter case;
                                // "1", "yes" and numbers all give false.
                                params.add(Boolean.parseBoolean(element));
                                break;
                            case STRING:
                                params.add(element);
                                break;
                            default:
                                Log.w("Watch:TemplateProperty", "parse: not supported: " + conversion);
                                break;
                        }
                    }
                    try {
                        // String.format without a Locale uses the device's default locale, so %.2f
                        // may print 3,50 instead of 3.50.
                        result = String.format(text, params.toArray());
                    } catch (IllegalFormatException e) {
                        // An unsupported conversion, such as %c, %h or %tH, got no parameter.
                        Log.e("Watch:TemplateProperty", e.toString());
                        result = "Error";
                    }
                }
                else {
                    // Both counts go into the log, e.g. "elements(1) and specifiers(2) have
                    // different size", and the output becomes "Error".
                    String s = String.format("elements(%d) and specifiers(%d) have different size", elements.size(), specifiers.size());
                    Log.e("Watch:TemplateProperty", s);
                    result = "Error";
                }
            }
        }
        // Every path reaches here, so the item's text is replaced even when the result is "" or
        // "Error".
        this.setText(result);

        ArrayList<TextElement> items = new ArrayList<>();
        // A clone is returned, and clone copies bounds and paint, so callers can change the
        // element without affecting this node's item.
        items.add((TextElement) this.item.clone());
        return items;
    }

    /**
     * Reads one format specifier, starting just after its '%', in the order
     * [index$][flags][width][.precision][t|T]conversion. Each part is kept as raw text, and a
     * validated FormatSpec is built from them at the end; position then points just past the
     * conversion character.
     */
    public static class FormatParser {
        public final FormatSpec spec;
        public String flagsText;
        public String argumentIndexText;
        public String widthText;
        public String precisionText;
        public String dateTimeText;
        public final String conversionText;
        public int position;
        public final String format;

        public FormatParser(String format, int start) {
            this.format = format;
            this.position = start;

            // Leading digits are ambiguous: followed by '$' they are an argument index ("%3$s"
            // gives 3); starting with 0 they are rewound so the 0 is read again as a flag
            // ("%08.2f"); otherwise they are the width ("%12s").
            if (hasDigit()) {
                final String num = readNumber();
                if (this.peek() == '$') {
                    this.argumentIndexText = num;
                    this.next();
                } else if (num.charAt(0) == '0')
                    this.position -= num.length();
                else
                    this.widthText = num;
            }

            this.flagsText = "";
            // Flags are read only when no width was taken above, since flags must come before the
            // width; "%-10s" gives flags "-" and width "10".
            while (this.widthText == null && ",-(+# 0<".indexOf(this.peek()) >= 0)
                this.flagsText = this.flagsText + this.next();
            if (widthText == null && hasDigit()) this.widthText = readNumber();

            // A '.' must be followed by digits; "%.f" throws IllegalFormatPrecisionException
            // carrying the character after the dot.
            if (this.peek() == '.') {
                this.next();
                if (!this.hasDigit())
                    throw new IllegalFormatPrecisionException(this.peek());
                this.precisionText = readNumber();
            }

            // A 't' or 'T' prefix marks a date/time specifier, and the character after it becomes
            // the conversion, so "%tH" stores "t" and "H".
            if (this.peek() == 't' || this.peek() == 'T') {
                this.dateTimeText = String.valueOf(this.next());
            }

            this.conversionText = String.valueOf(this.next());

            // FormatSpec throws for invalid combinations, so a parser instance only exists for
            // specifiers that pass validation.
            this.spec = new FormatSpec(argumentIndexText,
                    flagsText, widthText, precisionText, dateTimeText, conversionText);
        }

        /**
         * next and peek throw UnknownFormatConversionException at the end of the text, which is
         * how a template ending in '%' fails.
         */
        public final char next() {
            if (this.atEnd())
                throw new UnknownFormatConversionException("End of String");
            return this.format.charAt(this.position++);
        }

        public final char peek() {
            if (this.atEnd())
                throw new UnknownFormatConversionException("End of String");

            return this.format.charAt(this.position);
        }

        /**
         * Unlike peek, this returns false at the end, so it works as a lookahead that never
         * throws.
         */
        public final boolean hasDigit() {
            if (this.atEnd())
                return false;

            return Character.isDigit(this.peek());
        }

        public final boolean atEnd() {
            return this.position == this.format.length();
        }

        /**
         * Consumes a run of digits and returns it; every caller checks hasDigit first, so the
         * result is never empty.
         */
        public final String readNumber() {
            int start = this.position;

            while (this.hasDigit()) this.next();

            return this.format.substring(start, this.position);
        }
    }

    /**
     * A bit set with one bit per flag character; UPPERCASE has no character of its own and is set
     * only by FormatSpec, from an uppercase conversion or a 'T' prefix.
     */
    public static class FormatFlags {
        public int bits;

        public static final FormatFlags NONE = new FormatFlags(0);
        public static final FormatFlags LEFT_JUSTIFY = new FormatFlags(1 << 0);
        public static final FormatFlags UPPERCASE = new FormatFlags(1 << 1);
        public static final FormatFlags ALTERNATE = new FormatFlags(1 << 2);
        public static final FormatFlags PLUS = new FormatFlags(1 << 3);
        public static final FormatFlags SPACE = new FormatFlags(1 << 4);
        public static final FormatFlags ZERO_PAD = new FormatFlags(1 << 5);
        public static final FormatFlags COMMA = new FormatFlags(1 << 6);
        public static final FormatFlags PARENTHESES = new FormatFlags(1 << 7);
        public static final FormatFlags PREVIOUS = new FormatFlags(1 << 8);

        public FormatFlags(int bits) {
            this.bits = bits;
        }

        /**
         * Writes into its first argument and returns it, so passing a shared constant such as NONE
         * would change that constant for every user; FormatSpec calls it only after flags holds
         * the fresh object from parse.
         */
        public static FormatFlags union(FormatFlags flags, FormatFlags other) {
            flags.bits |= other.bits;
            return flags;
        }

        /**
         * True when every bit of flag is set, so contains(NONE) is always true.
         */
        public boolean contains(FormatFlags flag) {
            return (this.bits & flag.bits) == flag.bits;
        }

        /**
         * Each character maps to one flag and an empty string gives no bits; an unknown character
         * throws UnknownFormatFlagsException and a repeat, as in "--", throws
         * DuplicateFormatFlagsException.
         */
        public static FormatFlags parse(String flags) {
            final char[] flagChars = flags.toCharArray();
            FormatFlags fs = new FormatFlags(0);

            for (int i = 0; i < flagChars.length; ++i) {
                FormatFlags flag;
                switch (flagChars[i]) {
                    case '-': flag = FormatFlags.LEFT_JUSTIFY; break;
                    case '#': flag = FormatFlags.ALTERNATE;    break;
                    case '+': flag = FormatFlags.PLUS;         break;
                    case ' ': flag = FormatFlags.SPACE;        break;
                    case '0': flag = FormatFlags.ZERO_PAD;     break;
                    case ',': flag = FormatFlags.COMMA;        break;
                    case '(': flag = FormatFlags.PARENTHESES;  break;
                    case '<': flag = FormatFlags.PREVIOUS;     break;
                    default: throw new UnknownFormatFlagsException(String.valueOf(flagChars[i]));
                }

                if (fs.contains(flag)) throw new DuplicateFormatFlagsException(flag.toString());
                fs.bits |= flag.bits;
            }

            return fs;
        }

        @Override
        public String toString() {
            // Characters come out in a fixed order regardless of input, so parse("0-").toString()
            // gives "-0"; UPPERCASE shows as '^'.
            StringBuilder sb = new StringBuilder();
            if (this.contains(FormatFlags.LEFT_JUSTIFY))  sb.append('-');
            if (this.contains(FormatFlags.UPPERCASE))     sb.append('^');
            if (this.contains(FormatFlags.ALTERNATE))     sb.append('#');
            if (this.contains(FormatFlags.PLUS))          sb.append('+');
            if (this.contains(FormatFlags.SPACE))         sb.append(' ');
            if (this.contains(FormatFlags.ZERO_PAD))      sb.append('0');
            if (this.contains(FormatFlags.COMMA))         sb.append(',');
            if (this.contains(FormatFlags.PARENTHESES))   sb.append('(');
            if (this.contains(FormatFlags.PREVIOUS))      sb.append('<');
            return sb.toString();
        }
    }

    /**
     * A parsed specifier with its parts turned into numbers and checked for conflicts.
     * argumentIndex is 0 without an explicit index, the given number with one, -1 for '<' or an
     * index too large for an int, and -2 when the conversion takes no argument; width and
     * precision are -1 when absent.
     */
    public static class FormatSpec {
        public int argumentIndex;
        public FormatFlags flags;
        public boolean dateTime;
        public int width;
        public int precision;
        public char conversion;

        public FormatSpec(String argumentIndex,
                          String flags,
                          String width,
                          String precision,
                          String dateTime,
                          String conversion) {
            this.argumentIndex = -1;
            this.flags = FormatFlags.NONE;
            this.dateTime = false;

            if (argumentIndex != null) {
                try {
                    this.argumentIndex = Integer.parseInt(argumentIndex);
                }
                catch (NumberFormatException e) {}
            } else
                this.argumentIndex = 0;

            // parse returns a new object, replacing the shared NONE assigned above; the union
            // calls further down depend on that.
            this.flags = FormatFlags.parse(flags);
            // '<' reuses the previous argument, so any explicit index is discarded.
            if (this.flags.contains(FormatFlags.PREVIOUS))
                this.argumentIndex = -1;

            // A width too large for an int is swallowed by the catch and stays -1, as if none were
            // given.
            this.width = -1;
            if (width != null) {
                try {
                    this.width = Integer.parseInt(width);
                    if (this.width < 0)
                        throw new IllegalFormatWidthException(this.width);
                }
                catch (NumberFormatException e) {}
            }

            this.precision = -1;
            if (precision != null) {
                try {
                    this.precision = Integer.parseInt(precision);
                    if (this.precision < 0)
                        throw new IllegalFormatPrecisionException(this.precision);
                }
                catch (NumberFormatException e) {}
            }

            if (dateTime != null) {
                this.dateTime = true;
                // Only the 'T' prefix sets UPPERCASE here; for date/time the conversion letter
                // keeps its own case, since the lowercasing below is skipped.
                if (dateTime.equals("T"))
                    FormatFlags.union(this.flags, FormatFlags.UPPERCASE);
            }

            this.conversion = conversion.charAt(0);
            if (!this.dateTime) {
                // Non-date conversions must belong to one of the listed groups or be t, C or c;
                // anything else throws UnknownFormatConversionException.
                if (!(CalendarUtil.isGeneralConversion(this.conversion) || CalendarUtil.isIntegerConversion(this.conversion) ||
                        CalendarUtil.isFloatConversion(this.conversion) || CalendarUtil.isTextConversion(this.conversion) ||
                        this.conversion == 't' || this.conversion == 'C' ||
                        this.conversion == 'c'))
                    throw new UnknownFormatConversionException(String.valueOf(this.conversion));

                // An uppercase conversion becomes UPPERCASE plus its lowercase letter, so "%S"
                // ends as 's' with UPPERCASE set.
                if (Character.isUpperCase(this.conversion))
                    FormatFlags.union(this.flags, FormatFlags.UPPERCASE);

                this.conversion = Character.toLowerCase(this.conversion);
                // This is where the no-argument marker checked by copyWithItem is set.
                if (CalendarUtil.isTextConversion(this.conversion))
                    this.argumentIndex = -2;
            }

            {
                final char c = this.conversion;
                // Date/time specifiers allow no precision, only the listed suffix letters, and no
                // flags but '-' and '<'; '-' then needs a width.
                if (this.dateTime) {
                    if (this.precision != -1)
                        throw new IllegalFormatPrecisionException(this.precision);
                    if (!(c == 'F' || c == 'h' || c == 'p' || c == 'H' || c == 'I' || c == 'Y' ||
                          c == 'Z' || c == 'r' || c == 's' || c == 'y' || c == 'z' ||
                          c == 'A' || c == 'B' || c == 'C' || c == 'D' || c == 'L' ||
                          c == 'M' || c == 'N' || c == 'Q' || c == 'R' || c == 'S' ||
                          c == 'T' || c == 'a' || c == 'b' || c == 'c' || c == 'd' ||
                          c == 'e' || c == 'j' || c == 'k' || c == 'l' || c == 'm'))
                        throw new UnknownFormatConversionException("t" + this.conversion);

                    this.checkFlags(FormatFlags.ALTERNATE, FormatFlags.PLUS, FormatFlags.SPACE,
                            FormatFlags.ZERO_PAD, FormatFlags.COMMA,
                            FormatFlags.PARENTHESES);

                    if (this.width == -1 && this.flags.contains(FormatFlags.LEFT_JUSTIFY))
                        throw new MissingFormatWidthException(this.toString());
                }
                else if (CalendarUtil.isGeneralConversion(c)) {
                    // For general conversions '#' is rejected with b and h, '-' needs a width, and
                    // the numeric flags + space 0 , ( are rejected.
                    if ((this.conversion == 'b' || this.conversion == 'h') &&
                             this.flags.contains(FormatFlags.ALTERNATE)) {
                        throw new FormatFlagsConversionMismatchException(FormatFlags.ALTERNATE.toString(), this.conversion);
                    }

                    if (this.width == -1 && this.flags.contains(FormatFlags.LEFT_JUSTIFY))
                        throw new MissingFormatWidthException(this.toString());

                    this.checkFlags(FormatFlags.PLUS, FormatFlags.SPACE, FormatFlags.ZERO_PAD,
                            FormatFlags.COMMA, FormatFlags.PARENTHESES);
                }
                else if (this.conversion == 'C' || this.conversion == 'c') {
                    // Character conversions take no precision and only '-' (with a width) or '<'
                    // as flags.
                    if (this.precision != -1)
                        throw new IllegalFormatPrecisionException(this.precision);
                    this.checkFlags(FormatFlags.ALTERNATE, FormatFlags.PLUS, FormatFlags.SPACE,
                            FormatFlags.ZERO_PAD, FormatFlags.COMMA,
                            FormatFlags.PARENTHESES);
                    if (this.width == -1 && this.flags.contains(FormatFlags.LEFT_JUSTIFY))
                        throw new MissingFormatWidthException(this.toString());
                }
                else if (CalendarUtil.isIntegerConversion(this.conversion)) {
                    // Integer conversions take no precision; 'd' rejects '#' and the others reject
                    // ',', so "%,x" throws FormatFlagsConversionMismatchException.
                    this.checkConstraints();
                    if (this.precision != -1)
                        throw new IllegalFormatPrecisionException(this.precision);
                    this.checkFlags(this.conversion == 'd' ? FormatFlags.ALTERNATE : FormatFlags.COMMA);
                }
                else if (CalendarUtil.isFloatConversion(this.conversion)) {
                    this.checkConstraints();
                    // Each float conversion has its own forbidden flags; 'f' allows everything
                    // that passed checkConstraints.
                    switch (this.conversion) {
                        case 'f': break;
                        case 'a':
                            this.checkFlags(FormatFlags.PARENTHESES, FormatFlags.COMMA);
                            break;
                        case 'e':
                            this.checkFlags(FormatFlags.COMMA);
                            break;
                        case 'g':
                            this.checkFlags(FormatFlags.ALTERNATE);
                            break;
                    }
                }
                else if (CalendarUtil.isTextConversion(this.conversion)) {
                    // In the text branch, n takes no width and no flags at all, and % accepts only
                    // '-', which then needs a width.
                    if (this.precision != -1)
                        throw new IllegalFormatPrecisionException(this.precision);
                    switch (this.conversion) {
                        case 'n':
                            if (this.width != -1)
                                throw new IllegalFormatWidthException(this.width);
                            FormatFlags f = this.flags;
                            if (f.bits != FormatFlags.NONE.bits)
                                throw new IllegalFormatFlagsException(f.toString());
                            break;
                        case '%':
                            int bits = this.flags.bits;
                            if (bits != FormatFlags.LEFT_JUSTIFY.bits && bits != FormatFlags.NONE.bits)
                                throw new IllegalFormatFlagsException(this.flags.toString());
                            if (this.width == -1 && this.flags.contains(FormatFlags.LEFT_JUSTIFY))
                                throw new MissingFormatWidthException(this.toString());
                            break;
                    }
                }
                else throw new UnknownFormatConversionException(String.valueOf(this.conversion));
            }
        }

        /**
         * '-' or '0' without a width throws MissingFormatWidthException, and '+' with space or '-'
         * with '0' throws IllegalFormatFlagsException, so "%-05d" fails.
         */
        public final void checkConstraints() {
            if (this.width != -1 && this.width < 0)
                throw new IllegalFormatWidthException(this.width);
            if (this.precision != -1 && this.precision < 0)
                throw new IllegalFormatPrecisionException(this.precision);
            if (this.width == -1 && (this.flags.contains(FormatFlags.LEFT_JUSTIFY) ||
                    this.flags.contains(FormatFlags.ZERO_PAD)))
                throw new MissingFormatWidthException(this.toString());
            if (this.flags.contains(FormatFlags.PLUS) && this.flags.contains(FormatFlags.SPACE) ||
                this.flags.contains(FormatFlags.LEFT_JUSTIFY) && this.flags.contains(FormatFlags.ZERO_PAD))
                throw new IllegalFormatFlagsException(this.flags.toString());
        }

        /**
         * Throws for the first listed flag that is set; the message uses that flag's character.
         */
        public final void checkFlags(FormatFlags ... fs) {
            for(int i = 0; i < fs.length; ++i)
                if(this.flags.contains(fs[i]))
                    throw new FormatFlagsConversionMismatchException(fs[i].toString(), this.conversion);
        }

        /**
         * Rebuilds the specifier for exception messages: UPPERCASE is masked out of the flag
         * characters and shown as an uppercase conversion instead, and the index appears only when
         * above 0. The MissingFormatWidthException for "%-tH" carries "%-tH".
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append('%');
            sb.append(new FormatFlags(this.flags.bits & ~FormatFlags.UPPERCASE.bits).toString());
            if (this.argumentIndex > 0)
                sb.append(this.argumentIndex).append('$');
            if (this.width != -1)
                sb.append(this.width);
            if (this.precision != -1)
                sb.append('.').append(this.precision);
            if (this.dateTime)
                sb.append(this.flags.contains(FormatFlags.UPPERCASE) ? 'T' : 't');

            return sb.append(this.flags.contains(FormatFlags.UPPERCASE) ?
                    Character.toUpperCase(this.conversion) : this.conversion).toString();
        }

    }

}
