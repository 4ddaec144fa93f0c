// Stand-in for com.jungly.gridpasswordview.PasswordType (see GridPasswordView).
package com.jungly.gridpasswordview;

public enum PasswordType {
    /**
     * Only NUMBER here; the library's enum also has TEXT, TEXTVISIBLE and TEXTWEB.
     */
    NUMBER
}
