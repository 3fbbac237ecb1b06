// Replacement for Matisse's IncapableCause (com.zhihu.matisse.internal.entity): why a filter
// refuses a picked item; the message is shown as a toast.
package com.zhihu.matisse.internal.entity;

public class IncapableCause {
    public static final int TOAST = 0;

    public final int form;
    public final String message;

    public IncapableCause(int form, String message) {
        this.form = form;
        this.message = message;
    }
}
