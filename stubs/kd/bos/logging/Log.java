// Stand-in of the platform API (kd.bos): logger
package kd.bos.logging;

public interface Log {

    /** The message with each {} replaced by the next argument. */
    void info(String message, Object... args);

    void error(Throwable e);
}
