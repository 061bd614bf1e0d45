/*
 * Translates text key labels into integer key codes for a key-mapping layer. toKeyCode sends a
 * label to gamepadCode when type is 0 and to keyboardCode otherwise, and each of those runs one
 * String switch over a fixed set of labels. Results come from private int constants, from
 * android.view.KeyEvent fields, or, for joystick, WASD and mouse entries, from numeric strings
 * parsed at lookup time. Nothing is stored between calls, so they need no order, and an unknown
 * label yields 0 rather than an exception.
 */
package com.renlaro.app.libraries.channel;

import android.view.KeyEvent;

public class KeyMapper {
    /**
     * Private int codes used by keyboardCode. Their values line up with the numbers Android gives
     * the same keys in KeyEvent (A is 29, digit zero is 7). That is why results from these
     * constants and from direct KeyEvent.KEYCODE_ references land in one shared range.
     */
    private static final int ZERO = 7;
    private static final int ONE = 8;
    private static final int TWO = 9;
    private static final int THREE = 10;
    private static final int FOUR = 11;
    private static final int FIVE = 12;
    private static final int SIX = 13;
    private static final int SEVEN = 14;
    private static final int EIGHT = 15;
    private static final int NINE = 16;
    /**
     * Only F1 to F3 are held here, as 131 to 133; keyboardCode takes F4 to F12 straight from
     * KeyEvent.
     */
    private static final int F1 = 131;
    private static final int F2 = 132;
    private static final int F3 = 133;
    private static final int BACK_QUOTE = 68;
    private static final int MINUS = 69;
    private static final int EQ = 70;
    private static final int BACK_SPACE = 67;
    private static final int A = 29;
    private static final int B = 30;
    private static final int C = 31;
    private static final int D = 32;
    private static final int E = 33;
    private static final int F = 34;
    private static final int G = 35;
    private static final int H = 36;
    private static final int I = 37;
    private static final int J = 38;
    private static final int K = 39;
    private static final int L = 40;
    private static final int M = 41;
    private static final int N = 42;
    private static final int O = 43;
    private static final int P = 44;
    private static final int Q = 45;
    private static final int R = 46;
    private static final int S = 47;
    private static final int T = 48;
    private static final int U = 49;
    private static final int V = 50;
    private static final int W = 51;
    private static final int X = 52;
    private static final int Y = 53;
    private static final int Z = 54;
    private static final int OPEN_BRACKET = 71;
    private static final int CLOSE_BRACKET = 72;
    private static final int BACK_SLASH = 73;
    private static final int SEMICOLON = 74;
    private static final int QUOTE = 75;
    private static final int ENTER = 66;

    private static final int COMMA = 55;
    private static final int PERIOD = 56;
    private static final int SLASH = 76;

    private static final int SHIFT_LEFT = 59;
    private static final int SHIFT_RIGHT = 60;
    private static final int CAPS_LOCK = 115;

    private static final int ALT_LEFT = 57;
    private static final int ALT_RIGHT = 58;
    private static final int CTRL_LEFT = 113;
    private static final int CTRL_RIGHT = 114;

    // Custom mouse codes, kept as strings and parsed on use
    private static final String MOUSE_RIGHT = "305";
    /**
     * Each of these is turned into an int with Integer.valueOf inside the switch. A value that is
     * not a plain decimal string would therefore throw NumberFormatException only when its label
     * is looked up, not when the class loads.
     */
    private static final String MOUSE_LEFT = "304";
    private static final String MOUSE_WHEEL_UP = "306";
    private static final String MOUSE_WHEEL_DOWN = "307";
    private static final String MOUSE_WHEEL_PRESS = "303";

    /**
     * Only keyboardCode reaches these codes, through the DPAD_* labels; gamepadCode has no arrow
     * entries.
     */
    private static final int UP = 19;
    private static final int DOWN = 20;
    private static final int RIGHT = 22;
    private static final int LEFT = 21;

    private static final int INSERT = 124;
    private static final int HOME = 122;
    private static final int END = 123;
    private static final int PAGE_UP = 92;
    private static final int PAGE_DOWN = 93;
    private static final int SPACE = 62;
    private static final int DEL = 112;
    private static final int ESC = 111;
    private static final int TAB = 61;
    private static final int NUM_LOCK = 143;

