/*
 * Holds one tone row's raw name, display label and checked flag as plain getters and setters.
 */
package com.fennovel.app.entitys;

/**
 * One alarm tone of the tone chooser: its raw name and the label shown.
 */
public class AlarmToneEntity {
    private String promptToneName;
    private String promptToneShowName;
    /**
     * Whether this row is the chosen tone in the chooser; it starts false.
     */
    private boolean checked;

    public String getPromptToneName() {
        return promptToneName;
    }

    public void setPromptToneName(String promptToneName) {
        this.promptToneName = promptToneName;
    }

    public String getPromptToneShowName() {
        return promptToneShowName;
    }

    public void setPromptToneShowName(String promptToneShowName) {
        this.promptToneShowName = promptToneShowName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
