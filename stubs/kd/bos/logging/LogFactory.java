// Stand-in for the host platform's kd.bos.logging.LogFactory: writes to standard error; info lines only when the
// setting (system property) kd.log.info is true.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new ConsoleLog(type.getSimpleName());
    }

    private static final class ConsoleLog implements Log {

        private final String name;

        private ConsoleLog(String name) {
            this.name = name;
        }

        private static String format(String format, Object... args) {
            StringBuilder text = new StringBuilder();
            int from = 0;
            int index = 0;
            int at;
            while (args != null && index < args.length && (at = format.indexOf("{}", from)) >= 0) {
                text.append(format, from, at).append(args[index++]);
                from = at + 2;
            }
            return text.append(format.substring(from)).toString();
        }

        private void write(String level, String message, Throwable t) {
            if ("INFO".equals(level) && !Boolean.getBoolean("kd.log.info")) {
                return;
            }
            System.err.println(level + " " + name + " " + message + (t == null ? "" : " " + t));
        }

        @Override
        public void info(String message) {
            write("INFO", message, null);
        }

        @Override
        public void info(String format, Object... args) {
            write("INFO", format(format, args), null);
        }

        @Override
        public void warn(String format, Object... args) {
            write("WARN", format(format, args), null);
        }

        @Override
        public void error(String message) {
            write("ERROR", message, null);
        }

        @Override
        public void error(String message, Throwable t) {
            write("ERROR", message, t);
        }

        @Override
        public void error(String format, Object... args) {
            write("ERROR", format(format, args), null);
        }

        @Override
        public void error(Throwable t) {
            write("ERROR", "", t);
        }
    }
}