    /**
     * Keypad operator codes, reached through "n+", "n-", "*", "/" and " ". The bare "*" and "/"
     * labels give keypad keys, while the main-row slash comes from "?".
     */
    private static final int ADD = 157;
    private static final int SUBTRACT = 156;//-
    private static final int MULTIPLY = 155;//*
    private static final int DIVIDE = 154;// /
    private static final int DECIMAL = 158;// .

    // Custom direction-pad / joystick codes, kept as strings and parsed on use
    private static final String G_KEYMAP_WASD = "300";
    /**
     * Together with G_KEYMAP_WASD these form the block 300 to 302, next to the mouse block 303 to
     * 307, so the two groups never share a number.
     */
    private static final String G_KEYMAP_JOYSTICK_LEFT = "301";
    private static final String G_KEYMAP_JOYSTICK_RIGHT = "302";

    public static String keyName(int keyCode) {
        return "";
    }

    // type 0 means a gamepad key, anything else a keyboard/mouse key
    public static int toKeyCode(int type, String subId) {
        // Any nonzero type, negative values included, goes to the keyboard table. The same label
        // can therefore give different codes: toKeyCode(0, "A") returns KeyEvent.KEYCODE_BUTTON_A,
        // while toKeyCode(1, "A") returns 29.
        if (type == 0) {
            return gamepadCode(subId);
        } else {
            return keyboardCode(subId);
        }
    }

    /**
     * Maps controller button labels to KeyEvent button codes. Shoulder labels LB and RB go to L1
     * and R1, triggers LT and RT go to L2 and R2, and stick presses LS and RS go to THUMBL and
     * THUMBR.
     */
    public static int gamepadCode(String name) {
        int keyCode = 0;
        // A String switch calls hashCode and then equals on the name, so labels are case-sensitive
        // and a null name throws NullPointerException instead of returning 0.
        switch (name) {
            case "A":
                keyCode = KeyEvent.KEYCODE_BUTTON_A;
                break;
            case "B":
                keyCode = KeyEvent.KEYCODE_BUTTON_B;
                break;
            case "X":
                keyCode = KeyEvent.KEYCODE_BUTTON_X;
                break;
            case "Y":
                keyCode = KeyEvent.KEYCODE_BUTTON_Y;
                break;
            case "LB":
                keyCode = KeyEvent.KEYCODE_BUTTON_L1;
                break;
            case "LT":
                keyCode = KeyEvent.KEYCODE_BUTTON_L2;
                break;
            case "RB":
                keyCode = KeyEvent.KEYCODE_BUTTON_R1;
                break;
            case "RT":
                keyCode = KeyEvent.KEYCODE_BUTTON_R2;
                break;
            case "LS":
                keyCode = KeyEvent.KEYCODE_BUTTON_THUMBL;
                break;
            case "RS":
                keyCode = KeyEvent.KEYCODE_BUTTON_THUMBR;
                break;
            case "START":
                keyCode = KeyEvent.KEYCODE_BUTTON_START;
                break;
            case "SELECT":
                keyCode = KeyEvent.KEYCODE_BUTTON_SELECT;
                break;
            // Whole-stick entries return the custom codes 301 and 302, parsed from their string
            // fields, rather than a KeyEvent value.
            case "JoystickLeft":
                keyCode = Integer.valueOf(G_KEYMAP_JOYSTICK_LEFT);
                break;
            case "JoystickRight":
                keyCode = Integer.valueOf(G_KEYMAP_JOYSTICK_RIGHT);
                break;
            // "Ten" and "WASD" both fall through to code 300, and keyboardCode repeats the same
            // pair, so these two labels give 300 whatever type toKeyCode receives.
            case "Ten":
            case "WASD":
                keyCode = Integer.valueOf(G_KEYMAP_WASD);
                break;
            // An unmatched label leaves keyCode at its initial 0, which callers receive as the
            // not-found result.
            default:
                break;
        }
        return keyCode;
    }

