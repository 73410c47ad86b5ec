package de.lorleren.noteeverything;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f060059;
    }
    public static final class string {
        public static final int delete=0x7f0b0023;
        public static final int really_delete=0x7f0b0051;
        public static final int textnote=0x7f0b0057;
        public static final int title=0x7f0b0058;
        public static final int yes=0x7f0b005c;
    }
}
