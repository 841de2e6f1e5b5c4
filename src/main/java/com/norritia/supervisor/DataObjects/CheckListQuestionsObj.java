/*
 * Holds one question's sequence number, text and type as strings, each read and written through
 * its own getter and setter with no checks or conversion; nothing here interprets the type or
 * links a question to an answer or a response reason.
 */
package com.norritia.supervisor.DataObjects;

/**
 * Checklist question from the server metadata; every field stays null until it is set.
 */
public class CheckListQuestionsObj {

    private String question_seq=null;
    private String question_text=null;
    private String question_type=null;

    public String getQuestion_seq() {
        return this.question_seq;
    }

    public void setQuestion_seq(String question_seq) {
        this.question_seq = question_seq;
    }

    public String getQuestion_text() {
        return this.question_text;
    }

    public void setQuestion_text(String question_text) {
        this.question_text = question_text;
    }

    public String getQuestion_type() {
        return this.question_type;
    }

    public void setQuestion_type(String question_type) {
        this.question_type = question_type;
    }
}
