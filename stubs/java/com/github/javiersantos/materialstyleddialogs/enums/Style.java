// Stands in for the styled-dialogs library's Style: how the dialog's header is laid out.
package com.github.javiersantos.materialstyleddialogs.enums;

public enum Style {
    HEADER_WITH_TITLE
}
