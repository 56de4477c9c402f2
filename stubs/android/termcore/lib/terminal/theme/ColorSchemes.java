// Stand-in for the terminal engine (termcore, not served): a colour scheme by name; the screen
// stand-in draws white on black, so the name is all that is kept.
package termcore.lib.terminal.theme;

public final class ColorSchemes {
    private ColorSchemes() {
    }

    public static String resolve(String name) {
        return name == null || name.isEmpty() ? "default" : name;
    }
}
