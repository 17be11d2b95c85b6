/*
 * Scrolls the WebView at index params[1] of fragment.webViews to the element whose id is
 * params[2]. It does this by running a jQuery snippet that reads the element's offset and animates
 * body and html to its top over 0 ms, which is an immediate jump.
 */
package com.galmebex.ccstore;

import android.util.Log;

final class ScrollToAnchorRunnable implements Runnable {
    private final String[] params;
    private final NovelChapterFragment fragment;

    ScrollToAnchorRunnable(NovelChapterFragment fragment, String[] params) {
        this.params = params;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        Log.d("NovelChapterContent", "20180313 準備跳到指定錨點");
        // parseInt throws NumberFormatException on a non-numeric params[1], and params[0] is not
        // used here.
        fragment.webViews[Integer.parseInt(params[1])].loadUrl("javascript:var scroll_offset = $" +
                "(\"#" + escapeJsString(params[2]) + "\").offset();\n" +
                "$(\"body,html\").animate({\n" +
                "scrollTop:scroll_offset.top \n" +
                "},0);");
        Log.d("NovelChapterContent", "20180313 執行完畢");
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9') || c == '_' || c == '-') {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int p = hex.length(); p < 4; p++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }
}
