package com.telrator.pressscan;

/**
 * 资源引用
 */
public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f0f0024;

        private string() {
        }
    }
}
