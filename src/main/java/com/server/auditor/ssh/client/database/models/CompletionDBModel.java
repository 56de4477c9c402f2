/*
 * Holds one expression string, fixed at construction, with no sync status.
 */
package com.server.auditor.ssh.client.database.models;

public class CompletionDBModel {

    private final String expression;

    public CompletionDBModel(String expression) {
        this.expression = expression;
    }

    public String getExpression() {
        return expression;
    }
}