    /**
     * Maps keyboard and mouse labels to codes. The labels mix single glyphs, mixed-case words and
     * upper-case names, and each must match its case label exactly, spaces included.
     */
    public static int keyboardCode(String name) {
        int keyCode = 0;
        switch (name) {
            case "Ten":
            case "WASD":
                keyCode = Integer.valueOf(G_KEYMAP_WASD);
                break;
            case "A":
                keyCode = A;
                break;
            case "B":
                keyCode = B;
                break;
            case "C":
                keyCode = C;
                break;
            case "D":
                keyCode = D;
                break;
            case "E":
                keyCode = E;
                break;
            case "F":
                keyCode = F;
                break;
            case "G":
                keyCode = G;
                break;
            case "H":
                keyCode = H;
                break;
            case "I":
                keyCode = I;
                break;
            case "J":
                keyCode = J;
                break;
            case "K":
                keyCode = K;
                break;
            case "L":
                keyCode = L;
                break;
            case "M":
                keyCode = M;
                break;
            case "N":
                keyCode = N;
                break;
            case "O":
                keyCode = O;
                break;
            case "P":
                keyCode = P;
                break;
            case "Q":
                keyCode = Q;
                break;
            case "R":
                keyCode = R;
                break;
            case "S":
                keyCode = S;
                break;
            case "T":
                keyCode = T;
                break;
            case "U":
                keyCode = U;
                break;
            case "V":
                keyCode = V;
                break;
            case "W":
                keyCode = W;
                break;
            case "X":
                keyCode = X;
                break;
            case "Y":
                keyCode = Y;
                break;
            case "Z":
                keyCode = Z;
                break;
            // Punctuation is matched by its printed glyph, sometimes the shifted one: "<" gives
            // COMMA (55), "?" gives SLASH (76) and "~" gives BACK_QUOTE (68).
            case "]":
                keyCode = CLOSE_BRACKET;
                break;
            case "[":
                keyCode = OPEN_BRACKET;
                break;
            case "\\":
                keyCode = BACK_SLASH;
                break;
            case ";":
                keyCode = SEMICOLON;
                break;
            case " '":
                keyCode = QUOTE;
                break;
            case " >":
                keyCode = PERIOD;
                break;
            case "<":
                keyCode = COMMA;
                break;
            case "?":
                keyCode = SLASH;
                break;
            // The top-row one key is matched by the bare label "1" and gives 8; the other top-row
            // digits use the k prefix further down.
            case "1":
                keyCode = ONE;
                break;
            case "~":
                keyCode = BACK_QUOTE;
                break;
            case "=":
                keyCode = EQ;
                break;
            // "backspace" gives 67 while "DEL" gives 112, so the two delete labels produce
            // different codes.
            case "backspace":
                keyCode = BACK_SPACE;
                break;
            case "CapsLock":
                keyCode = CAPS_LOCK;
                break;

            case "Enter":
                keyCode = ENTER;
                break;

            // The arrow labels give 21, 22, 19 and 20 for left, right, up and down. The numbers do
            // not follow screen order, so mapping by position in this list would mismatch them.
            case "DPAD_LEFT":
                keyCode = LEFT;
                break;
            case "DPAD_RIGHT":
                keyCode = RIGHT;
                break;
            case "DPAD_UP":
                keyCode = UP;
                break;
            case "DPAD_DOWN":
                keyCode = DOWN;
                break;
            case "SHIFT_LEFT":
                keyCode = SHIFT_LEFT;
                break;
            case "SHIFT_RIGHT":
                keyCode = SHIFT_RIGHT;
                break;
            case "PAGE_UP":
                keyCode = PAGE_UP;
                break;
            case "PAGE_DOWN":
                keyCode = PAGE_DOWN;
                break;
            case "INSERT":
                keyCode = INSERT;
                break;
            case "HOME":
                keyCode = HOME;
                break;
            case "SPACE":
                keyCode = SPACE;
                break;
            case "DEL":
                keyCode = DEL;
                break;
            case "END":
                keyCode = END;
                break;
            case "Esc":
                keyCode = ESC;
                break;
            case "tab":
                keyCode = TAB;
                break;
            case " CTRL_LEFT":
                keyCode = CTRL_LEFT;
                break;
            case "CTRL_RIGHT":
                keyCode = CTRL_RIGHT;
                break;
            case "ALT_LEFT":
                keyCode = ALT_LEFT;
                break;
            case "ALT_RIGHT":
                keyCode = ALT_RIGHT;
                break;
            case "F1":
                keyCode = F1;
                break;
            case "F2":
                keyCode = F2;
                break;
            case "F3":
                keyCode = F3;
                break;
            case "F4":
                keyCode = KeyEvent.KEYCODE_F4;
                break;
            case "F5":
                keyCode = KeyEvent.KEYCODE_F5;
                break;
            case "F6":
                keyCode = KeyEvent.KEYCODE_F6;
                break;
            case "F7":
                keyCode = KeyEvent.KEYCODE_F7;
                break;
            case "F8":
                keyCode = KeyEvent.KEYCODE_F8;
                break;
            case "F9":
                keyCode = KeyEvent.KEYCODE_F9;
                break;
            case "F10":
                keyCode = KeyEvent.KEYCODE_F10;
                break;
            case "F11":
                keyCode = KeyEvent.KEYCODE_F11;
                break;
            case "F12":
                keyCode = KeyEvent.KEYCODE_F12;
                break;
            // Keypad digits n0 to n9 come straight from KeyEvent.KEYCODE_NUMPAD_0 to _9, unlike
            // the top-row digits, which use the private constants.
            case "NUM_LOCK":
                keyCode = NUM_LOCK;
                break;
            case "NUM_ENTER":
                keyCode = KeyEvent.KEYCODE_NUMPAD_ENTER;
                break;
            case "n0":
                keyCode = KeyEvent.KEYCODE_NUMPAD_0;
                break;
            case "n1":
                keyCode = KeyEvent.KEYCODE_NUMPAD_1;
                break;
            case "n2":
                keyCode = KeyEvent.KEYCODE_NUMPAD_2;
                break;
            case "n3":
                keyCode = KeyEvent.KEYCODE_NUMPAD_3;
                break;
            case "n4":
                keyCode = KeyEvent.KEYCODE_NUMPAD_4;
                break;
            case "n5":
                keyCode = KeyEvent.KEYCODE_NUMPAD_5;
                break;
            case "n6":
                keyCode = KeyEvent.KEYCODE_NUMPAD_6;
                break;
            case "n7":
                keyCode = KeyEvent.KEYCODE_NUMPAD_7;
                break;
            case "n8":
                keyCode = KeyEvent.KEYCODE_NUMPAD_8;
                break;
            case "n9":
                keyCode = KeyEvent.KEYCODE_NUMPAD_9;
                break;
            // Mouse labels return 304 for left, 305 for right and 303 for the wheel press, with
            // 306 and 307 for wheel up and down. Integer.valueOf returns an Integer, which is
            // unboxed into keyCode.
            case "MOUSE_LEFT":
                keyCode = Integer.valueOf(MOUSE_LEFT);
                break;
            case "MOUSE_RIGHT":
                keyCode = Integer.valueOf(MOUSE_RIGHT);
                break;
            case "MOUSE_WHEEL":
                keyCode = Integer.valueOf(MOUSE_WHEEL_PRESS);
                break;
            case "MOUSE_WHEEL_UP":
                keyCode = Integer.valueOf(MOUSE_WHEEL_UP);
                break;
            case "MOUSE_WHEEL_DOWN":
                keyCode = Integer.valueOf(MOUSE_WHEEL_DOWN);
                break;
            case "n+":
                keyCode = ADD;
                break;
            case "n-":
                keyCode = SUBTRACT;
                break;
            case " .":
                keyCode = DECIMAL;
                break;
            case "*":
                keyCode = MULTIPLY;
                break;
            case "/":
                keyCode = DIVIDE;
                break;
            // Top-row keys with the k prefix: k0 gives 7 and each next digit adds one, so k5 gives
            // 12 and k9 gives 16, while "k-" gives MINUS (69).
            case "k0":
                keyCode = ZERO;
                break;
            case "k-":
                keyCode = MINUS;
                break;
            case "k2":
                keyCode = TWO;
                break;
            case "k3":
                keyCode = THREE;
                break;
            case "k4":
                keyCode = FOUR;
                break;
            case "k5":
                keyCode = FIVE;
                break;
            case "k6":
                keyCode = SIX;
                break;
            case "k7":
                keyCode = SEVEN;
                break;
            case "k8":
                keyCode = EIGHT;
                break;
            case "k9":
                keyCode = NINE;
                break;
            default:
                break;
        }
        // Returns 0 for any label not listed, including an empty string and labels that differ
        // only in case or spaces, such as "enter" for "Enter".
        return keyCode;
    }

}
