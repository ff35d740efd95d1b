/*
 * Command carrying three independent strings, a configuration id, a thread name and a content
 * text, each stored as given and null until its setter is called; nothing checks or links them.
 */
package br.com.ixritro.sync.manager.command;

public class CommandOutput implements Command {

    private String configId;
    private String threadName;
    private String content;

    public String getConfigId() {
        return configId;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
