// Stand-in of the platform API (kd.bos): loggers writing to standard error
package kd.bos.logging;

/**
 * Each {} takes the next argument; surplus arguments are dropped and unmatched {} stay.
 */
public class LogFactory {

    public static Log getLog(Class<?> type) {
        String name = type.getSimpleName();
        return new Log() {
            public void info(String message, Object... args) {
                String text = message;
                for (Object arg : args) {
                    text = text.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
                }
                System.err.println("[INFO] " + name + ": " + text);
            }

            public void error(Throwable e) {
                System.err.println("[ERROR] " + name + ": " + e);
            }
        };
    }
}
