/*
 * Command carrying a list of strings about threads, stored by reference and null until
 * setThreadList is called.
 */
package br.com.ixritro.sync.manager.command;

import java.util.List;

public class CommandListThreads implements Command {

    private List<String> threadList;

    public List<String> getThreadList() {
        return threadList;
    }

    public void setThreadList(List<String> threadList) {
        this.threadList = threadList;
    }

}
