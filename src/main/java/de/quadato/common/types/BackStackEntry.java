/*
 * Serializable record of one back-stack step: a fragment action name plus an optional parameter,
 * both changeable through setters or update. toString shows only the action when the parameter is
 * null or empty, and "action (parameter)" otherwise; BackStackList prints entries in this form,
 * one per line.
 */
package de.quadato.common.types;

import de.quadato.common.util.StringUtil;

import java.io.Serializable;

public class BackStackEntry implements Serializable {
    private static final long serialVersionUID = 8389743665L;

    private String fragmentAction;
    private String parameter;

    @Override
    public String toString() {
        if (StringUtil.IsNullOrEmpty(parameter)) {
            return fragmentAction;
        } else {
            return fragmentAction + " (" + parameter + ")";
        }
    }

    public BackStackEntry() {

    }

    /**
     * Overwrites both fields at once, so passing a null parameter clears any previous one.
     */
    public void update(String fragmentAction, String parameter) {
        this.fragmentAction = fragmentAction;
        this.parameter = parameter;
    }

    public BackStackEntry(String fragmentAction) {
        this.fragmentAction = fragmentAction;
        this.parameter = null;
    }

    public BackStackEntry(String fragmentAction, String parameter) {
        this.fragmentAction = fragmentAction;
        this.parameter = parameter;
    }

    public String getFragmentAction() {
        return fragmentAction;
    }

    public String getParameter() {
        return parameter;
    }

    public void setFragmentAction(String fragmentAction) {
        this.fragmentAction = fragmentAction;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
