/*
 * Plain static field with no reset of its own; renewInfo.login reads it after the login answer
 * arrives.
 */
package vellario.libdata;

/**
 * Shared flag of the screens that load on worker threads: 1 once the user backed out of the
 * progress dialog, so a result that still arrives is dropped; 0 while a load may show its result.
 */
public class StreamTool {
	public static int threadCancel = 0;
}
