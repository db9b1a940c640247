/*
 * Receives the server's timestamped log lines as plain strings.
 */
package cbge.net;

public interface CBLog
{
    void print(String msg);
}
