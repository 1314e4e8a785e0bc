/*
 * Stand-in for the browser's netscape.javascript.JSObject, which has no browser behind it here.
 * getWindow hands out a window object whose call prints the call it would make in the page.
 * It replaces the JDK's class through --patch-module jdk.jsobject (see README).
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {

    /**
     * @return the window of the page the applet is on.
     */
    public static JSObject getWindow(Applet applet) {
        return new JSObject();
    }

    /**
     * Prints the call of the page's function with its arguments.
     */
    public Object call(String methodName, Object[] args) {
        StringBuilder call = new StringBuilder("javascript: " + methodName + "(");
        for (int i = 0; args != null && i < args.length; i++)
            call.append(i > 0 ? ", " : "").append(args[i]);
        System.out.println(call.append(")"));
        // Null, where the real call returns the result.
        return null;
    }
}
