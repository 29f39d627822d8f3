/*
 * Callback that runs one script command line; returning true lets the script move on to the next
 * line.
 */
package unnamed;

/**
 * 处理剧情流程的命令
 */
public interface CommandHandler {
	boolean handleCommand(String cmdLine);
}
